/*
 * Draws and edits the audio lane of a multitrack timeline inside a TrackGroupView, one row per
 * audio track group. setAudioGroup rebuilds one TrackBean per audio track, placing it in pixels
 * from its display time and duration. onDraw paints each bean's background, its waveform and a
 * label, plus trim handles for the selected bean. A touch-down on a handle starts a trim, move
 * events are checked by canBeMove, and the up event commits the new edge and reports it to
 * TrackActionManager. mDurationMap keeps each track's end time, which sizes the lane. Waveform
 * paths are built on a worker thread in onAudioThumbChanged and shared with onDraw by locking each
 * ThumbData.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.quaveren.edit.R;
import com.quaveren.edit.data.TrackBean;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.Utils;
import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐
 */
public class MusicTrackInstance implements TrackGroupView.TrackView {

    /**
     * init scales all three bitmaps to the track height; the handle bitmaps' width also sets the
     * width of each bean's handle hit rectangles.
     */
    Bitmap mDefaultBitmap;
    Bitmap mLeftSeekBitmap;
    Bitmap mRightSeekBitmap;

    Context context;

    private TrackGroupView parentView;

    private float pxSize;         //1dp 对应的px
    /**
     * Largest value in mDurationMap, recomputed in updateSelfMaxDuration and reset to zero by
     * setAudioGroup.
     */
    public double mSelfMaxDuration;  //本身轨道上最大的时间
    /**
     * updateSelfMaxDuration only grows this; updateMaxDuration with force can set it to any
     * positive-duration width, and while it is zero or below onDraw draws nothing.
     */
    public int mMaxDurationWidth;  //轨道最大的长度
    private float mDefaultTextSize;
    private int mTrackHeight; // 轨道高
    /**
     * Set on ACTION_DOWN and read later by isClicked, so isClicked only means something after a
     * down event.
     */
    private float clickX;     //点击的坐标
    private float clickY;     //点击的坐标
    private List<TrackBean> trackBeanList;

    /**
     * Kept across a rebuild: addAudioTrack swaps in the new bean with the same id.
     */
    private TrackBean mSelectedTrack = null;
    /**
     * Position of mSelectedTrack in trackBeanList; the touch handlers write trim results back
     * through this index, so it must stay in step with mSelectedTrack.
     */
    private int mSelectedTrackIndex = 0;
    private Paint pText = null;
    /**
     * x of the dragged handle edge, which is the finger x plus difX; onDraw uses it for the moving
     * edge while touchPoint is 1 or 2.
     */
    public float eventX;
    public float eventY;
    /**
     * True from a touch-down on a handle until the following ACTION_UP; move and up handling only
     * run while it is set.
     */
    public boolean isSelectMoving;
    /**
     * Track id to end time measured from the lane origin; adding an id again overwrites its entry.
     */
    HashMap<String, Double> mDurationMap = new HashMap<>();
    private Paint mWavePaint;
    /**
     * Track id to waveform data; filled by onAudioThumbChanged and not cleared by setAudioGroup.
     */
    private Map<String, ThumbData> mWavePaths  = new HashMap<>();

    public MusicTrackInstance(TrackGroupView view) {
        init(view);
    }

