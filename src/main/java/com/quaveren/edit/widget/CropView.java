/*
 * Shows a bitmap under a centred crop frame whose aspect ratio comes from the Ratio enum, and
 * rotates the bitmap by an angle supplied through the seek-bar angle listener. setRatio does all
 * the geometry: it rebuilds the matrix (fit scale, centring translation, rotation about the view
 * centre, then a zoom from getChangeRadius) and recomputes the frame corners and the line arrays
 * that onDraw paints. It runs from setImageBitmap, from onLayout once the view size is known, and
 * from onAngleChange. It does nothing until both a bitmap and a non-zero view height exist.
 * Callers read the transform back through getMatrix and the scaled bitmap size through
 * getCropWidth and getCropHeight.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quaveren.edit.R;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.utils.Logger;

public class CropView extends View implements CustomSeekBar.onAngleChangeListener {

    /**
     * Source image drawn through matrix; setRatio exits early while it is null.
     */
    private Bitmap sourceBitmap;
    /**
     * Bitmap-to-view transform; setRatio resets and rebuilds it on every call, and getMatrix hands
     * out this same instance.
     */
    private Matrix matrix = new Matrix();

    /**
     * Cached view size, set only in onLayout when the bounds change; zero before the first layout,
     * which makes setRatio return early.
     */
    private int viewWidth, viewHeight;
    Paint paint;
    RectF rectF;


    /**
     * Fit scale from bitmap pixels to view pixels chosen by setRatio, before rotation and the
     * sx/sy zoom.
     */
    private float totalRatio;
    /**
     * Offsets that centre the scaled bitmap in the view.
     */
    private float totalTranslateX, totalTranslateY;

    Ratio ratio = Ratio.RATIO_FREE;
    /**
     * Crop frame size in view pixels as chosen by the ratio branch; tmpX and tmpY are its
     * horizontal and vertical insets from the view edges.
     */
    float rectWidth, rectHeight;
    float tmpX, tmpY;
    /**
     * Zoom factors from getChangeRadius, starting at 1; setRatio applies sy for negative angles
     * and sx otherwise.
     */
    float sx=1;
    float sy=1;
    /**
     * Rotation in degrees, as Matrix.postRotate expects, applied about the view centre; set only
     * by onAngleChange.
     */
    private float angle;

    /**
     * Crop frame corners in view coordinates; their y values sit 2 * pxSize inside the frame's
     * vertical insets.
     */
    Point pTopLeft = new Point();
    Point pTopRight = new Point();
    Point pBottomLeft = new Point();
    Point pBottomRight = new Point();

    Point pBitmapTopLeft = new Point();
    /**
     * This and pBitmapBottomRight hold the bitmap's right-hand corners, first in bitmap
     * coordinates offset by 2 * pxSize, then overwritten by setRatio with their positions after
     * the matrix maps them into the view.
     */
    Point pBitmapTopRight = new Point();
    Point pBitmapBottomLeft = new Point();
    Point pBitmapBottomRight = new Point();

    /**
     * Bitmap size after the fit scale only, exposed truncated by getCropWidth and getCropHeight.
     */
    private float currentBitmapWidth;
    private float currentBitmapHeight;


    /**
     * Endpoint quadruples (x0, y0, x1, y1) for Canvas.drawLines: the frame outline plus the
     * rule-of-thirds lines.
     */
    float[] frameLines;
    float pxSize = TrackConfig.PX_SIZE;
    /**
     * Half-length of the middle handle segments and full length of the corner handle segments.
     */
    float shortLineLength = 20 * pxSize;
    /**
     * Thicker handle segments drawn over the frame, in the same quadruple layout.
     */
    float[] shortLines;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only allocates drawing objects; no geometry exists until a bitmap is set and the view has
     * been laid out.
     */
    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        matrix = new Matrix();
        paint = new Paint();
        rectF = new RectF();
    }


    /**
     * 设置原图，并按当前比例重新计算裁切框
     *
     * @param bitmap 原图
     */
    public void setImageBitmap(Bitmap bitmap) {
        // The bitmap must be non-null because its size is read at once. Before layout, setRatio
        // returns early and the frame is built later from onLayout with the stored ratio.
        this.sourceBitmap = bitmap;

        pBitmapTopRight.x = (int) (sourceBitmap.getWidth() + pxSize * 2);
        pBitmapTopRight.y = (int) (0 + pxSize * 2);

        pBitmapBottomRight.x = (int) (sourceBitmap.getWidth() + pxSize * 2);
        pBitmapBottomRight.y = (int) (sourceBitmap.getHeight() + pxSize * 2);

        Logger.e("cf --- 0 p1.x="+pBitmapTopRight.x+" p1.y="+pBitmapTopRight.y+" p2.x="+pBitmapBottomRight.x+" p2.y="+pBitmapBottomRight.y);

        setRatio(ratio);
        invalidate();
    }

    /**
     * @param ratio 比例
     */
    public void setRatio(Ratio ratio) {
        // Both a bitmap and a measured height are needed, since the ratio branches divide by
        // viewHeight and by the bitmap height.
        if (sourceBitmap == null ||viewHeight==0 ) {
            Logger.e(" cropview is not init,sourceBitmap is null");
            return;
        }
        // Every call builds the transform from scratch; without the reset each angle change would
        // stack another scale, translation and rotation on the previous ones.
        matrix.reset();

        this.ratio = ratio;

        // Restored to bitmap coordinates because the previous call replaced them with mapped view
        // coordinates; mapping those again would transform them twice.
        pBitmapTopRight.x = (int) (sourceBitmap.getWidth() + pxSize * 2);
        pBitmapTopRight.y = (int) (0 + pxSize * 2);

        pBitmapBottomRight.x = (int) (sourceBitmap.getWidth() + pxSize * 2);
        pBitmapBottomRight.y = (int) (sourceBitmap.getHeight() + pxSize * 2);

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        float bitmapScale = 1;

        Logger.e("cf  ratio="+ratio);
        // Each fixed ratio compares the view's aspect with the target: if the view is wider, the
        // frame height fills the view minus a margin and the width follows the ratio, otherwise
        // the width fills. The bitmap is then scaled so its matching side equals the frame side.
        // Example for RATIO_11 in a 1080x1920 view with pxSize 2: 0.5625 is not above 1, so both
        // frame sides are 1072 and a 2000x1000 bitmap gets scale 1072 / 2000 = 0.536.
        switch (ratio) {
            case RATIO_34:
                //根据宽高，判断放大缩小裁切的参考边
                if ((float) sourceBitmap.getWidth() / sourceBitmap.getHeight() < 3.0f / 4) {
                    if ((float) viewWidth / viewHeight > 3.0f / 4) {
                        // The margin casts pxSize to int before multiplying, so a pxSize of 2.5
                        // gives 8 pixels, not 10.
                        rectHeight = viewHeight - (int) pxSize * 4;
                        rectWidth = 3f * rectHeight / 4f;
                        bitmapScale = rectHeight * 1f / sourceBitmap.getHeight();
                    } else {
                        rectWidth = viewWidth - (int) pxSize * 4;
                        rectHeight = 4f * rectWidth / 3f;
                        bitmapScale = rectWidth * 1f / sourceBitmap.getWidth();
                    }

                } else {
                    if ((float) viewWidth / viewHeight > 3.0f / 4) {
                        rectHeight = viewHeight - (int) pxSize * 4;
                        rectWidth = 3f * rectHeight / 4f;
                        bitmapScale = rectHeight * 1f / sourceBitmap.getHeight();
                    } else {
                        rectWidth = viewWidth - (int) pxSize * 4;
                        rectHeight = 4f * rectWidth / 3f;
                        bitmapScale = rectWidth * 1f / sourceBitmap.getWidth();
                    }
                }

                break;
            case RATIO_43:
                //根据宽高，判断放大缩小裁切的参考边
                if ((float) sourceBitmap.getWidth() / sourceBitmap.getHeight() > 4.0f / 3) {
                    if ((float) viewWidth / viewHeight > 4.0f / 3) {
                        rectHeight = viewHeight - (int) pxSize * 4;
                        rectWidth = 4f * rectHeight / 3f;
                        bitmapScale = rectHeight * 1f / sourceBitmap.getHeight();
                    } else {
                        rectWidth = viewWidth - (int) pxSize * 4;
                        rectHeight = 3f * rectWidth / 4f;

                        bitmapScale = rectWidth * 1f / sourceBitmap.getWidth();
                    }

                } else {
                    if ((float) viewWidth / viewHeight > 4.0f / 3) {
                        rectHeight = viewHeight - (int) pxSize * 4;
                        rectWidth = 4f * rectHeight / 3f;
                        bitmapScale = rectHeight * 1f / sourceBitmap.getHeight();
                    } else {
                        rectWidth = viewWidth - (int) pxSize * 4;
                        rectHeight = 3f * rectWidth / 4f;
                        bitmapScale = rectWidth * 1f / sourceBitmap.getWidth();
                    }
                }

                break;

            case RATIO_11:
                //根据宽高，判断放大缩小裁切的参考边
                if ((float) sourceBitmap.getWidth() / sourceBitmap.getHeight() > 1) {
                    if ((float) viewWidth / viewHeight > 1) {
                        rectHeight = viewHeight - (int) pxSize * 4;
                        rectWidth = 1f * rectHeight / 1f;
                        bitmapScale = rectHeight * 1f / sourceBitmap.getHeight();
                    } else {
                        rectWidth = viewWidth - (int) pxSize * 4;
                        rectHeight = 1f * rectWidth / 1f;

                        bitmapScale = rectWidth * 1f / sourceBitmap.getWidth();
                    }

                } else {
                    if ((float) viewWidth / viewHeight > 1) {
                        rectHeight = viewHeight - (int) pxSize * 4;
                        rectWidth = 1f * rectHeight / 1f;
                        bitmapScale = rectHeight * 1f / sourceBitmap.getHeight();
                    } else {
                        rectWidth = viewWidth - (int) pxSize * 4;
                        rectHeight = 1f * rectWidth / 1f;
                        bitmapScale = rectWidth * 1f / sourceBitmap.getWidth();
                    }
                }

                break;

            case RATIO_169:
                //根据宽高，判断放大缩小裁切的参考边
                if ((float) sourceBitmap.getWidth() / sourceBitmap.getHeight() > 16f / 9) {
                    if ((float) viewWidth / viewHeight > 16f / 9) {
                        rectHeight = viewHeight - (int) pxSize * 4;
                        rectWidth = 16f * rectHeight / 9f;
                        bitmapScale = rectHeight * 1f / sourceBitmap.getHeight();
                    } else {
                        rectWidth = viewWidth - (int) pxSize * 4;
                        rectHeight = 9f * rectWidth / 16f;

                        bitmapScale = rectWidth * 1f / sourceBitmap.getWidth();
                    }

                } else {
                    if ((float) viewWidth / viewHeight > 16f / 9) {
                        rectHeight = viewHeight - (int) pxSize * 4;
                        rectWidth = 16f * rectHeight / 9f;
                        bitmapScale = rectHeight * 1f / sourceBitmap.getHeight();
                    } else {
                        rectWidth = viewWidth - (int) pxSize * 4;
                        rectHeight = 9f * rectWidth / 16f;
                        bitmapScale = rectWidth * 1f / sourceBitmap.getWidth();
                    }
                }

                break;

            case RATIO_916:
                //根据宽高，判断放大缩小裁切的参考边
                if ((float) sourceBitmap.getWidth() / sourceBitmap.getHeight() > 9f / 16) {
                    if ((float) viewWidth / viewHeight > 9f / 16) {
                        rectHeight = viewHeight - (int) pxSize * 4;
                        rectWidth = 9f * rectHeight / 16f;
                        bitmapScale = rectHeight * 1f / sourceBitmap.getHeight();
                    } else {
                        rectWidth = viewWidth - (int) pxSize * 4;
                        rectHeight = 16f * rectWidth / 9f;

                        bitmapScale = rectWidth * 1f / sourceBitmap.getWidth();
                    }

                } else {
                    if ((float) viewWidth / viewHeight > 9f / 16) {
                        rectWidth = viewWidth - (int) pxSize * 4;
                        rectHeight = 16f * rectWidth / 9f;
                        bitmapScale = rectWidth * 1f / sourceBitmap.getWidth();
                    } else {
                        rectHeight = viewHeight - (int) pxSize * 4;
                        rectWidth = 9f * rectHeight / 16f;
                        bitmapScale = rectHeight * 1f / sourceBitmap.getHeight();
                    }
                }

                break;

            case RATIO_FREE:

                float bitRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
                Logger.e("cf  bitRatio="+bitRatio);
                float bitmapRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();

                // Free mode lets the bitmap's aspect shape the frame: a bitmap narrower than the
                // view fits by height, otherwise by width. Example: a 4000x3000 bitmap (1.333) in
                // a 1080x1920 view (0.5625) takes the width branch; with pxSize 2, rectWidth is
                // 1072, rectHeight 1080 / 1.333 = 810 and bitmapScale 1072 / 4000 = 0.268.
                if (bitmapRatio < ((float) viewWidth * 1.0f / viewHeight)) {
                    //图片高跟着控件高短
                    rectHeight = viewHeight - (int) pxSize * 4;
                    rectWidth = viewHeight * bitRatio;


                    bitmapScale = rectHeight * 1.0f / (float) sourceBitmap.getHeight();
                    Logger.e("cf 2 bitmapScale="+bitmapScale);
                    break;

                } else {
                    //图片宽跟着控件宽短
                    rectWidth = viewWidth - (int) pxSize * 4;
                    rectHeight = (float) viewWidth / bitRatio;
                    bitmapScale = rectWidth * 1.0f / (float) sourceBitmap.getWidth();

                    Logger.e("cf 2 bitmapScale="+bitmapScale);
                    break;
                }


        }
        totalRatio = bitmapScale;
        //缩放
        totalTranslateY = (float) (viewHeight - height * bitmapScale) / 2;
        // Centres the scaled bitmap: the 2000x1000 bitmap at 0.536 in a 1080x1920 view gives Y =
        // (1920 - 536) / 2 = 692 and X = (1080 - 1072) / 2 = 4.
        totalTranslateX = (float) (viewWidth - width * bitmapScale) / 2;
        // Post-concatenation applies these in call order: scale first, so the translation stays in
        // view pixels, then rotation about the view centre, whose halves come from integer
        // division.
        matrix.postScale(bitmapScale, bitmapScale);
        //移动到中间
        matrix.postTranslate(totalTranslateX,totalTranslateY);
        matrix.postRotate(angle,viewWidth/2,viewHeight/2);

        Logger.e("cf --- 1 p1.x="+pBitmapTopRight.x+" p1.y="+pBitmapTopRight.y+" p2.x="+pBitmapBottomRight.x+" p2.y="+pBitmapBottomRight.y+" totalRatio="+totalRatio);

        // Pushes the two right-hand corners through scale, translation and rotation, but not the
        // zoom added below, to get their on-screen positions for getChangeRadius; results are
        // truncated to whole pixels.
        float src[] = new float[]{pBitmapTopRight.x,pBitmapTopRight.y,pBitmapBottomRight.x,pBitmapBottomRight.y};
        float dst[] = new float[4];
        matrix.mapPoints(dst,src);
        pBitmapTopRight.x = (int)dst[0];
        pBitmapTopRight.y = (int)dst[1];
        pBitmapBottomRight.x = (int)dst[2];
        pBitmapBottomRight.y = (int)dst[3];

        Logger.e("cf --- 2 p1.x="+pBitmapTopRight.x+" p1.y="+pBitmapTopRight.y+" p2.x="+pBitmapBottomRight.x+" p2.y="+pBitmapBottomRight.y);

        // Uses the fit scale only, so rotation and zoom do not change the reported size; 2000x1000
        // at 0.536 reports 1072x536.
        currentBitmapWidth = width * totalRatio;
        currentBitmapHeight = height * totalRatio;
        // Half of the space left beside the frame, so the frame is centred in the view.
        tmpX = (viewWidth - rectWidth) / 2;
        tmpY = (viewHeight - rectHeight) / 2;


        // x corners sit on the insets while y corners move 2 * pxSize further in, making the drawn
        // frame 4 * pxSize shorter than rectHeight.
        pTopLeft.x = (int) tmpX;
        pTopLeft.y = (int) (tmpY + pxSize * 2);

        pTopRight.x = (int) (viewWidth - tmpX);
        pTopRight.y = (int) (tmpY+ pxSize * 2);

        pBottomRight.x = (int) (viewWidth - tmpX);
        pBottomRight.y = (int) (viewHeight - tmpY - pxSize * 2);

        pBottomLeft.x = (int) tmpX;
        pBottomLeft.y = (int) (viewHeight - tmpY - pxSize * 2);

        // Pivot for the zoom factors, truncated to whole pixels.
        Point centerPoint = new Point();
        centerPoint.x = getWidth()/2;
        centerPoint.y = getHeight()/2;


        // Sets sx and sy from where the rotated bitmap's bottom-right corner landed relative to
        // the frame's bottom-right corner; it must follow the mapping above and precede the zoom
        // below that reads them.
        getChangeRadius(pBitmapTopRight,pBitmapBottomRight,centerPoint,pBottomRight);


       // The zoom is appended after the rotation, so it scales the already rotated image about the
       // view centre; the sign of the angle picks the factor.
       if(angle<0){
           matrix.postScale(sy,sy,getWidth()/2,getHeight()/2);
       }else{
           matrix.postScale(sx,sx,getWidth()/2,getHeight()/2);
       }


        // Eight segments: top edge, two horizontal third lines measured down from the top, bottom
        // edge, left edge, two vertical third lines, right edge.
        frameLines = new float[]{
                // 矩形框...
                pTopLeft.x, pTopLeft.y, pTopRight.x, pTopRight.y,
                pTopLeft.x, pTopLeft.y + rectHeight / 3.0f, pTopRight.x, pTopRight.y + rectHeight / 3.0f,
                pTopLeft.x, pTopLeft.y + rectHeight * 2.0f / 3, pTopRight.x, pTopRight.y + rectHeight * 2.0f / 3,

                pBottomLeft.x, pBottomLeft.y, pBottomRight.x, pBottomRight.y,


                pBottomLeft.x, pBottomLeft.y, pTopLeft.x, pTopLeft.y,
                pBottomLeft.x + rectWidth / 3.0f, pBottomLeft.y, pTopLeft.x + rectWidth / 3.0f, pTopLeft.y,
                pBottomLeft.x + rectWidth * 2.0f / 3, pBottomLeft.y, pTopLeft.x + rectWidth * 2.0f / 3, pTopLeft.y,
                pBottomRight.x, pBottomLeft.y, pTopRight.x, pTopLeft.y
        };

        // Twelve handle segments: three along the top and three along the bottom (left corner,
        // centre, right corner), then three down each side (top corner, middle, bottom corner).
        // Corner pieces start 2 * pxSize outside the frame so the thick strokes meet at the
        // corners; centre pieces span shortLineLength each way from the midpoint.
        shortLines = new float[]{
                //横
                pTopLeft.x - pxSize * 2, pTopLeft.y, pTopLeft.x + shortLineLength, pTopLeft.y,
                pTopLeft.x + rectWidth / 2.0f - shortLineLength, pTopLeft.y, pTopLeft.x + rectWidth / 2.0f + shortLineLength, pTopLeft.y,
                pTopLeft.x + rectWidth - shortLineLength, pTopLeft.y, pTopLeft.x + rectWidth + pxSize * 2, pTopLeft.y,


                pTopLeft.x - pxSize * 2, pBottomLeft.y, pTopLeft.x + shortLineLength, pBottomLeft.y,
                pTopLeft.x + rectWidth / 2.0f - shortLineLength, pBottomLeft.y, pTopLeft.x + rectWidth / 2.0f + shortLineLength, pBottomLeft.y,
                pTopLeft.x + rectWidth - shortLineLength, pBottomLeft.y, pTopLeft.x + rectWidth + pxSize * 2, pBottomLeft.y,

                //竖
                pTopLeft.x, pTopLeft.y - pxSize * 2, pTopLeft.x, pTopLeft.y + shortLineLength,
                pTopLeft.x, pTopLeft.y + rectHeight / 2.0f - shortLineLength, pTopLeft.x, pTopLeft.y + rectHeight / 2.0f + shortLineLength,
                pBottomLeft.x, pBottomLeft.y - shortLineLength, pBottomLeft.x, pBottomLeft.y + pxSize * 2,


                pTopRight.x, pTopLeft.y - pxSize * 2, pTopRight.x, pTopLeft.y + shortLineLength,
                pTopRight.x, pTopLeft.y + rectHeight / 2.0f - shortLineLength, pTopRight.x, pTopLeft.y + rectHeight / 2.0f + shortLineLength,
                pBottomRight.x, pBottomRight.y - shortLineLength, pBottomRight.x, pBottomRight.y + pxSize * 2
        };

        invalidate();


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // Geometry depends on the view size, so it is rebuilt only when the bounds change, keeping
        // the current ratio.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            setRatio(ratio);
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Frame arrays are drawn only with a bitmap, since setRatio fills them only once a bitmap
        // and a laid-out size exist.
        if (sourceBitmap != null) {

            //绘制底图
            canvas.drawBitmap(sourceBitmap, matrix, null);

            // A fresh white Paint per draw; the outline uses a stroke of pxSize.
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.white));
            paint.setStrokeWidth(pxSize);

            //绘制外框
            canvas.drawLines(frameLines, paint);

            // Handles use five times the outline stroke so they stand out as thick marks over the
            // thin frame.
            paint.setStrokeWidth(pxSize * 5);
            //绘制裁切框
            canvas.drawLines(shortLines, paint);

        }

        // 裁切框路径（未绘制）
        Path path1 = new Path();
        path1.moveTo(pTopLeft.x, pTopLeft.y);
        path1.lineTo(pTopRight.x, pTopRight.y);
        path1.lineTo(pBottomRight.x, pBottomRight.y);
        path1.lineTo(pBottomLeft.x, pBottomLeft.y);
        path1.close();

        invalidate();

    }



    //通过结束点坐标计算任意方向的改变的缩放比例
    private void getChangeRadius(Point pBitmapTopRight,Point pBitmapBottomRight, Point pCircleCenter, Point pFingerEnd){

        //x相等，垂直状态
        if(pBitmapTopRight.x-pBitmapBottomRight.x==0){
            // With both mapped corners on one x the right edge is vertical; sx and sy keep what
            // the previous call left, 1 if none.
            Logger.e("cf crosspoint 垂直状态");
            return;
        }

        // k is the slope of the line from the view centre to the rotated bitmap's bottom-right
        // corner, in screen coordinates with y growing downward.
        float k = (float)(pCircleCenter.y-pBitmapBottomRight.y)*1.0f/(float)(pCircleCenter.x-pBitmapBottomRight.x);

        Logger.e("cf crosspoint  (pCircleCenter.y-pBitmapBottomRight.y)="+(pCircleCenter.y-pBitmapBottomRight.y)+" (pCircleCenter.x-pBitmapBottomRight.x)="+(pCircleCenter.x-pBitmapBottomRight.x));

        Point othPoint = new Point();
        othPoint.x = pFingerEnd.x;
        // othPoint shares the frame corner's x; its y steps (x - centre x) / k from the centre's
        // y.
        othPoint.y=(int)((float)(pFingerEnd.x-pCircleCenter.x)*1.0f/k+pCircleCenter.y);


       // sx is the frame corner's horizontal distance from the centre over the rotated corner's;
       // sy is othPoint's vertical distance over the rotated corner's. Values below 1 mean the
       // rotated corner lies further out than the comparison point.
       sx = (float)(pFingerEnd.x-pCircleCenter.x)*1.0f/(float)(pBitmapBottomRight.x-pCircleCenter.x);
       sy = (float)(othPoint.y-pCircleCenter.y)*1.0f/(float)(pBitmapBottomRight.y-pCircleCenter.y);

       Logger.e("cf crosspoint  othPoint.x="+othPoint.x+" othPoint.y="+othPoint.y+" k="+k +" sx="+sx+" sy="+sy );

    }


    //分别对应比例常数
    public static enum Ratio {
        /**
         * Each value is frame width over height, 0 for free mode; setRatio switches on the
         * constant itself and does not read this number.
         */
        RATIO_FREE(0f), RATIO_916(9f / 16f), RATIO_34(3f / 4f), RATIO_11(1f), RATIO_43(4f / 3f), RATIO_169(16f / 9f);
        private float ratio;

        private Ratio(float ratio) {
            this.ratio = ratio;
        }

        public float getRatio() {
            return ratio;
        }
    }

    //获取矩阵
    @Override
    public Matrix getMatrix(){

        // Overrides View.getMatrix and returns the live drawing matrix rather than a copy, so a
        // caller's edits show in the next draw until setRatio resets it.
        return matrix;
    }
    /**
     * Width after the fit scale, truncated; 0 until setRatio has completed once.
     */
    public int getCropWidth(){
        return (int)currentBitmapWidth;
    }

    public int getCropHeight(){
        return (int)currentBitmapHeight;
    }

    /**
     * No work at the start or end of a drag; each angle update is handled in onAngleChange.
     */
    @Override
    public void onAngleChangeStart() {

    }

    @Override
    public void onAngleChange(float angle) {
        // Rebuilds everything through setRatio, which starts from a reset matrix, so the angle is
        // absolute rather than added to the previous one; nothing changes until a bitmap is set
        // and the view is laid out.
        this.angle = angle;
        setRatio(ratio);
        invalidate();
    }

    @Override
    public void onAngleChangeEnd() {

    }
}
