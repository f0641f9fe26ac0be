/*
 * Custom View that paints touch strokes into a cached layer bitmap and then draws every visible
 * layer through the activity's transform. startStroke copies the current layer's bitmap into a new
 * cache slot under an incremented nextId, maps the touch point and resets the stroke record. In
 * drag mode, each onDraw then moves the current point to the target and draws segments to nearby
 * earlier points, recording them in strokeRecorder. Layers, cached bitmaps and the transform live
 * in MainActivity, so the host context must be one. exportBitmap replays stored stroke paths into
 * a fixed-size image.
 */
package com.qualara.spider;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.qualara.spider.model.BrushSettings;
import com.qualara.spider.model.GridSettings;
import com.qualara.spider.model.HistoryEntry;
import com.qualara.spider.model.Layer;
import com.qualara.spider.model.RubberSettings;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 绘图
 */
public class CanvasPaintView extends View {

    /**
     * Id of the latest page copy; savePage increments it and uses it as the cache key of the
     * copied bitmap.
     */
    public int nextId;
    //渲染间隔相关参数
    float refreshFactor = 1f;
    //笔触笔触点信息
    private PointF currentPoint = new PointF();
    /**
     * Point the current frame draws from; drawStroke copies currentPoint here before advancing.
     */
    private PointF previousPoint = new PointF();
    /**
     * Canvas-space position of the latest touch, set by mapTouchPoint; advanceTarget moves
     * currentPoint onto it.
     */
    private PointF targetPoint = new PointF();
    // 中心点与网格参数
    private PointF centerPoint = new PointF();
    /**
     * Horizontal and vertical cell spacing of the triangular grid computed in updateLayout.
     */
    private PointF gridSpacing = new PointF();
    private Point gridSize = new Point();
    public float radius;
    public float ratio;

    /**
     * 绘图参数相关声明
     */
    private Paint paint;
    /**
     * Bitmap being painted; startStroke points it at the copy made by savePage, and drawStroke
     * wraps it in a new Canvas each frame.
     */
    Bitmap bitmap;

    //笔触参数相关的变量
    public int viewWidth, viewHeight, centerY;
    /**
     * Colour of the current stroke, written by the animator that startStroke starts.
     */
    public int strokeColor;

    //与历史点的距离小于此值时才可能连线
    float threshold;
    //连线概率：为1时连接所有线，为0时不连接任何线
    float density;

    //笔触历史信息记录
    public ArrayList<PointF> points = new ArrayList<>();
    //屏幕触摸状态
    public boolean isDrawing = false;//是否手被按住或者松开
    public boolean brushMode = true;//是否为画笔（否则为橡皮擦）
    public boolean brushPanelOpen;
    /**
     * Current brush, replaced only by applySettings when it receives a non-null brush.
     */
    BrushSettings brushConfig;
    /**
     * Supplies the background colour, and the mirrored flag that startStroke copies into each
     * stroke record.
     */
    GridSettings colorConfig;
    RubberSettings eraserConfig;
    // 正在绘制的笔划信息
    StrokeHistory strokeRecorder;

    /**
     * Host context; many methods cast it to MainActivity to reach layers, cached bitmaps and the
     * view transform.
     */
    public Context context;