    /**
     * Scales each bitmap by mTrackHeight over its own height; for example, a 60px-tall icon on a
     * 120px track gets a factor of 2.
     */
    @Override
    public void init(TrackGroupView view) {
        this.parentView = view;
        this.context = view.getContext();
        // One dp in pixels; used as the unit for the 2dp borders, corner radii and label offsets
        // in onDraw.
        pxSize = ScreenUtil.INSTANCE.dp2px(1);
        mDefaultTextSize = ScreenUtil.INSTANCE.dp2px(13);

        mTrackHeight = TrackConfig.TRACK_HEIGHT;
        trackBeanList = new ArrayList<>();

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default_pic);
        mDefaultBitmap = Utils.scaleBitmap(bitmap, mTrackHeight * 1.0f / bitmap.getHeight());

        Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tiaojiekuang_zuo);
        mLeftSeekBitmap = Utils.scaleBitmap(bitmap1, mTrackHeight * 1.0f / bitmap1.getHeight());


        Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tiaojiekuang_you);
        mRightSeekBitmap = Utils.scaleBitmap(bitmap2, mTrackHeight * 1.0f / bitmap2.getHeight());

        pText = new Paint();
        pText.setColor(context.getResources().getColor(R.color.text_white));
        pText.setTextSize(mDefaultTextSize);

        mWavePaint = new Paint();
        mWavePaint.setColor(context.getResources().getColor(R.color.bg_item_track_blue));
    }


    /**
     * Paints each bean's background, clipped waveform and label, then the overlay for the selected
     * bean, drawn according to its touchPoint.
     */
    @Override
    public void onDraw(Canvas canvas) {
        //防止数据没初始化好就render
        if (canvas == null || mMaxDurationWidth <= 0) {
            return;
        }
        // Translucent white fill shared by every bean's background.
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#33FFFFFF"));
        for (int i = 0; i < trackBeanList.size(); i++) {
            TrackBean trackBean = trackBeanList.get(i);

            // Background spans the bean's x range and is inset 2dp from the top and bottom of its
            // row, leaving room for the selection borders.
            RectF rectFBg = new RectF(
                    trackBean.mStartX,
                    trackBean.mStartY + pxSize * 2,
                    trackBean.mEndX,
                    trackBean.mStartY + mTrackHeight - pxSize * 2
            );
            canvas.drawRoundRect(rectFBg, pxSize * 2, pxSize * 2, paint);


            //是否生成了波形
            ThumbData thumbData = mWavePaths.get(trackBean.id);
            // The waveform appears only after onAudioThumbChanged has created data for this track
            // id.
            if (thumbData != null) {
                canvas.save();
                // Clipping limits the waveform to the bean's current, possibly trimmed, span.
                canvas.clipRect(rectFBg);
                //绘制波形
                Matrix matrix = new Matrix();
                // x scale is the pixel width of the whole source duration divided by the sample
                // count; for example, 1000px over 2000 samples gives 0.5px per sample. y maps the
                // 300-unit path height onto the background height.
                float scale = (float) TrackUtil.getInstance().getDurationWidth(trackBean.origDuration) / thumbData.length;
                matrix.preScale(scale, rectFBg.height() / 300f);
                // The origin is the screen-half offset plus the width of the audio item's start
                // time, and the clip shows only the part that falls inside the bean.
                matrix.postTranslate(
                        TrackConfig.SCREEN_WIDTH_HALF + TrackUtil.getInstance().getDurationWidth(trackBean.audioItem.getStartTime()),
                        rectFBg.top);
                Path tmp = new Path();
                // Same lock the worker thread takes, so the paths list is not extended while it is
                // being iterated.
                synchronized (thumbData) {
                for (int j = 0; j < thumbData.paths.size(); j++) {
                    // Each stored path covers x 0 to 500 on its own, so every later path is
                    // shifted by 500 samples in screen pixels; with scale 0.5 that is 250px per
                    // path.
                    if (j > 0) {
                        //水平位移500个采样的宽度
                        matrix.postTranslate(500*scale, 0);
                    }
                    // Transforming into tmp leaves the stored path in its unscaled coordinates for
                    // later frames.
                    thumbData.paths.get(j).transform(matrix, tmp);
                    canvas.drawPath(tmp, mWavePaint);
                }
                }
                canvas.restore();

            }



            //音乐标签
            canvas.drawText("音乐", trackBean.mStartX + pxSize * 8,
                    trackBean.mStartY + pxSize * 12 + mDefaultTextSize / 2, pText);
        }
        // touchPoint 0 draws handles and white 2dp borders at the stored bounds; 1 moves the left
        // edge to eventX and 2 moves the right edge to eventX, each shading the part being trimmed
        // away.
        if (mSelectedTrack != null) {
            Paint tPaint = new Paint();
            // The paint starts dark for the trimmed-away shading and is switched to white for the
            // borders; the handle bitmaps are drawn with the same paint.
            tPaint.setColor(context.getResources().getColor(R.color.bg_track_blake));
            Matrix leftSeekBmMatrix = new Matrix();
            Matrix rightSeekBmMatrix = new Matrix();
            switch (mSelectedTrack.touchPoint) {
                case 0:
                    // Left handle sits just outside the start, its right edge at mStartX, matching
                    // mLeftRect.
                    leftSeekBmMatrix.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, leftSeekBmMatrix, tPaint);

                    //上下框
                    RectF rectFTop0 = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + pxSize * 2);
                    RectF rectFBottom0 = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY + mTrackHeight - pxSize * 2, mSelectedTrack.mEndX, mSelectedTrack.mStartY + mTrackHeight);
                    tPaint.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(rectFTop0, tPaint);
                    canvas.drawRect(rectFBottom0, tPaint);

                    rightSeekBmMatrix.postTranslate(mSelectedTrack.mEndX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, rightSeekBmMatrix, tPaint);
                    break;
                case 1:
                    //裁剪掉的区域
                    canvas.drawRect(new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY,
                            eventX, mSelectedTrack.mStartY + mTrackHeight), tPaint);

                    leftSeekBmMatrix.postTranslate(eventX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, leftSeekBmMatrix, tPaint);

                    //上下框
                    RectF rectFTop = new RectF(eventX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + pxSize * 2);
                    RectF rectFBottom = new RectF(eventX, mSelectedTrack.mStartY + mTrackHeight - pxSize * 2, mSelectedTrack.mEndX, mSelectedTrack.mStartY + mTrackHeight);
                    tPaint.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(rectFTop, tPaint);
                    canvas.drawRect(rectFBottom, tPaint);

                    rightSeekBmMatrix.postTranslate(mSelectedTrack.mEndX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, rightSeekBmMatrix, tPaint);
                    break;
                case 2:

                    //裁剪掉的区域
                    canvas.drawRect(new RectF(eventX, mSelectedTrack.mStartY,
                            mSelectedTrack.mEndX, mSelectedTrack.mStartY + mTrackHeight), tPaint);


                    leftSeekBmMatrix.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, leftSeekBmMatrix, tPaint);

                    //上下框
                    RectF rectFTop2 = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, eventX, mSelectedTrack.mStartY + pxSize * 2);
                    RectF rectFBottom2 = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY + mTrackHeight - pxSize * 2, eventX, mSelectedTrack.mStartY + mTrackHeight);
                    tPaint.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(rectFTop2, tPaint);
                    canvas.drawRect(rectFBottom2, tPaint);

                    rightSeekBmMatrix.postTranslate(eventX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, rightSeekBmMatrix, tPaint);
                    break;
            }
        }
    }


    /**
     * Handles trim gestures on the selected bean and otherwise forwards the event to the parent; a
     * down on a handle returns true at once without forwarding.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Saved for isClicked, which the parent may call after this down.
                this.clickX = event.getX();
                this.clickY = event.getY();

                if (mSelectedTrack != null) {
                    // difX stores the offset from finger to handle edge so the edge does not jump;
                    // for example, rect right 300 and finger 290 give difX 10 and eventX 300.
                    if (mSelectedTrack.mLeftRect.contains(event.getX(), event.getY())) {
                        mSelectedTrack.difX = mSelectedTrack.mLeftRect.right - event.getX();
                        TrackActionManager.getInstance().onMovingDown();
                        parentView.setCanVerticalScroll(false);

                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        // 1 means left-edge trim and 2 means right-edge trim for onDraw, canBeMove
                        // and the commit on ACTION_UP.
                        mSelectedTrack.touchPoint = 1;
                        isSelectMoving = true;
                        return true;
                    } else if (mSelectedTrack.mRightRect.contains(event.getX(), event.getY())) {
                        mSelectedTrack.difX = mSelectedTrack.mRightRect.left - event.getX();
                        TrackActionManager.getInstance().onMovingDown();
                        parentView.setCanVerticalScroll(false);

                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        mSelectedTrack.touchPoint = 2;
                        isSelectMoving = true;
                        return true;
                    } else {
                        // A down outside both handles resets the overlay to the stored bounds.
                        mSelectedTrack.touchPoint = 0;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // mSelectedTrack is non-null here, because isSelectMoving is only set when a
                // handle was hit on a selected bean.
                if (isSelectMoving) {
                    double durationByLength = 0;
                    // Candidate duration: for a left trim, from the proposed left x to the fixed
                    // end; for a right trim, from the fixed start to the proposed right x.
                    if (mSelectedTrack.touchPoint == 1) {
                        //左边界
                        durationByLength = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - (event.getX() + mSelectedTrack.difX));
                    } else if (mSelectedTrack.touchPoint == 2) {
                        //右边界
                        durationByLength = TrackUtil.getInstance().getDurationByLength(event.getX() + mSelectedTrack.difX - mSelectedTrack.mStartX);
                    }
                    // If the move is rejected, eventX keeps its last accepted value, so the handle
                    // stops at the limit.
                    boolean canBeMove = canBeMove(mSelectedTrackIndex, (int) (event.getX() + mSelectedTrack.difX), mSelectedTrack.touchPoint, durationByLength);
                    if (canBeMove) {
                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        if (mSelectedTrack.touchPoint == 1) {
                            //左边界
                            durationByLength = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                            trackBeanList.get(mSelectedTrackIndex).duration = durationByLength;
                        } else if (mSelectedTrack.touchPoint == 2) {
                            //右边界
                            durationByLength = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                            trackBeanList.get(mSelectedTrackIndex).duration = durationByLength;
                            // A right trim moves the track end, so the lane's end time is updated
                            // live and the lane can widen during the drag.
                            double finalDurationByLength = TrackUtil.getInstance().getDurationByLength(eventX - TrackConfig.SCREEN_WIDTH_HALF);
                            updateSelfMaxDuration(mSelectedTrack.id, finalDurationByLength);
                        }
                    }
                    // Redraws even when the move is rejected, so the overlay stays current.
                    parentView.invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
                // Notified on every up, including ones with no trim.
                TrackActionManager.getInstance().onMovingUp();
                double durationByLength1;
                if (isSelectMoving) {
                    // Saved before the commit so cutTrackOrEffect receives which edge was dragged.
                    int touchPoint = mSelectedTrack.touchPoint;
                    switch (mSelectedTrack.touchPoint) {
                        case 1:
                            // Left commit keeps the end frame fixed: with end 10 and new duration
                            // 6, the start frame becomes 4. The start x is truncated to an int.
                            durationByLength1 = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                            trackBeanList.get(mSelectedTrackIndex).duration = durationByLength1;
                            trackBeanList.get(mSelectedTrackIndex).mStartFrameIndex = (trackBeanList.get(mSelectedTrackIndex).mEndFrameIndex - durationByLength1);
                            trackBeanList.get(mSelectedTrackIndex).mStartX = (int) eventX;
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF();
                            // Both handle rectangles are rebuilt at the new edges, full track
                            // height, each one handle bitmap wide.
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF(
                                    trackBeanList.get(mSelectedTrackIndex).mStartX - mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY,
                                    trackBeanList.get(mSelectedTrackIndex).mStartX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + mTrackHeight);

                            trackBeanList.get(mSelectedTrackIndex).mRightRect = new RectF(
                                    trackBeanList.get(mSelectedTrackIndex).mEndX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY,
                                    trackBeanList.get(mSelectedTrackIndex).mEndX + mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + mTrackHeight);
                            break;
                        case 2:
                            // Right commit keeps the start frame: the end frame becomes start plus
                            // the new duration.
                            durationByLength1 = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                            trackBeanList.get(mSelectedTrackIndex).duration = durationByLength1;
                            trackBeanList.get(mSelectedTrackIndex).mEndFrameIndex = (trackBeanList.get(mSelectedTrackIndex).mStartFrameIndex + durationByLength1);
                            trackBeanList.get(mSelectedTrackIndex).mEndX = (int) eventX;
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF(
                                    trackBeanList.get(mSelectedTrackIndex).mStartX - mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY,
                                    trackBeanList.get(mSelectedTrackIndex).mStartX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + mTrackHeight);

                            trackBeanList.get(mSelectedTrackIndex).mRightRect = new RectF(
                                    trackBeanList.get(mSelectedTrackIndex).mEndX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY,
                                    trackBeanList.get(mSelectedTrackIndex).mEndX + mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + mTrackHeight
                            );
                            break;
                    }
                    // Re-read from the list so the reported bean is the one just updated.
                    mSelectedTrack = trackBeanList.get(mSelectedTrackIndex);
                    TrackActionManager.getInstance().cutTrackOrEffect(mSelectedTrack, touchPoint);
                    double finalDurationByLength = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - TrackConfig.SCREEN_WIDTH_HALF);
                    // Same end-time update as during the drag, but flagged as final.
                    updateSelfMaxDuration(mSelectedTrack.id, finalDurationByLength, true);
                }
                // touchPoint stays at 1 or 2; since the committed edge equals eventX, the overlay
                // stays where the drag ended.
                isSelectMoving = false;
                break;
        }
        return parentView.getOnTouchEvent(event);
    }


    /**
     * Non-final form used while dragging and while rebuilding.
     */
    private void updateSelfMaxDuration(String id, double duration) {
        updateSelfMaxDuration(id, duration, false);
    }

    /**
     * Records one track's end time, takes the maximum over all tracks, widens the lane if needed,
     * reports the result to TrackUtil and relayouts the parent.
     */
    private void updateSelfMaxDuration(String id, double duration, boolean isFinal) {
        // A negative end time, that is an end left of the screen half, is ignored.
        if (duration < 0) {
            return;
        }
        mDurationMap.put(id, duration);
        // The map cannot be empty here, because an entry was just put, so max does not throw.
        mSelfMaxDuration = Collections.max(mDurationMap.values());
        int durationWidth = TrackUtil.getInstance().getDurationWidth(mSelfMaxDuration);
        if (mMaxDurationWidth < durationWidth) {
            mMaxDurationWidth = durationWidth;
        }
        TrackUtil.getInstance().updateMaxTrackDuration(3, mSelfMaxDuration, isFinal);
        parentView.requestLayout();
        parentView.invalidate();
    }


    /**
     * Builds the bean for one audio track; level is the group index and becomes both the row and
     * mStartY.
     */
    private void addAudioTrack(SXAudioTrack trackItem, int level) {
        TrackBean bean = new TrackBean();
        bean.id = trackItem.getTrackId();
        bean.mediaType = 1;
        bean.mSpeed = trackItem.getSpeed();
        // Length of the source at normal speed; for example, duration 10 at speed 2 gives 5. It
        // bounds right trims in canBeMove and sets the waveform scale.
        bean.origDuration = trackItem.getDuration() / bean.mSpeed;
        bean.duration = trackItem.getDuration();
        bean.mLevel = level;
        bean.audioItem = trackItem;
        bean.durationWidth = (TrackUtil.getInstance().getDurationWidth(trackItem.getDuration()));
        // Time zero lines up with the middle of the screen, and display time is converted to
        // pixels from there.
        bean.mStartX = (TrackConfig.SCREEN_WIDTH_HALF + TrackUtil.getInstance().getDurationWidth(trackItem.getDisplayTime()));
        bean.mStartFrameIndex = trackItem.getDisplayTime() - trackItem.getStartTime();
        bean.touchPoint = 0;
        bean.mEndX = (bean.mStartX + bean.durationWidth);
        bean.mEndFrameIndex = (bean.mStartFrameIndex + bean.duration);
        bean.mStartY = TrackConfig.TRACK_HEIGHT * bean.mLevel;
        // Left rect lies one bitmap width before the start and the right rect one bitmap width
        // after the end, both spanning the row height.
        bean.mLeftRect = new RectF(bean.mStartX - mLeftSeekBitmap.getWidth(), bean.mLevel * mTrackHeight, bean.mStartX, bean.mLevel * mTrackHeight + mTrackHeight);
        bean.mRightRect = new RectF(bean.mEndX, bean.mLevel * mTrackHeight, bean.mEndX + mLeftSeekBitmap.getWidth(), bean.mLevel * mTrackHeight + mTrackHeight);
        trackBeanList.add(bean);
        // Keeps the selection across setAudioGroup by matching the id and moving the index to the
        // new position.
        if (mSelectedTrack != null && mSelectedTrack.id.equals(bean.id)) {
            //更新选中的轨道
            mSelectedTrack = bean;
            mSelectedTrackIndex = trackBeanList.size() - 1;
        }
        // End time is derived back from the end pixel relative to the screen half.
        double finalDurationByLength = TrackUtil.getInstance().getDurationByLength(bean.mEndX - TrackConfig.SCREEN_WIDTH_HALF);
        updateSelfMaxDuration(bean.id, finalDurationByLength);
    }

    /**
     * Returns early if the value equals this lane's own maximum; otherwise the width is
     * overwritten, larger or smaller, only when forced and the duration is positive.
     */
    @Override
    public void updateMaxDuration(double maxDuration, boolean force) {
        if (mSelfMaxDuration == maxDuration) {
            return;
        }
        if (maxDuration > 0 && force) {
            mMaxDurationWidth = TrackUtil.getInstance().getDurationWidth(maxDuration);
            parentView.requestLayout();
            parentView.invalidate();
        }
    }

    @Override
    public boolean canBeAddEffect(SXEffect effect) {
        return false;
    }

    /**
     * Hit-tests the last down point strictly inside each bean's span and row; the first hit wins.
     * A new selection is reported to TrackActionManager, and a miss leaves the current selection
     * unchanged and returns false.
     */
    @Override
    public boolean isClicked() {
        boolean inTrack = false;
        for (int i = 0; i < trackBeanList.size(); i++) {
            TrackBean item = trackBeanList.get(i);
            //更新选中的帧
            if (item.mStartX < clickX && item.mEndX > clickX && item.mStartY < clickY && item.mStartY + mTrackHeight > clickY) {
                // The flag passed to onAudioSelect is true only when another track was already
                // selected before this click.
                if (mSelectedTrack!=null){
                    inTrack = true;
                }
                // Clicking the bean that is already selected only returns true.
                if (mSelectedTrack == null || !mSelectedTrack.id.equals(item.id)) {
                    mSelectedTrack = item;
                    mSelectedTrackIndex = i;
                    item.isSelected = true;
                    trackBeanList.get(i).isSelected = true;
                    TrackActionManager.getInstance().onAudioSelect(mSelectedTrack.audioItem, inTrack);
                }
                inTrack = true;
                break;
            }
        }
        parentView.invalidate();
        return inTrack;
    }


    @Override
    public void cancelSelectAudioByClick() {
        if (mSelectedTrack != null) TrackActionManager.getInstance().onAudioUnSelect(mSelectedTrack.audioItem);
        cancelSelectTrack();
    }

    @Override
    public void cancelSelectEffectByClick() {

    }

    @Override
    public void cancelSelectTrackByClick() {

    }

    @Override
    public void hideDetailFragment() {

    }

    /**
     * Clears only the selection reference; mSelectedTrackIndex and the bean's touchPoint keep
     * their values.
     */
    private void cancelSelectTrack() {
        mSelectedTrack = null;
        parentView.invalidate();
    }

    @Override
    public void addTrack(SXTrack track) {

    }

    @Override
    public void addTrackGroup(List<SXTrackGroup> trackGroupList, int i) {

    }

    @Override
    public void addEffectList(List<SXEffect> list, int i) {

    }

    @Override
    public void addMainTrack(List<SXMediaTrack> list) {

    }

    @Override
    public void addEffect(SXEffect effect) {

    }

    @Override
    public void updateTrack(SXTrack track) {

    }


    @Override
    public void removeTrack(SXTrack item) {

    }

    @Override
    public void updateTrackDuration(SXTrack track) {

    }

    @Override
    public void updateEffectDuration(SXEffect effect) {

    }

    @Override
    public void updateMainTrackDuration(SXMediaTrack mainTrack) {

    }

    @Override
    public void updateMainTrack(SXMediaTrack mainTrack) {

    }

    @Override
    public void removeEffect(SXEffect effect) {

    }

    @Override
    public void removeMainTrack(SXMediaTrack MediaTrack) {

    }

    @Override
    public void updateEffect(SXEffect effect) {

    }

    /**
     * Rebuilds the whole lane; group index i becomes the row of each of its tracks. Each track is
     * cast to SXAudioTrack, so a track of any other type throws ClassCastException.
     */
    @Override
    public void setAudioGroup(List<SXTrackGroup> trackGroup) {
        mDurationMap.clear();
        trackBeanList.clear();
        mMaxDurationWidth = 0;
        mSelfMaxDuration = 0;
        int size = 0;
        for (int i = 0; i < trackGroup.size(); i++) {
            SXTrackGroup item = trackGroup.get(i);
            for (SXTrack track : item.getTracks()) {
                addAudioTrack((SXAudioTrack) track, i);
                size++;
            }
        }
        // With no tracks, addAudioTrack never reports, so a final zero end time is reported and
        // the layout refreshed here.
        if (size == 0) {
            TrackUtil.getInstance().updateMaxTrackDuration(3, mSelfMaxDuration, true);
            parentView.requestLayout();
            parentView.invalidate();
        }
    }

    @Override
    public void onMovingUp() {

    }

    @Override
    public void onTouchScroll() {

    }

    @Override
    public void onMovingDown() {

    }

    @Override
    public void onProgressChanged(double progress) {

    }

    @Override
    public int getMaxDurationWidth() {
        return mMaxDurationWidth;
    }


    /**
     * Decides whether a trim edge may move to rawX. The edge may not pass the opposite edge or a
     * neighbouring bean in the same row, may not start before frame zero and may not run past the
     * source length. Only beans of mediaType 1 can be trimmed.
     */
    private boolean canBeMove(int index, int rawX, int touch, double durationByLength1) {

        boolean outSize = isOutSize(touch, mSelectedTrack, rawX);
        if (outSize) {
            return false;
        }
        boolean res = false;
        if (mSelectedTrack.mediaType == 1) {
            if (touch == 1) {
                // The first bean in the list, or one whose predecessor is on a lower row, starts
                // its row, so the screen half is the left limit; otherwise the previous bean's end
                // is the limit. For example, end frame 8 and candidate duration 9 give a negative
                // start, so the move is rejected.
                if (index == 0 || (trackBeanList.get(index - 1).mLevel < trackBeanList.get(index).mLevel)) {
                    res = rawX > TrackConfig.SCREEN_WIDTH_HALF && mSelectedTrack.mEndFrameIndex - durationByLength1 >= 0;
                } else {
                    res = rawX > trackBeanList.get(index - 1).mEndX && mSelectedTrack.mEndFrameIndex - durationByLength1 >= 0;
                }
            } else if (touch == 2) {
                // The last bean, or one whose successor is on a higher row, has no right neighbour
                // and is bounded only by origDuration; otherwise it must also stay left of the
                // next bean's start.
                if ((index + 1 == trackBeanList.size()) || (trackBeanList.get(index).mLevel < trackBeanList.get(index + 1).mLevel)) {
                    res = mSelectedTrack.mStartFrameIndex + durationByLength1 <= mSelectedTrack.origDuration;
                } else {
                    res = rawX < trackBeanList.get(index + 1).mStartX && (mSelectedTrack.mStartFrameIndex + durationByLength1 <= mSelectedTrack.origDuration);
                }
            }
        }
        return res;
    }

    /**
     * Rejects a drag that reaches the opposite edge, such as a left edge at or past mEndX, so a
     * span never gets zero or negative width.
     */
    private boolean isOutSize(int touch, TrackBean bean, int x) {
        if (touch == 1) {
            return x >= bean.mEndX;
        } else if (touch == 2) {
            return x <= bean.mStartX;
        } else {
            return false;
        }
    }


    @Override
    public void updateScaleSize(float scale) {

    }

    @Override
    public void onTrackSelect(SXTrack iTrack, boolean isInTrack) {
    }

    @Override
    public void onTrackUnSelect(SXTrack iTrack) {

    }

    @Override
    public void onEffectSelect(SXEffect iEffect, boolean isInTrack) {

    }

    @Override
    public void onClickTransition(SXTrack iForwardTrack) {

    }

    @Override
    public void onEffectUnSelect(SXEffect effect) {

    }

    /**
     * Selects the bean whose id matches, chosen from outside; size counts along as the list index.
     */
    @Override
    public void onAudioSelect(SXAudioTrack iAudio, boolean isInTrack) {
        int size = 0;
        for (TrackBean item : trackBeanList) {
            //更新选中的帧
            if (iAudio.getTrackId().equals(item.id)) {
                mSelectedTrack = item;
                mSelectedTrackIndex = size;
                item.isSelected = true;
                trackBeanList.get(size).isSelected = true;
                parentView.requestLayout();
                parentView.invalidate();
                break;
            }
            size++;
        }
    }

    @Override
    public void onAudioUnSelect(SXAudioTrack iAudio) {
        // Every bean whose id matches clears the selection; clearing more than once has the same
        // effect as clearing once.
        for (TrackBean item : trackBeanList) {
            //取消选中
            if (iAudio.getTrackId().equals(item.id)) {
                cancelSelectTrack();
            }
        }
    }

    /**
     * Bottom of the last bean; setAudioGroup adds rows in increasing order, so the last bean is on
     * the lowest row. An empty lane has height 0.
     */
    @Override
    public int getHeight() {
        int height = 0;
        if (trackBeanList.size() > 0) {
            height = trackBeanList.get(trackBeanList.size() - 1).mStartY + mTrackHeight;
        }

        return height;
    }

    /**
     * data holds pairs of values, one pair per sample; the sample count is stored only when the id
     * is first seen. A worker thread then adds one bar per sample to the paths.
     */
    @Override
    public void onAudioThumbChanged(String id, int[] data) {
        ThumbData thumbData;
        // A repeat call for the same id reuses the existing paths and adds its bars to them.
        if (!mWavePaths.containsKey(id)) {
            thumbData = new ThumbData();
            thumbData.length = data.length / 2;
            mWavePaths.put(id, thumbData);
        } else {
            thumbData = mWavePaths.get(id);
        }
        ThumbData finalThumbData = thumbData;

        //创建path
        new Thread(new Runnable() {
            @Override
            public void run() {
                //波形宽度为1，最大高度为300的波形
                for (int i = 0;  i < data.length/2; i++) {
                    int start = data[2*i];
                    int end = data[2*i+1];
                    //每个path中包含500个采样
                    int pathIndex = i / 500;
                    // The lock is taken for each sample, so onDraw can run between samples and
                    // show a partly built waveform.
                    synchronized (finalThumbData) {
                    Path path;
                    if (finalThumbData.paths.size() <= pathIndex) {
                        path = new Path();
                        finalThumbData.paths.add(path);
                        Log.e("TAG========", "onAudioThumbChanged: end");
                    } else {
                        path = finalThumbData.paths.get(pathIndex);
                    }
                    //Y向下偏移150
                    path.addRect((i%500), 150 - end, (i%500) + 1, 150 - start, Path.Direction.CCW);
                    }
                    // postInvalidate is used because this runs off the UI thread; it requests a
                    // redraw after every sample.
                    parentView.postInvalidate();
                }
            }
        }).start();
        Log.e("TAG========", "onAudioThumbChanged: start");
    }

    /**
     * length is the sample count used for the x scale; paths holds one path per 500 samples and is
     * guarded by synchronizing on this object.
     */
    static class ThumbData{
        int length;
        List<Path> paths = new ArrayList<>();
    }
}
