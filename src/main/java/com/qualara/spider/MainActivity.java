/*
 * Runs the main drawing screen, routing touches on the canvas view either into strokes or into
 * pinch zoom and pan on a shared transform matrix. Each finished stroke is serialized as JSON into
 * a per-layer path list in HistoryStore, and a snapshot of the layer stack is pushed as a history
 * entry whose bitmaps live in an LRU cache. Undo and redo move historyIndex through those entries,
 * and the next stroke after an undo first truncates the undone history. Saving goes through a
 * permission check, an options dialog and an optional rewarded ad, then either composites the
 * layers directly or exports in the background. Brush, grid and rubber settings are written to
 * shared preferences on pause and reapplied on resume, and ad consent is requested before ads are
 * initialized in onCreate.
 */
package com.qualara.spider;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.splashscreen.SplashScreen;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.qualara.spider.model.BrushSettings;
import com.qualara.spider.model.GridSettings;
import com.qualara.spider.model.HistoryEntry;
import com.qualara.spider.model.Layer;
import com.qualara.spider.model.RubberSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ToolsView.ToolsListener, LayersPanelFragment.OptionListener, ComponentCallbacks2, GridPanelFragment.GridPanelListener, BrushPanelFragment.BrushPanelListener, ColorPickListener, UriPickerListener {

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * resume the action that needed storage access.
     */
    private static final int REQUEST_PERMISSION_SAVE = 123;
    private static final int REQUEST_PERMISSION_SHARE = 124;
    private static final int REQUEST_PERMISSION_SET_AS = 125;
    /**
     * Request codes for chooser activities started for a result; onActivityResult only logs
     * analytics when one of them returns RESULT_OK.
     */
    private static final int INT_RESULT_SHARE = 765;
    private static final int INT_RESULT_SET_AS = 100;
    /**
     * Marks that no pointer is being tracked; ACTION_UP and ACTION_CANCEL reset activePointerId to
     * it.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Touch state values for touchMode: a down on an editable layer enters drag, and a second
     * pointer or a quick scale gesture enters zoom.
     */
    private static final int MODE_NONE = 0;
    static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    /**
     * Tool numbers received by onToolSelected; any other number is ignored there.
     */
    private static final int TOOL_PINCEL = 0;
    private static final int TOOL_GRID = 1;
    private static final int TOOL_CAPAS = 3;
    public ScaleGestureDetector scaleDetector;              //GESTURE DETECTOR TO RECOGNIZE ZOOM AND SCALE
    public float lastTouchX, lastTouchY;                    //LAST TOUCH POINT OF THE POINTER THAT STAYS DOWN
    public float focusX, focusY;                            //LAST TOUCH FOCUS USED BY THE GESTURE DETECTOR TO MOVE
    public float deltaX, deltaY;                            //DELTA ADDED TO TRANSFORMATION MATRIX
    long lastTapTime;                                       //TIME OF LAST TOUCH DOWN, ZOOM ONLY STARTS WITHIN A SECOND OF IT
    /**
     * Zero is the newest entry and each undo adds one, so larger values reach further back;
     * commitPendingStroke sets it back to zero.
     */
    int historyIndex;                                       //HISTORY INDEX FOR UNDO AND REDO
    /**
     * Starts at zero and is incremented before use, so the first layer gets id 1; ids are never
     * handed out twice, even after resetCanvas.
     */
    int nextLayerId;                                        //LAST LAYER ID GIVEN
    ProgressDialog progressDialog;                          //LOADING MODE INFORMATION WHILE EXPORTING THE IMAGE
    ToolsView toolsView;
    LruCache<String, Bitmap> bitmapCache;                   //CACHE UP TO HALF OF AVAILABLE MEMORY
    private ImageExporter saveHelper;
    private CanvasPaintView canvasView;                   //MAIN CANVAS WHERE DRAW AND PLACE BITMAPS
    /**
     * Colors reported by onColorAdded, passed as JSON to each color selector; duplicates are kept.
     */
    private List<Integer> selectedColors = new ArrayList<>();
    FullScreenContentCallback adCallback;                         //REWARDED ADMOB CALLBACK RECEIVER
    private RewardedAd rewardedAd;                               //REWARDED AD INSTANCE
    private ConsentInformation consentInfo;
    /**
     * Read and cleared by ExportTask.onPostExecute, and cleared again whenever the save options
     * open.
     */
    private boolean adRewarded;                             //FLAG TO SAVE AFTER REWARDED
    private FirebaseAnalytics analytics;
    private ConsentForm consentForm;
    private Context context;
    SharedPreferences preferences;
    BrushSettings brushSettings;
    GridSettings gridSettings;
    RubberSettings rubberSettings;
    BrushPanelFragment brushFragment;
    ConstraintLayout toolsLayout;
    /**
     * Stored by onUriPicked so the read grant on it can be revoked in onDestroy.
     */
    private Uri sharedUri = null;
    GridPanelFragment gridFragment;
    LayersPanelFragment optionsFragment;
    private HistoryStore history;                      //HISTORY FOR SPIROGRAPH MOVEMENTS USED FOR UNDO AND REDO
    public int activePointerId = INVALID_POINTER_ID;       //POINTER ID USED FOR MULTITOUCH
    public float scaleFactor = 1.f;                        //SCALE FACTOR TO MULTIPLY MATRIX ON ADJUSTMENTS
    /**
     * Set by the back press, cleared if that dialog is cancelled, and checked by onFlagChanged to
     * finish after a successful save.
     */
    private boolean closing = false;                        //FLAG TO CLOSE THE ACTIVITY AFTER SAVING
    Matrix transform = new Matrix();                //TRANSFORMATION FOR ADJUSTING POINTS CONSEQUENTLY
    /**
     * Layer stack being drawn and edited; navigateHistory replaces it with stored entries while
     * undoing or redoing.
     */
    HistoryEntry layerStack;
    boolean moved = false;                          //FLAG SET WHEN THE CURRENT STROKE HAS MOVED
    int touchMode = MODE_NONE;                      //STATE VARIABLES FOR MULTITOUCH

    @Override
    public void onBackPressed() {
        closing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_changes);
        builder.setMessage(R.string.delete_what_you_didnt_save);
        builder.setPositiveButton(R.string.save, (dialog, which) -> {
            if (needsStoragePermission()) requestStoragePermission(REQUEST_PERMISSION_SAVE);
            else showSaveOptions();
        });
        builder.setNegativeButton(R.string.close, (dialog, which) -> {
            dialog.dismiss();
            super.onBackPressed();
        });
        builder.setOnCancelListener(dialog -> closing = false);
        builder.create().show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen has to be installed before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Consent has to be requested first because loadRewardedAd, reached from initAds, reads
        // consentInfo to choose between personalized and non-personalized requests.
        requestConsentInfo();
        initAds();


        // Attached to every loaded rewarded ad; clearing rewardedAd on dismissal keeps a shown ad
        // from being offered again, so the next watermark dialog starts a new load.
        adCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {

            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
            }
        };
        analytics = FirebaseAnalytics.getInstance(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        canvasView = findViewById(R.id.canvas_view);
        toolsLayout = findViewById(R.id.tools_view);
        // Both helpers take this activity and must exist before resetCanvas, which clears history
        // and records its first entry.
        saveHelper = new ImageExporter(this, this, canvasView);
        history = new HistoryStore(this);
        toolsView = findViewById(R.id.tools_view);
        toolsView.setListener(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Handles only double taps, which reset the zoom and pan to identity; onDown returns true
        // so the detector keeps receiving the rest of each gesture.
        GestureDetector gestureDetector = new GestureDetector(MainActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                transform = new Matrix();
                canvasView.invalidate();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        canvasView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The scale detector sees every event before the switch, so onScaleBegin can
                // switch to zoom mode during the same event that adds a second finger.
                scaleDetector.onTouchEvent(event);
                // Masking drops the pointer index bits so ACTION_POINTER_DOWN and
                // ACTION_POINTER_UP match whichever finger caused them.
                final int action = (event.getAction() & MotionEvent.ACTION_MASK);
                switch (action) {
                    //MOVE CANVAS OR DRAW BASED ON LOCK MODE
                    case MotionEvent.ACTION_DOWN:
                        float x = event.getX();
                        float y = event.getY();
                        activePointerId = event.getPointerId(0);
                        // A stroke starts only when no zoom is running and the current layer is
                        // editable; on a locked layer a single finger does nothing here.
                        if (touchMode != MODE_ZOOM && layerStack.layers.get(layerStack.currentLayer).editable) {
                            touchMode = MODE_DRAG;
                            // Committing first discards any undone entries, so the new stroke
                            // extends the state on screen rather than the discarded branch.
                            commitPendingStroke();
                            PointF coord = new PointF(x, y);
                            canvasView.startStroke(coord);
                            // The layer now points at the bitmap id the canvas view will produce
                            // for this stroke.
                            layerStack.layers.get(layerStack.currentLayer).bitmapKey = canvasView.nextId;
                            // Tools slide up and fade out while drawing, and come back on
                            // ACTION_UP.
                            toolsLayout.animate().translationY(-100).alpha(0f);
                        }
                        // Recorded on every down; onScaleBegin only enters zoom within one second
                        // of it.
                        lastTapTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        //A SECOND POINTER ENDS THE CURRENT STROKE AND SWITCHES TO ZOOM
                        if (moved) {
                            // A stroke that already moved is finished and recorded just as on
                            // ACTION_UP, because once touchMode becomes zoom the later ACTION_UP
                            // skips saving; a stroke that never moved is dropped.
                            canvasView.touchUp();
                            saveStrokeToLayer(canvasView.strokeRecorder);
                            layerStack.pointCount = canvasView.points.size();
                            history.addEntry(layerStack);
                        }
                        moved = false;
                        touchMode = MODE_ZOOM;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The tracked pointer can change on ACTION_POINTER_UP, so its index is
                        // looked up again on each move instead of assuming index 0.
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        final float xx = event.getX(pointerIndex);
                        final float yy = event.getY(pointerIndex);
                        if (touchMode == MODE_DRAG) {
                            PointF coord = new PointF(xx, yy);
                            // Only drag mode feeds points to the canvas; moved tells
                            // ACTION_POINTER_DOWN whether there is a stroke to keep.
                            canvasView.mapTouchPoint(coord);
                            moved = true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Extracts which pointer went up; for example, with two fingers down and
                        // the first lifted, the index is 0 and tracking moves to index 1.
                        final int pointerIndex2 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex2);
                        if (pointerId == activePointerId) {
                            // The choice of 0 or 1 covers a two-finger gesture, the case this
                            // screen handles.
                            final int newPointerIndex = pointerIndex2 == 0 ? 1 : 0;
                            lastTouchX = event.getX(newPointerIndex);
                            lastTouchY = event.getY(newPointerIndex);
                            activePointerId = event.getPointerId(newPointerIndex);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        activePointerId = INVALID_POINTER_ID;
                        // Recording the stroke stores its path JSON, the point count at this
                        // moment and a snapshot of the layer stack as one undo step.
                        if (touchMode == MODE_DRAG) {
                            canvasView.touchUp();
                            saveStrokeToLayer(canvasView.strokeRecorder);
                            layerStack.pointCount = canvasView.points.size();
                            history.addEntry(layerStack);
                        }
                        touchMode = MODE_NONE;
                        moved = false;
                        toolsLayout.animate().translationY(0).alpha(1f);
                        // Lets accessibility services see the touch as a click.
                        view.performClick();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        activePointerId = INVALID_POINTER_ID;
                        break;
                }
                // Returning the gesture detector's result, which is true for every down, keeps the
                // remaining events of the gesture coming to this listener.
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Get max available VM memory, exceeding this amount will throw an OutOfMemory exception.
        // Stored in kilobytes as LruCache takes an int in its
        // constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use half of the available memory for this memory cache.
        final int cacheSize = maxMemory / 2;

        // Sizes are in kilobytes on both sides, so cacheSize is half the heap. For example, a 256
        // MB heap gives 131072 KB, and a 1080 by 1920 ARGB_8888 bitmap of 8294400 bytes counts as
        // 8100 KB, so about 16 such bitmaps fit before the least recently used one is evicted.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        // Must exist before resetCanvas, which empties its layer list and adds the first layer.
        layerStack = new HistoryEntry();
        resetCanvas();
    }

    @Override
    protected void onDestroy() {
        // Only a URI reported through onUriPicked has a grant to revoke.
        if (sharedUri != null)
            context.revokeUriPermission(sharedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        super.onDestroy();
    }

    /**
     * An empty stored string, the default when a key was never written, falls back to the default
     * settings object; otherwise the JSON written by onPause is parsed back with Gson.
     */
    private void loadSettings() {
        String brushJson = preferences.getString("brush", "");
        String gridJson = preferences.getString("grid", "");
        String rubberJson = preferences.getString("rubber", "");
        // Each of the three settings objects is decided separately, so one saved key can be
        // restored while another uses defaults.
        brushSettings = brushJson.equals("") ? new BrushSettings() : new Gson().fromJson(brushJson, BrushSettings.class);
        gridSettings = gridJson.equals("") ? new GridSettings() : new Gson().fromJson(gridJson, GridSettings.class);
        rubberSettings = rubberJson.equals("") ? new RubberSettings() : new Gson().fromJson(rubberJson, RubberSettings.class);
        canvasView.applySettings(brushSettings, gridSettings, rubberSettings);
    }

    /**
     * Returns the screen to a single empty layer with a one-entry history, which is why both undo
     * and redo end up disabled.
     */
    private void resetCanvas() {
        canvasView.clearCanvas();
        history.resetHistory();
        canvasView.points.clear();
        // Removing from the end leaves the indexes still to be visited unchanged.
        for (int i = layerStack.layers.size() - 1; i >= 0; i--) layerStack.layers.remove(i);
        addLayer();
        // The stored point count, zero here, is the length that commitPendingStroke cuts the
        // points back to.
        layerStack.pointCount = canvasView.points.size();
        history.addEntry(layerStack);
        setRedoEnabled(false);
        setUndoEnabled(false);

    }

    /**
     * Disabled buttons stay visible but dimmed to 0.2 alpha and ignore taps.
     */
    private void setRedoEnabled(boolean enabled) {

        if (enabled) {
            toolsView.redoButton.setAlpha(1.0f);
            toolsView.redoButton.setEnabled(true);
        } else {
            toolsView.redoButton.setAlpha(0.2f);
            toolsView.redoButton.setEnabled(false);
        }
    }

    private void setUndoEnabled(boolean enabled) {
        if (enabled) {
            toolsView.undoButton.setAlpha(1.0f);
            toolsView.undoButton.setEnabled(true);
        } else {
            toolsView.undoButton.setAlpha(0.2f);
            toolsView.undoButton.setEnabled(false);
        }
    }

    /**
     * Actions 1 to 3 follow the save option order, portrait, square and landscape, and go through
     * ExportTask in the background; any other value, as 0 for fast save, composites the layers
     * right here on the calling thread.
     */
    private void saveImage(int action) {
        Bitmap result;
        switch (action) {
            //PORTRAIT, SQUARE OR LANDSCAPE SAVE
            case 1:
                new ExportTask().execute(1);
                break;
            case 2:
                new ExportTask().execute(2);
                break;
            case 3:
                new ExportTask().execute(3);
                break;
            //FAST SAVE
            default:
                // Flushing undone history first makes the saved image match the layers shown now.
                commitPendingStroke();
                HistoryEntry top = layerStack;
                Bitmap bitmapBase = getCachedBitmap(Integer.toString(top.layers.get(top.currentLayer).bitmapKey));
                try {
                    // Copying the current layer's bitmap gives a mutable bitmap of the same size
                    // and config for the Canvas to draw on; its pixels are then covered by the
                    // fill.
                    result = bitmapBase.copy(bitmapBase.getConfig(), true);
                    Canvas canvas = new Canvas(result);
                    // The background color is painted first so layer transparency shows it, then
                    // every layer that has a bitmap is drawn in list order.
                    canvas.drawColor(canvasView.colorConfig.color);
                    for (int i = 0; i < layerStack.layers.size(); i++) {
                        if (layerStack.layers.get(i).bitmapKey != -1) {
                            Bitmap bitmap = getCachedBitmap(Integer.toString(layerStack.layers.get(i).bitmapKey));
                            canvas.drawBitmap(bitmap, 0, 0, null);
                        }
                    }
                    // False is passed whatever adRewarded holds, since fast save never goes
                    // through the ad.
                    saveHelper.saveBitmap(result, false);
                } catch (NullPointerException e) {
                    Toast.makeText(context, R.string.nothing_to_save, Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Below Marshmallow storage permission is granted at install, so this returns false and the
     * caller continues at once.
     */
    private boolean needsStoragePermission() {
        //FROM MARSHMALLOW ON ANDROID NEEDS RUNTIME PERMISSION FOR READING AND SAVING MEDIA
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reached only for export actions 1 to 3. The positive button is chosen when the dialog is
     * built, so the recursive reopen rebuilds it and can pick up an ad that finished loading
     * meanwhile.
     */
    private void showWatermarkDialog(int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remove_watermark);
        builder.setMessage(R.string.watch_video_for_removing);
        if (isNetworkAvailable()) {
            DialogInterface.OnClickListener listener;
            // With no ad ready, a load starts now, and the button just reports it and reopens the
            // dialog so the user can try again once the load is done.
            if (rewardedAd == null) {
                listener = (dialog, which) -> {
                    Toast.makeText(MainActivity.this, R.string.no_ad_loaded, Toast.LENGTH_SHORT).show();
                    showWatermarkDialog(action);
                };
                loadRewardedAd();
            } else {
                listener = (dialog, which) -> showRewardedAd(action);
            }
            builder.setPositiveButton(R.string.watch_video, listener);
        } else {
            // Offline, the video button only explains that internet is needed and reopens the
            // dialog.
            builder.setPositiveButton(R.string.watch_video, (dialog, which) -> {
                Toast.makeText(MainActivity.this, R.string.internet_needed, Toast.LENGTH_SHORT).show();
                showWatermarkDialog(action);
            });
        }
        // Declining saves right away; adRewarded was cleared by showSaveOptions, so the export
        // keeps the watermark.
        builder.setNegativeButton(R.string.thats_ok, (dialog, which) -> {
            saveImage(action);
            dialog.dismiss();
        });
        builder.create().show();

    }

    /**
     * Does nothing when no ad is loaded.
     */
    private void showRewardedAd(int action) {
        if (rewardedAd != null) {
            // adRewarded is read only in ExportTask.onPostExecute, after the background export
            // finishes, so setting it after saveImage still applies to that export; the next ad is
            // preloaded for a later save.
            rewardedAd.show(this, rewardItem -> {
                saveImage(action);
                loadRewardedAd();
                adRewarded = true;
            });
        }
    }

    /**
     * Clearing adRewarded here keeps a reward from an earlier save from carrying into this one.
     */
    private void showSaveOptions() {
        adRewarded = false;

        final String[] options = new String[]{"FAST SAVE", "PORTRAIT", "SQUARE", "LANDSCAPE"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_options);
        builder.setItems(options, (dialog, which) -> {
            // The option's index is passed as the save action, so the order of the options array
            // has to stay in step with the cases in saveImage.
            if (which == 0) saveImage(which);
            else showWatermarkDialog(which);
        });
        builder.create().show();
    }

    /**
     * Undo passes 1 and redo passes -1. For example, from index 2 an undo tries entry 3; if any of
     * its layer bitmaps has been evicted, the index returns to 2 and the entries from 3 on are
     * trimmed, because they can no longer be drawn.
     */
    private void navigateHistory(int movement) {
        historyIndex += movement;
        layerStack = history.getEntry(historyIndex);
        if (layerStack != null) {
            boolean bitmapsLoaded = true;
            for (int i = 0; i < layerStack.layers.size(); i++) {
                int m = layerStack.layers.get(i).bitmapKey;
                // A key of -1 marks a layer without a bitmap and needs no cache check.
                if (m != -1) if (getCachedBitmap(Integer.toString(m)) == null) {
                    bitmapsLoaded = false;
                    break;
                }
            }
            if (bitmapsLoaded) {
                canvasView.postInvalidate();
            } else {
                // Stepping back restores the entry that is still fully cached.
                historyIndex -= movement;
                layerStack = history.getEntry(historyIndex);
                // Entries past the current one rely on the evicted bitmaps, so they are dropped
                // and undo stops here.
                history.trimOldest(historyIndex + 1);
            }
        }
        // Undo stays enabled only while an older entry exists, and redo while the index is above
        // the newest entry at zero.
        setUndoEnabled(history.getEntry(historyIndex + 1) != null);
        setRedoEnabled(historyIndex != 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission(int requestCode) {
        // Only the first grant result, for READ_EXTERNAL_STORAGE, is checked in
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * getActiveNetworkInfo is null with no active network, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Undo is enabled and redo disabled on every call, because a new stroke or export is about to
     * become the newest state. The history trimming below runs only when the user has undone
     * steps.
     */
    private void commitPendingStroke() {
        setUndoEnabled(true);
        setRedoEnabled(false);
        if (historyIndex > 0) {
            // Drops the undone entries so the shown state becomes the newest one.
            history.removeLast(historyIndex);
            // The latest stored value is the point count of the kept entry, with -1 meaning no
            // cut; extra points are removed from the end down to that count.
            int cut = history.getLatestValue();
            if (cut != -1)
                for (int i = canvasView.points.size(); i > cut; i--)
                    canvasView.points.remove(canvasView.points.size() - 1);
            for (int i = 0; i < layerStack.layers.size(); i++) {
                Layer layer = layerStack.layers.get(i);
                for (int j = 0; j < history.layerPaths.length(); j++) {
                    try {
                        JSONObject jsonLayer = (JSONObject) history.layerPaths.get(j);
                        if (jsonLayer.getInt("id") == layer.id) {
                            JSONArray paths = (JSONArray) jsonLayer.get("pathArray");
                            // Each layer's path list is cut back to the pathCount of the layer now
                            // shown. For example, a list of 5 paths with pathCount 3 loops twice
                            // and removes the last two; JSONArray.remove only exists from KitKat,
                            // so older versions keep the paths.
                            int length = paths.length();
                            for (int k = 0; k < length - layer.pathCount; k++)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                    paths.remove(paths.length() - 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Zero makes the kept entry the newest, matching the trimmed history.
            historyIndex = 0;
        }
    }

    private void confirmNew() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.start_new);
        builder.setMessage(R.string.delete_what_you_didnt_save);
        builder.setPositiveButton(R.string.new_draw, (dialog, which) -> {
            resetCanvas();
            Toast.makeText(getApplicationContext(), R.string.lets_draw, Toast.LENGTH_LONG).show();
        });
        builder.setNegativeButton(R.string.keep_drawing, (dialog, which) -> {
            Toast.makeText(getApplicationContext(), R.string.retoques, Toast.LENGTH_LONG).show();
            dialog.dismiss();
        });
        AlertDialog helpDialog = builder.create();
        helpDialog.show();
    }

    /**
     * The first rewarded ad is loaded only after the SDK reports initialization complete.
     */
    public void initAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                loadRewardedAd();
            }
        });
    }

    /**
     * The form is shown as soon as it loads; dismissal and load failure are both ignored.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm _consentForm) {
                        consentForm = _consentForm;
                        consentForm.show(MainActivity.this,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {

                                    }
                                }
                        );
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }

    /**
     * Capped at three layers. Each new layer starts with bitmap key -1, meaning no bitmap yet, and
     * gets an empty path list in history.layerPaths under the same id, which saveStrokeToLayer and
     * commitPendingStroke find by id.
     */
    public void addLayer() {
        //IF THERE IS LESS THAN 3 LAYERS ADDS A LAYER
        if (layerStack.layers.size() < 3) {
            nextLayerId++;      //MOVE UP NEXT LAYER ID
            layerStack.layers.add(new Layer(nextLayerId, -1));       //ADD LAYER
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                object.put("id", nextLayerId);
                object.put("pathArray", array);
                // put only throws JSONException for invalid values, and an int id with an array
                // cannot be invalid, so the catch is not reached here.
                history.layerPaths.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {    //IF THERE ARE 3 ALREADY TELLS USER LIMIT REACHED
            Toast.makeText(context, "You reach layers limit", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onToolSelected(int tool) {
        switch (tool) {
            case TOOL_GRID: {
                gridFragment = GridPanelFragment.newInstance(new Gson().toJson(gridSettings));
                (gridFragment).show(getSupportFragmentManager(), "fragmentGrid");
                break;
            }
            case TOOL_PINCEL: {
                (brushFragment = BrushPanelFragment.newInstance(new Gson().toJson(brushSettings))).show(getSupportFragmentManager(), "fragmentBrush");
                // Tells the canvas view that the brush panel is open.
                canvasView.brushPanelOpen = true;
                break;
            }
            case TOOL_CAPAS: {
                (optionsFragment = LayersPanelFragment.newInstance()).show(getSupportFragmentManager(), "fragmentOptions");
                break;
            }
        }
    }

    @Override
    public void onColorAdded(int color) {
        // Colors accumulate for the lifetime of the activity and are offered again in each color
        // selector.
        selectedColors.add(color);
    }

    @Override
    public void onRedo() {
        // Redo moves toward the newest entry, so nothing happens when already at index zero.
        if (historyIndex > 0)
            navigateHistory(-1);
    }

    @Override
    public void onOptionSelected(String option) {
        // Options are matched by their exact text; unknown text does nothing.
        switch (option) {
            case "More by Example Studio":
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.qualara.spider")));
                }
                break;
            case "Privacy":
                // When no form is available, consent is reset and requested again, and
                // requestConsentInfo then shows a form if the update makes one available.
                if (consentInfo.isConsentFormAvailable()) {
                    loadConsentForm();
                } else {
                    consentInfo.reset();
                    requestConsentInfo();
                }
                break;
            case "Share":
                // Share is logged only when it runs directly; after a permission prompt
                // onRequestPermissionsResult shares without logging.
                if (needsStoragePermission())
                    requestStoragePermission(REQUEST_PERMISSION_SHARE);
                else {
                    saveHelper.share();
                    Bundle bundle = new Bundle();
                    bundle.putString("spiro_share", "spiro_share");
                    analytics.logEvent("share_spiro", bundle);
                }
                break;
            case "New":
                confirmNew();
                break;
            case "Save":
                if (needsStoragePermission())
                    requestStoragePermission(REQUEST_PERMISSION_SAVE);
                else
                    showSaveOptions();
                break;
            case "Change orientation":
            case "Preferences":
                Toast.makeText(context, R.string.coming_soon, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onStartColorRequested() {
        // Owner 1 routes the chosen color to the brush start color in onColorSelected.
        ColorSelectorFragment.newInstance(brushSettings.startColor, new Gson().toJson(selectedColors), 1).show(getSupportFragmentManager(), "brushStartColor");
    }

    @Override
    public void onUriPicked(Uri uri) {
        // Replaces any earlier URI, so only the latest one is revoked in onDestroy.
        sharedUri = uri;
    }

    @Override
    public void onColorBackRequested() {
        ColorSelectorFragment.newInstance(gridSettings.color, new Gson().toJson(selectedColors), 0).show(getSupportFragmentManager(), "gridBackgroundColor");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both results only log analytics; share also thanks the user with a centered toast.
        if (requestCode == INT_RESULT_SET_AS && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("spiro_background", "spiro_background");
            analytics.logEvent("background_spiro", bundle);
        }
        if (requestCode == INT_RESULT_SHARE && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("spiro_share_with_friends", "spiro_friend");
            analytics.logEvent("share_spiro_friends", bundle);
            Toast toast = Toast.makeText(context, R.string.gracias, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void onPause() {
        // Settings are written as Gson JSON under the same keys loadSettings reads, so they
        // survive until the next onResume.
        preferences.edit()
                .putString("brush", new Gson().toJson(brushSettings))
                .putString("grid", new Gson().toJson(gridSettings))
                .putString("rubber", new Gson().toJson(rubberSettings)).apply();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean granted;
        switch (requestCode) {
            case REQUEST_PERMISSION_SAVE:
                // A cancelled request returns an empty grantResults array, which the length check
                // treats as denied.
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted)
                    showSaveOptions();
                else
                    Toast.makeText(this, R.string.need_permission, Toast.LENGTH_SHORT).show();
                break;
            case REQUEST_PERMISSION_SHARE:
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted)
                    saveHelper.share();
                else
                    Toast.makeText(this, R.string.need_permission, Toast.LENGTH_SHORT).show();
                break;
            case REQUEST_PERMISSION_SET_AS:
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    // The set-as image is written as a full-quality JPEG to a fixed file name,
                    // replacing any earlier copy, and then offered through the system chooser.
                    Bitmap photo = saveHelper.getWatermarkedBitmap();
                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAs.setType("image/jpeg");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    File f = new File(Environment.getExternalStorageDirectory() + "/spiro_sketch.jpg");
                    // Deleting first and creating again means stale bytes from a larger earlier
                    // file never remain.
                    if (f.exists()) f.delete();
                    try {
                        f.createNewFile();
                        FileOutputStream fos = null;
                        fos = new FileOutputStream(f);
                        fos.write(bytes.toByteArray());
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.cannot_save, Toast.LENGTH_SHORT).show();
                        // Breaking here skips the chooser, since there is no file to hand over.
                        break;
                    }
                    // From Nougat on, a file URI given to another app throws, so a FileProvider
                    // content URI is used, and its authority has to match a provider declared for
                    // the app.
                    Uri photoUri;
                    //FILE PROVIDER URI FROM NOUGAT ON
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        photoUri = FileProvider.getUriForFile(context, "com.qualara.spider.fileprovider", f);
                    else
                        photoUri = Uri.fromFile(f);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                    setAs.setDataAndType(photoUri, "image/*");
                    setAs.putExtra("jpg", "image/*");
                    // The result comes back through onActivityResult with INT_RESULT_SET_AS for
                    // logging.
                    startActivityForResult(Intent.createChooser(setAs, getString(R.string.set_as)), INT_RESULT_SET_AS);
                } else
                    Toast.makeText(this, R.string.need_permission, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onPause writes, so returning to the screen reapplies the saved settings to
        // the canvas.
        loadSettings();
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onFlagChanged(boolean saved) {
        // The save count is kept in preferences across sessions. For example, the save that takes
        // it from 49 to 50 prompts sharing the app, and 51 does not.
        if (saved) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            int saveCount = preferences.getInt("saveCount", 0);
            saveCount++;
            preferences.edit().putInt("saveCount", saveCount).apply();
            Bundle bundle = new Bundle();
            bundle.putString("spiro_save_count", String.valueOf(saveCount));
            analytics.logEvent("save_spiro", bundle);
            Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
            // A save started from the back-press dialog finishes the activity here instead of
            // prompting.
            if (closing) {
                closing = false;
                super.onBackPressed();
            } else if (saveCount != 0 && saveCount % 50 == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.share_friends);
                builder.setMessage(R.string.share_friends_msg);
                builder.setPositiveButton(R.string.share_with_friend, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Spiro");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_app) + "https://play.google.com/store/apps/details?id=com.qualara.spiro \n\n");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.compartir_app_via)), INT_RESULT_SHARE);
                });
                builder.setNegativeButton(R.string.later, (dialog, which) -> dialog.dismiss());
                builder.create().show();
            }
        } else {
            // A failed save is explained as a missing permission when storage access is denied,
            // and as a general failure otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, R.string.need_permission, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.cannot_save, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a key not yet cached is stored, so the first bitmap under a key stays; the lookup also
     * refreshes that key's recent-use order.
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (getCachedBitmap(key) == null)
            bitmapCache.put(key, bitmap);
    }

    @Override
    public void onGridChanged(GridSettings settings) {
        gridSettings = settings;
        // Only the grid argument is filled in; brush and rubber are passed as null.
        canvasView.applySettings(null, gridSettings, null);
    }

    /**
     * Appends the stroke as a Gson JSON string to the path list whose id matches the current
     * layer, then records the new list length as the layer's pathCount for later trimming. If no
     * entry has that id, nothing is stored.
     */
    public void saveStrokeToLayer(StrokeHistory pathHistory) {
        int targetLayerId = layerStack.layers.get(layerStack.currentLayer).id;
        for (int i = 0; i < history.layerPaths.length(); i++) {
            try {
                JSONObject layer = (JSONObject) history.layerPaths.get(i);
                if (targetLayerId == layer.getInt("id")) {
                    String json = new Gson().toJson(pathHistory);
                    layer.getJSONArray("pathArray").put(json);
                    // pathCount is what commitPendingStroke cuts each layer's list back to after
                    // an undo.
                    layerStack.layers.get(layerStack.currentLayer).pathCount = (layer.getJSONArray("pathArray").length());
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBrushChanged(BrushSettings settings) {
        brushSettings = settings;
        canvasView.applySettings(brushSettings, null, null);
    }

    /**
     * Keeps the zoomed canvas covering the whole view: scale is at least 1 and no edge is pulled
     * inside the view. Both horizontal checks read the same snapshot, which holds because at a
     * scale of at least 1 a positive left offset and a right edge short of the width cannot both
     * occur.
     */
    public void constrainMatrix() {
        float[] m = new float[9];
        transform.getValues(m);
        // setScale replaces the whole matrix, so zooming out below 1 also drops the pan and snaps
        // back to the origin.
        if (m[Matrix.MSCALE_X] < 1f) {
            transform.setScale(1f, 1f, 0, 0);
        }
        transform.getValues(m);
        // A positive translation would show empty space on the left, so it is moved back to zero.
        if (m[Matrix.MTRANS_X] > 0) {
            transform.postTranslate(-m[Matrix.MTRANS_X], 0);
        }
        // The right edge sits at scale times width plus translation. For example, scale 2, width
        // 1000 and translation -1200 put it at 800, so the canvas moves right by 200 to end at
        // 1000.
        if ((m[Matrix.MSCALE_X] * canvasView.viewWidth + m[Matrix.MTRANS_X] - canvasView.viewWidth) < 0) {
            transform.postTranslate((-(m[Matrix.MSCALE_X] * canvasView.viewWidth + m[Matrix.MTRANS_X] - canvasView.viewWidth)), 0);
        }
        if (m[Matrix.MTRANS_Y] > 0) {
            transform.postTranslate(0, -m[Matrix.MTRANS_Y]);
        }
        if ((m[Matrix.MSCALE_Y] * canvasView.viewHeight + m[Matrix.MTRANS_Y] - canvasView.viewHeight) < 0)
            transform.postTranslate(0, (-(m[Matrix.MSCALE_Y] * canvasView.viewHeight + m[Matrix.MTRANS_Y] - canvasView.viewHeight)));

    }

    /**
     * Undo moves toward older entries, that is a larger historyIndex.
     */
    @Override
    public void onUndo() {
        // Stops undo at the oldest stored entry.
        if (historyIndex < history.history.length() - 1)
            navigateHistory(1);
    }

    /**
     * The owner matches the last argument passed to ColorSelectorFragment.newInstance: 0 is the grid
     * background and 1 is the brush start color.
     */
    @Override
    public void onColorSelected(int color, int owner) {
        switch (owner) {
            case 0:
                gridSettings.color = color;
                gridFragment.setBackColor(color);
                canvasView.applySettings(null, gridSettings, null);
                break;
            case 1:
                brushSettings.startColor = color;
                brushFragment.setColor(color);
                canvasView.applySettings(brushSettings, null, null);
                break;
        }
    }

    /**
     * The request type follows the consent status read now, so a consent change applies to the
     * next load. Failure clears rewardedAd, which makes the watermark dialog start a new load the
     * next time it opens.
     */
    public void loadRewardedAd() {
        AdRequest.Builder adRequestBuilder;
        //WITHOUT CONSENT STATUS 1 OR 3 THE REQUEST ASKS FOR NON PERSONALIZED ADS
        if (consentInfo.getConsentStatus() == 1 || consentInfo.getConsentStatus() == 3) {
            adRequestBuilder = new AdRequest.Builder();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequestBuilder.build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                rewardedAd = null;
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd _rewardedAd) {
                rewardedAd = _rewardedAd;
                // The callback has to be attached before the ad is shown so that dismissal clears
                // rewardedAd.
                rewardedAd.setFullScreenContentCallback(adCallback);
            }
        });
    }

    /**
     * Returns null for a key never cached or already evicted; callers check for it or catch the
     * resulting NullPointerException.
     */
    public Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    /**
     * Builds the same composite as fast save, background color then every layer with a bitmap, but
     * without committing history or saving. On a missing bitmap it shows the toast and returns
     * null.
     */
    public Bitmap renderCurrentLayer() {
        Bitmap result = null;
        Bitmap bitmapBase = getCachedBitmap(Integer.toString(layerStack.layers.get(layerStack.currentLayer).bitmapKey));
        try {
            result = bitmapBase.copy(bitmapBase.getConfig(), true);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(canvasView.colorConfig.color);
            for (int i = 0; i < layerStack.layers.size(); i++) {
                if (layerStack.layers.get(i).bitmapKey != -1) {
                    Bitmap bitmap = getCachedBitmap(Integer.toString(layerStack.layers.get(i).bitmapKey));
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            }
        } catch (NullPointerException e) {
            Toast.makeText(context, R.string.nothing_to_save, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * consentInfo is assigned at once, before the asynchronous update finishes, so later calls
     * such as loadRewardedAd can read it straight away. Update failure is ignored.
     */
    public void requestConsentInfo() {
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        paramsBuilder.setTagForUnderAgeOfConsent(false);
        ConsentRequestParameters params = paramsBuilder.build();
        // The same ConsentInformation instance is returned each time, so reset and a later request
        // act on shared state.
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (consentInfo.isConsentFormAvailable()) loadConsentForm();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {

                    }
                });
    }

    /**
     * Turns two-finger gestures into pan and zoom on transform while touchMode is zoom.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector reports the ratio since the previous scale event, not since the gesture
            // began. For example, a finger span growing from 200 to 220 pixels gives 1.1 for that
            // step.
            scaleFactor = detector.getScaleFactor();
            if (touchMode == MODE_ZOOM) {
                deltaX = detector.getFocusX() - focusX;
                deltaY = detector.getFocusY() - focusY;
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                // Panning by the focus movement first and then scaling around the new focus keeps
                // the content under the fingers as they move and pinch.
                transform.postTranslate(deltaX, deltaY);
                transform.postScale(scaleFactor, scaleFactor, focusX, focusY);
                constrainMatrix();
                canvasView.postInvalidate();
            }
            // Returning true even outside zoom tells the detector the movement was handled, so its
            // factor does not build up while drawing.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Zoom starts only if the scale gesture begins within 1000 ms of the last down. For
            // example, a down at 5000 ms and a scale at 5600 ms qualifies, but one at 6200 ms does
            // not. The focus is reset here so the first onScale delta starts from zero.
            long tapTime = System.currentTimeMillis();
            if ((lastTapTime + 1000) > tapTime) {
                touchMode = MODE_ZOOM;
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
            }
            return true;
        }
    }

    /**
     * Exports on a background thread so the full-size render does not block the UI. The pre and
     * post steps run on the main thread around it.
     */
    private class ExportTask extends AsyncTask<Integer, Void, String> {
        Bitmap bitmap;

        @Override
        protected String doInBackground(Integer... ints) {
            // The integer passed to execute selects the export format, the same 1 to 3 as the save
            // options.
            bitmap = canvasView.exportBitmap(history, ints[0]);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // The reward flag is consumed once, so the next export needs a new reward.
            saveHelper.saveBitmap(bitmap, adRewarded);
            adRewarded = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {
            // Pending history is committed before the background render reads history, and an
            // indeterminate progress dialog blocks the screen until onPostExecute dismisses it.
            commitPendingStroke();
            progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.save_loading_title),
                    getString(R.string.save_loading_message), true);
        }

    }
}