    public CanvasPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //1.创建画笔
        paint = PaintUtils.createPaint();
        // Runs during construction, before any stroke can use PaintUtils.
        PaintUtils.init();
        //2.创建笔触属性
        brushConfig = new BrushSettings();
        colorConfig = new GridSettings();
        eraserConfig = new RubberSettings();
        strokeRecorder = new StrokeHistory();
        //3.根据屏幕刷新率计算渲染系数
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float refreshRate = windowManager.getDefaultDisplay().getRefreshRate();
        // Scales density so that the number of connections per second stays about the same at any
        // refresh rate: 60 Hz gives 1 and 120 Hz gives 0.5. The max guards against a reported rate
        // of zero.
        refreshFactor = 60f / Math.max(refreshRate, 1);
        //4.布局完成后初始化尺寸
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //只监听一次
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Width and height are zero until the first layout, so sizes are read here rather
                // than in the constructor.
                updateLayout();
                createBlankBitmap();
            }
        });
    }
    /**
     * 更新View尺寸
     */
    public void updateLayout() {
        // Everything below derives from these sizes, so this must run again whenever the view is
        // resized.
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerY = getHeight() / 2;
        // This is only a default; applySettings replaces it with a value derived from the brush.
        threshold = viewWidth * 0.1f;
        ratio = 2.0f;
        centerPoint.set(viewWidth / 2f, viewHeight / 2f);
        double spacingY;
        // With ratio 2 a cell is half the view width, and the row spacing is that times √3/2, the
        // height of an equilateral triangle. For example, width 1080 gives 540 by about 467.65.
        gridSpacing.x = viewWidth / ratio;
        spacingY = Math.sqrt(3) * gridSpacing.x / 2;//0.866
        gridSpacing.y = (float) spacingY;
        //网格行列数，多留两格
        float x = (float) (viewWidth / gridSpacing.x) + 2;
        float y = (float) (viewHeight / gridSpacing.y) + 2;
        // For example, a 1080 × 1920 view gives (int)(2 + 2) = 4 columns and (int)(4.11 + 2) = 6
        // rows.
        gridSize.set((int) x, (int) y);
        float n = gridSpacing.x;
        float k = centerY / gridSpacing.y;
        // radius = (centerY / row spacing) × half the column spacing; for 1080 × 1920 that is (960
        // / 467.65) × 270 ≈ 554.3.
        radius = k * (float) (n * 0.5);
    }
    /**
     * 创建新的空白图层
     */
    private Bitmap createBlankBitmap() {
        // Transparent ARGB_8888 bitmap of the view size; Bitmap.createBitmap throws if either size
        // is still zero.
        return Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
    }
    /**
     * 递增页面ID，复制当前图层的位图并以新ID缓存
     */
    private void savePage() {
        // The copy is stored under the incremented id, which startStroke then reads back.
        nextId++;
        Bitmap oldBitmap;
        Bitmap bitmap;
        HistoryEntry layerStack = ((MainActivity)context).layerStack;
        // currentLayer indexes into layers; the copy starts from this layer's cached bitmap.
        Layer currentLayer = layerStack.layers.get(layerStack.currentLayer);
        // A bitmapKey of -1 marks a layer with no cached bitmap.
        int lastImgId = currentLayer.bitmapKey;
        //没有缓存时使用空白图层
        oldBitmap =  lastImgId== -1? createBlankBitmap():((MainActivity) context).getCachedBitmap(Integer.toString(lastImgId));
        // A mutable copy is needed because a Canvas can draw only into a mutable bitmap, and the
        // cached original stays as it was.
        bitmap = oldBitmap.copy(oldBitmap.getConfig(), true);
        ((MainActivity) this.context).cacheBitmap(Integer.toString(nextId), bitmap);
    }
    /**
     * 将当前笔触绘制到图层位图上
     */
    private void drawStroke() {
        // Skips drawing until layout has set the sizes.
        if (viewWidth == 0 || viewHeight == 0){
            return;
        }
        // Draws directly into the stroke bitmap, not onto the screen canvas.
        Canvas canvas = new Canvas(bitmap);
        //不断更新当前点
        if (isDrawing) {
            // previousPoint must be saved before advancing, or the new segment would have zero
            // length.
            previousPoint.set(currentPoint);
            advanceTarget(); // 更新 currentPoint
            paint.setColor(this.strokeColor);
            if (brushMode) {
                paint.setStrokeWidth(brushConfig.size);
                paint.setXfermode(null);
            } else {
                paint.setStrokeWidth(eraserConfig.width);
                // CLEAR turns covered pixels transparent, so the stroke erases instead of painting
                // colour.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            // 1.绘制线段
            drawStrokeSegments(canvas);
            if (strokeRecorder.mirrored) {
                // 2.沿水平方向镜像后再绘制一次
                float startPoint = currentPoint.x;
                // Reflects x across the view width, so x 100 in a 1080-wide view becomes 980.
                // drawStrokeSegments appends whatever currentPoint holds, so the mirrored point is
                // also added to points and to the stroke record.
                currentPoint.x = viewWidth - startPoint;
                previousPoint.x = viewWidth - previousPoint.x;
                drawStrokeSegments(canvas);
                currentPoint.x = startPoint;
                previousPoint.x = startPoint;
            }
            //重置画笔混合模式
            paint.setXfermode(null);
        }
    }
    /**
     * 当前点向目标点移动（系数为1）
     */
    private void advanceTarget() {
        // With a factor of 1 the formula reduces to currentPoint = targetPoint.
        float x = currentPoint.x + (targetPoint.x - currentPoint.x) * 1f;
        float y = currentPoint.y + (targetPoint.y - currentPoint.y) * 1f;
        currentPoint.set(x, y);
    }

    /**
     * 获取导出尺寸，其他类型使用View尺寸
     */
    private PointF getExportSize(int index) {
        PointF pointF = new PointF(viewWidth, viewHeight);
        switch (index) {
            case 1:
                pointF.x = 1080f;
                pointF.y = 1920f;
                break;
            case 2:
                pointF.x = 1080f;
                pointF.y = 1080f;
                break;
            case 3:
                pointF.x = 1200f;
                pointF.y = 630f;
                break;
        }
        return pointF;
    }

    /**
     * 清空画布
     */
    public void clearCanvas() {
        // Does nothing until startStroke has assigned a bitmap; postInvalidate may be called from
        // any thread.
        if (bitmap != null){
            bitmap.eraseColor(Color.TRANSPARENT);
            postInvalidate();
        }
    }

    /**
     * 绘制当前点与历史点之间的连线
     */
    public void drawStrokeSegments(Canvas canvas) {
        // Starts with the previous point and collects each earlier point connected this frame; the
        // stroke record stores it for currentPoint.
        ArrayList<PointF> relativeList = new ArrayList<>();
        relativeList.add(new PointF(previousPoint.x, previousPoint.y));
        // Appended before the scan, so the loop's first candidate is the point itself, at distance
        // 0, which passes the distance test whenever threshold is positive.
        points.add(new PointF(currentPoint.x, currentPoint.y));
        int size = points.size();
        // 只与最近的10000个历史点比较
        if (brushConfig.style == 1) {
            if (size > 0) {
                // Scans from newest to oldest and checks at most 10000 points, which bounds
                // per-frame work; with 12000 points, indices 11999 down to 2000 are checked.
                for (int i = size - 1; i >= Math.max(0, size - 10000); i--) {
                    PointF next = points.get(i);
                    float n = PaintUtils.distanceBetweenPoints(currentPoint.x, next.x, currentPoint.y, next.y);
                    // A point connects only if it is closer than threshold and a random draw in
                    // [0, 1) is below density, so density 0 connects none and density 1 or more
                    // connects every point in range.
                    if (n < threshold && Math.random() < density) {
                        // Style 1 draws only a short piece next to the midpoint, from midpoint +
                        // 0.2 × (current − next) to the midpoint; for current (100, 0) and next
                        // (0, 0) this is the line from (70, 0) to (50, 0).
                        float x = (currentPoint.x + next.x) * 0.5f + (currentPoint.x - next.x) * 0.20f;
                        float y = (currentPoint.y + next.y) * 0.5f + (currentPoint.y - next.y) * 0.20f;
                        canvas.drawLine(x, y, (currentPoint.x + next.x) * 0.5f, (currentPoint.y + next.y) * 0.5f, paint);
                        relativeList.add(next);
                    }
                }
            }
        } else {
            // Other styles draw the main segment from the previous point, then full lines to each
            // connected history point.
            canvas.drawLine(currentPoint.x, currentPoint.y, previousPoint.x, previousPoint.y, paint);
            if (size > 0) {
                for (int i = size - 1; i >= Math.max(0, size - 10000); i--) {
                    PointF next = points.get(i);
                    float n = PaintUtils.distanceBetweenPoints(currentPoint.x, next.x, currentPoint.y, next.y);
                    if (n < threshold && Math.random() < density) {
                        canvas.drawLine(currentPoint.x, currentPoint.y, next.x, next.y, paint);
                        relativeList.add(next);
                    }
                }
            }
        }
        //记录本次笔触
        strokeRecorder.addStroke(currentPoint, relativeList, strokeColor);
    }
    /**
     * 导出为位图
     */
    public Bitmap exportBitmap(HistoryStore historyStore, int type) {
        PointF imgSize = getExportSize(type);//type -> 1,2,3
        //计算图像缩放系数
        float scale = Math.min(imgSize.x / viewWidth, imgSize.y / viewHeight);
        // scale fits the view inside the export size and keeps its aspect ratio: a 1080 × 1920
        // view and a 1080 × 1080 target give min(1, 0.5625) = 0.5625, so the drawing covers 607.5
        // × 1080.
        PointF viewRect = new PointF(viewWidth * scale, viewHeight * scale);
        //创建导出位图
        Bitmap bitmap = Bitmap.createBitmap((int) imgSize.x, (int) imgSize.y, Bitmap.Config.ARGB_8888);
        // Centres the scaled drawing; in that example the horizontal offset is (1080 − 607.5) / 2
        // = 236.25.
        PointF viewOffset = new PointF((imgSize.x - viewRect.x) / 2f, (imgSize.y - viewRect.y) / 2f);//居中偏移

        Canvas canvas = new Canvas(bitmap);
        //背景色填充
        canvas.drawColor(colorConfig.color);
        PointF centerPoint = new PointF(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        PointF relative = new PointF(viewRect.x / ratio, 0);
        double sqrt3 = Math.sqrt(3);
        relative.y = (float) (sqrt3 * relative.x / 2);
        HistoryEntry layerStack = ((MainActivity) context).layerStack;
        for (int j =0; j < layerStack.layers.size(); j++){
            //1.找到可见图层的路径数据
           Layer layer = layerStack.layers.get(j);
           int pathId = layer.id;
           // Hidden layers and layers with no stored path are skipped; paths are looked up by
           // layer.id, not by bitmapKey.
           JSONArray path = layer.visible? historyStore.findPathById(pathId) : null;
           if (path == null){
               continue;
           }
           //2.绘制路径
           Paint bmPaint = PaintUtils.createPaint();
            // One paint per layer; its width and blend mode are reset for each stored path.
            StrokeHistory json;
            // Each entry of path is parsed into a stroke record holding its width, mode, style and
            // nodes.
            for (int i = 0; i < path.length(); i++) {
                json = historyStore.parsePath(path, i);
                // The stroke width is scaled to the export size.
                bmPaint.setStrokeWidth(scale * json.strokeWidth);
                // An eraser stroke is replayed with CLEAR.
                if (json.brushMode) {
                    bmPaint.setXfermode(null);
                } else {
                    bmPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                // Style 1 replays the midpoint pieces as live drawing does.
                if (json.style != 1) {
                    //直接连线
                    PointF prevPoint1 = new PointF();
                    // Each node's start point is scaled and offset, then joined by a full line to
                    // each of its recorded points, as live drawing does for these styles.
                    for (int b = 0; b < json.strokes.size(); b++) {
                        StrokeHistory.Stroke node = json.strokes.get(b);
                        bmPaint.setColor(node.color);
                        PointF startPoint = node.startPoint;
                        PointF relativePoint = new PointF(startPoint.x * scale + viewOffset.x, startPoint.y * scale + viewOffset.y);
                        for (PointF p : node.points) {
                            canvas.drawLine(relativePoint.x, relativePoint.y, p.x * scale + viewOffset.x, p.y * scale + viewOffset.y, bmPaint);
                        }
                        prevPoint1.set(relativePoint);
                    }
                } else {
                    //只绘制连线中点附近的一段
                    for (int b = 0; b < json.strokes.size(); b++) {
                        StrokeHistory.Stroke node = json.strokes.get(b);
                        bmPaint.setColor(node.color);
                        PointF startPoint = node.startPoint;
                        PointF offsetPoint = new PointF(startPoint.x * scale + viewOffset.x, startPoint.y * scale + viewOffset.y);
                        for (PointF p : node.points) {
                            PointF relativePoint = new PointF(p.x * scale + viewOffset.x, p.y * scale + viewOffset.y);
                            // Uses the same 0.5 and 0.2 midpoint formula as drawStrokeSegments,
                            // applied after scaling so that the export matches the screen.
                            float x = (offsetPoint.x + relativePoint.x) * 0.5f + (offsetPoint.x - relativePoint.x) * 0.20f;
                            float y = (offsetPoint.y + relativePoint.y) * 0.5f + (offsetPoint.y - relativePoint.y) * 0.20f;
                            canvas.drawLine(x, y, (offsetPoint.x + relativePoint.x) * 0.5f, (offsetPoint.y + relativePoint.y) * 0.5f, bmPaint);
                        }
                    }
                }
            }
        }
        //在新位图上先绘制背景色再叠加
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas2 = new Canvas(bitmap2);
        // Eraser strokes left transparent holes in the first bitmap; drawing it over a freshly
        // filled background makes those holes show the background colour.
        canvas2.drawColor(colorConfig.color);
        canvas2.drawBitmap(bitmap, 0, 0, null);
        return bitmap2;
    }

    /**
     * 将触摸点映射为画布坐标（targetPoint）
     */
    public void mapTouchPoint(PointF point) {
        // Inverts only the scale and translation of the activity's matrix; rotation and skew terms
        // are ignored. For example, scale 2 and translation (100, 50) map touch (300, 250) to
        // (100, 100).
        float[] matrix = new float[9];
        ((MainActivity) context).transform.getValues(matrix);
        float scaleX = matrix[Matrix.MSCALE_X];
        float scaleY = matrix[Matrix.MSCALE_Y];
        float tranX = matrix[Matrix.MTRANS_X];
        float tranY = matrix[Matrix.MTRANS_Y];
        targetPoint.x = (point.x - tranX) / scaleX;
        targetPoint.y = (point.y - tranY) / scaleY;
        postInvalidate();
    }

    /*******[事件监控开始]*************************************************************************************************************************************************************************************/
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //抬起时结束绘制
        isDrawing = event.getAction() != MotionEvent.ACTION_UP;
        // ACTION_UP is reported as a click; other actions go to the default View handling.
        return event.getAction() == MotionEvent.ACTION_UP ? super.performClick() : super.onTouchEvent(event);
    }
    //应用画笔、网格和橡皮擦设置
    public void applySettings(BrushSettings brush, GridSettings settings1, RubberSettings settings2) {
        if (brush != null) {
            float val = brush.distance;
            // The shorter side sets the scale of the connection distance.
            float min = Math.min(viewWidth, viewHeight);
            // Cubic in the slider, with a floor of 1 pixel. For example, min side 1080 and
            // distance 50 give 540 × 0.135 = 72.9 px. Before layout, min is 0, so the result is
            // 1.
            threshold = Math.max(min * 0.5f * (0.01f + val * val * val * 0.000001f), 1);
            // Cubic as well. For example, softness 100 gives probability 1 at 60 Hz and 0.5 at 120
            // Hz.
            density = brush.softness * brush.softness * brush.softness * 0.000001f * refreshFactor;
            // Kept for style and size, which startStroke and drawStrokeSegments read.
            this.brushConfig = brush;
        }
        // 2.设置背景色
        if (settings1 != null) {
            this.colorConfig = settings1;
            this.setBackgroundColor(settings1.color);
            // Before layout the height is 0 and no redraw is requested.
            if (this.getHeight() > 0) {//已完成布局
                postInvalidate();
            }
        }
        // 3.橡皮擦设置
        if (settings2 != null) {
            this.eraserConfig = settings2;
        }
    }
    /**
     * Begins a stroke and must run before drawing: it points bitmap at a fresh copy of the current
     * layer and starts both points at the touch, so the first segment has zero length.
     */
    public void startStroke(PointF touchPoint) {
        //1.保存页面
        savePage();
        //2.重新获取最终图层
        bitmap = ((MainActivity)context).getCachedBitmap(Integer.toString(nextId));
        //3.映射触摸点
        mapTouchPoint(touchPoint);
        // targetPoint was just set by mapTouchPoint, so all three points coincide.
        currentPoint.set(targetPoint);
        previousPoint.set(targetPoint);
        //4.颜色动画（起止颜色相同）
        int currentColor = this.brushConfig.startColor;
        // Animating from startColor to the same colour keeps strokeColor constant for the 6-second
        // run.
        ValueAnimator colorAnim = ValueAnimator.ofInt(currentColor, currentColor);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The cast holds because ofInt produces Integer values.
                strokeColor = (Integer) animator.getAnimatedValue();
            }
        });
        colorAnim.setDuration(6000).start();
        //5.初始化本次笔划记录
        strokeRecorder.strokes.clear();
        // Copies the current settings into the record so that exportBitmap can replay the stroke
        // the same way.
        strokeRecorder.pageId = nextId;
        strokeRecorder.mirrored = colorConfig.mirrored;
        strokeRecorder.style = brushConfig.style;
        // Width comes from whichever tool is active when the stroke starts.
        strokeRecorder.strokeWidth = brushMode ? brushConfig.size : eraserConfig.width;
        strokeRecorder.brushMode = brushMode;
        postInvalidate();
    }
    /**
     * 橡皮擦模式下图层被全部擦除时弹出提示信息
     */
    public void touchUp() {
        // Compares against a new transparent bitmap of the same size, so sameAs is true only when
        // every pixel is transparent.
        if (!brushMode) {
            Bitmap emptyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            if (bitmap.sameAs(emptyBitmap)) {
                Toast.makeText(getContext(), R.string.all_erased, Toast.LENGTH_LONG).show();
            }
        }
        postInvalidate();
    }
    /**
     * 画布重绘机制
     */
    @Override
    public void onDraw(Canvas canvas) {
        MainActivity activity = (MainActivity) this.context;
        HistoryEntry layerStack = activity.layerStack;

        // 触摸模式为1时绘制笔触
        if (activity.touchMode == MainActivity.MODE_DRAG) {
            // Stroke painting happens inside onDraw, so each postInvalidate both advances the
            // stroke and repaints.
            drawStroke();
        }
        //按图层顺序绘制可见图层
        canvas.save();
        // Drawing between save and restore keeps the transform from affecting later drawing on
        // this canvas.
        canvas.setMatrix(activity.transform);
        for (int i = 0; i < layerStack.layers.size(); i++) {
            int cacheId = layerStack.layers.get(i).bitmapKey;
            boolean visible = layerStack.layers.get(i).visible;
            // Layers without a cached bitmap (key -1) and hidden layers are skipped.
            if (cacheId != -1 && visible){
                // Layers are drawn in list order, so later layers cover earlier ones.
                canvas.drawBitmap(activity.getCachedBitmap(Integer.toString(cacheId)), 0, 0, paint);
            }
        }
        canvas.restore();
    }

}
