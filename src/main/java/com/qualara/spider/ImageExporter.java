/*
 * Turns the current layer render, fetched from the owning MainActivity, into a JPEG that is either
 * saved to the shared Pictures/spider folder or shared through a chooser. Saving goes through
 * MediaStore on Android Q and above, and through a direct file plus a media-scan broadcast below
 * that. It reports success or failure through the callback's onFlagChanged. Sharing copies the
 * render, watermarks the copy, writes it to a fixed file in app-specific external storage, and
 * exposes it through a FileProvider URI. The context passed in must be a MainActivity, since
 * currentBitmap casts it.
 */
package com.qualara.spider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImageExporter {

    private final UriPickerListener callback;
    Context context;

    ImageExporter(Context parent, UriPickerListener callback, View view){
        context = parent;
        this.callback = callback;
        CanvasPaintView paintView = (CanvasPaintView) view;
    }


    /**
     * Draws the watermark in place in the bottom-right corner of bmp, so bmp must be mutable for
     * Canvas to accept it. The watermark is fit within a third of the width, and its margin from
     * both edges is half its scaled height: on a 900x1200 bitmap a square watermark becomes
     * 300x300 and sits 150 px in from the right and bottom.
     */
    private void drawWatermark(Bitmap bmp){

        Bitmap wm = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_spider);

        // Draw the watermark onto the given bitmap
        Canvas drawCanvas = new Canvas(bmp);
        Paint canvasPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        wm = scaleToFit(wm, drawCanvas.getWidth() / 3, drawCanvas.getHeight());
        int margin = wm.getHeight() / 2;
        drawCanvas.drawBitmap(wm, drawCanvas.getWidth() - (wm.getWidth() + margin), drawCanvas.getHeight() - (wm.getHeight() + margin), canvasPaint);

        // Frees the scaled watermark's pixels once drawn; a fresh one is decoded on every call.
        wm.recycle();
    }

    private Bitmap currentBitmap(){
        // Works only when context is a MainActivity; any other context throws ClassCastException.
        return ((MainActivity)context).renderCurrentLayer();
    }

    public Bitmap getWatermarkedBitmap(){
        Bitmap bmpPaint = currentBitmap();

        // Stamps the render returned by the activity directly, without copying it, unlike share.
        drawWatermark(bmpPaint);
        return bmpPaint;
    }


    public void saveBitmap(Bitmap bitmap, boolean hd){
        // With hd false the watermark is drawn onto the caller's bitmap itself before compressing;
        // with hd true the bitmap is saved untouched.
        if(!hd) {
            drawWatermark(bitmap);
        }

        Date current = new Date(System.currentTimeMillis());
        // The timestamp has one-second resolution, so the name records the save time down to the
        // second.
        String filename = "spider_" + new SimpleDateFormat("yyMMddHHmmss").format(current) + ".jpg";
        String relative_path = Environment.DIRECTORY_PICTURES + "/spider";
        File photoFile = null;

        try
        {
            OutputStream fos;
            // On Q and above the image is inserted into MediaStore under Pictures/spider and
            // written through the returned content URI; below Q a file is written directly under
            // the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relative_path);

                Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                fos = context.getContentResolver().openOutputStream(imageUri);
            }else{
                photoFile = createPictureFile();
                fos = new FileOutputStream(photoFile);
            }

            // Quality 100 is the highest JPEG setting; onFlagChanged(true) runs only when compress
            // and close finish without an IOException.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            callback.onFlagChanged(true);
        }
        catch (IOException e) {
            callback.onFlagChanged(false);
            e.printStackTrace();
        }

        // Only a file written directly to storage needs a media scan
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && photoFile != null) {
            // The scan is sent whenever the file object was created, even if the write above
            // failed.
            Uri uri = Uri.fromFile(photoFile);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(uri);
            context.sendBroadcast(scanFileIntent);
        }
    }

    private File createPictureFile(){
        Date current = new Date(System.currentTimeMillis());
        String filename = "spider_" + new SimpleDateFormat("yyMMddHHmmss").format(current) + ".jpg";

        // Uses the same Pictures/spider location as the RELATIVE_PATH in the Q branch, so both
        // branches save to one folder.
        File photo_file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/spider");

        // Make directories if they don't exist
        if (!photo_file.exists()) {
            photo_file.mkdirs();
        }

        // file name is "spider + timestamp"
        photo_file = new File(photo_file, filename);
        return photo_file;
    }

    /**
     * Compresses the whole bitmap into memory first, then replaces spider_sketch.jpg in the app's
     * external files directory, so each share overwrites the last one. A write failure is only
     * logged, and the file is still returned.
     */
    private File writeTempFile(Bitmap bitmap){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File destination = new File(context.getExternalFilesDir(null) + "/spider_sketch.jpg");

        if(destination.exists()){
            destination.delete();
        }

        try {
            destination.createNewFile();
            FileOutputStream fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return destination;
    }

    /**
     * Keeps the aspect ratio and resizes the source until it meets the tighter bound. For example,
     * 400x200 into 300x1200: ratioMax 0.25 is not above 2, so the width becomes 300 and the height
     * 300 / 2 = 150. A bound of zero or less returns the source unscaled.
     */
    private static Bitmap scaleToFit(Bitmap source, int maxWidth, int maxHeight){
        if(maxHeight > 0 && maxWidth > 0){
            int width = source.getWidth();
            int height = source.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if(ratioMax > ratioBitmap)
            {
                finalWidth = (int)((float)maxHeight * ratioBitmap);
            }
            else
            {
                finalHeight = (int)((float)maxWidth / ratioBitmap);
            }
            source = Bitmap.createScaledBitmap(source, finalWidth, finalHeight, true);
        }
        return source;
    }

    // Watermark the current render and share it externally
    public void share() {
        Bitmap bitmap = currentBitmap();

        if (bitmap != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            context.sendBroadcast(intent);

            // Copy original last image and add watermark
            Bitmap tempShare = bitmap.copy(bitmap.getConfig(), true);
            // Watermarking the copy leaves the activity's render unchanged.
            drawWatermark(tempShare);

            File temp = writeTempFile(tempShare);
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "com.qualara.spider.fileprovider", temp);


            // Grant read access to every app that can receive the shared picture
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("image/jpg"), PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Called once per matching app, so the callback may get the same URI several
                // times, or never if no app handles image sends.
                callback.onUriPicked(uri);
            }


            // Initialize share intent
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpg");
            // This flag grants read access to whichever app the chooser hands the intent to.
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_image)));
        }
    }
}
