/*
 * Draws text and sticker clips as rounded blocks on a timeline, one row per track group, and lets
 * the user select a block and drag its left or right handle to trim it. Each SXTrack becomes a
 * TrackBean whose pixel bounds come from TrackUtil conversions of display time and duration,
 * offset from SCREEN_WIDTH_HALF. Touch handling runs as a down, move, up sequence: ACTION_DOWN
 * records the click and picks a handle, ACTION_MOVE checks canBeMove and updates a live duration,
 * and ACTION_UP commits the new edge, frame indices and handle boxes before calling
 * TrackActionManager.cutTrackOrEffect. Track ends are kept per id so the farthest end sets
 * mMaxDurationWidth, which onDraw needs to be positive before it draws anything. Selection state
 * is shared between isClicked, the touch code and the onTrackSelect and onTrackUnSelect callbacks.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.quaveren.edit.R;
import com.quaveren.edit.data.TrackBean;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.Utils;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTextTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TextOrStickerTrackInstance implements TrackGroupView.TrackView {
    Context context;
    /**
     * The handle bitmaps are decoded in init and scaled to trackHeight, so each handle is exactly
     * one row tall.
     */
    Bitmap mLeftSeekBitmap;
    Bitmap mRightSeekBitmap;
    Bitmap mDefaultBitmap;

    private int trackHeight;//轨道bean高度
    /**
     * One dp in pixels; drawing uses multiples of it for the 2 dp inset, the corner radius and the
     * text offsets.
     */
    private float pxSize;//一个像素的大小
    private float mDefaultTextSize;//文字大小
    /**
     * Beans are appended by addTextTrackSource group by group, so the list runs by rising mLevel;
     * canBeMove compares a bean with its list neighbours and getHeight reads the last bean.
     */
    private List<TrackBean> trackBeanList;//轨道bean集合
    private TrackGroupView parentView;
    /**
     * Its touchPoint holds the handle state: 0 idle, 1 dragging the left handle, 2 dragging the
     * right; onDraw chooses its drawing from this value.
     */
    private TrackBean mSelectedTrack = null;//被选中的轨道
    public boolean isSelectMoving;//是否被移动
    /**
     * Index of mSelectedTrack in trackBeanList; removeTrack shifts it down when an earlier bean is
     * removed, so the two stay matched.
     */
    private int mSelectedTrackIndex = 0;//被选中轨道的index

    /**
     * During a drag eventX is the dragged edge, which is the finger x plus the grab offset difX,
     * not the raw finger position.
     */
    public float eventX, eventY;//触摸的位置
    /**
     * Set on every ACTION_DOWN and read later by setSelectTrack, so the hit test behind isClicked
     * uses the down position.
     */
    private float clickX, clickY;

    /**
     * updateSelfMaxDuration only raises this value, while updateMaxDuration with deep set replaces
     * it; onDraw draws nothing while it is zero or less.
     */
    public int mMaxDurationWidth;//mMaxDuration px 值
    /**
     * Largest value in the per-id duration map, each value measured from the centre line to a
     * track's end.
     */
    public double mSelfMaxDuration;//最长时长

    private Paint pText = null;

    public TextOrStickerTrackInstance(TrackGroupView parent) {
        init(parent);
    }

    //轨道
    HashMap<String, Double> mDurationMap = new HashMap<String, Double>();

    /**
     * Must run before any track is added, since addTextTrackSource and the touch code read the
     * handle bitmap widths. Each bitmap is scaled by trackHeight divided by its own height: a 60
     * px image with a 40 px track gets a factor of about 0.667.
     */
    @Override
    public void init(TrackGroupView parentView) {
        this.parentView = parentView;
        context = parentView.getContext();
        pxSize = ScreenUtil.INSTANCE.dp2px(1);
        mDefaultTextSize = ScreenUtil.INSTANCE.dp2px(13);
        trackHeight = TrackConfig.TRACK_HEIGHT;
        trackBeanList = new ArrayList<>();

        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default_pic);
        mDefaultBitmap = Utils.scaleBitmap(mBitmap, trackHeight * 1.0f / mBitmap.getHeight());

        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tiaojiekuang_zuo);
        mLeftSeekBitmap = Utils.scaleBitmap(mBitmap, trackHeight * 1.0f / mBitmap.getHeight());

        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tiaojiekuang_you);
        mRightSeekBitmap = Utils.scaleBitmap(mBitmap, trackHeight * 1.0f / mBitmap.getHeight());

        pText = new Paint();
        pText.setColor(context.getResources().getColor(R.color.text_white));
        pText.setTextSize(mDefaultTextSize);
    }

    /**
     * Every bean is drawn first and the selection decoration afterwards, so the handles of the
     * selected bean lie on top of neighbouring blocks.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null || mMaxDurationWidth <= 0)
            return;

        Paint p = new Paint();
        p.setColor(context.getResources().getColor(R.color.bg_item_track_yellow));

        // 绘图文字轨道上显示
        TrackBean trackBean;
        for (int i = 0; i < trackBeanList.size(); i++) {
            trackBean = trackBeanList.get(i);
            // The block is inset by 2 dp at the top and bottom of its row of trackHeight.
            RectF rectF = new RectF(trackBean.mStartX, trackBean.mStartY + pxSize * 2, trackBean.mEndX, trackBean.mStartY + trackHeight - pxSize * 2);
            canvas.drawRoundRect(rectF, pxSize * 2, pxSize * 2, p);
            // Clipping to the block makes long text stop at the block's right end; save and
            // restore keep the clip from cutting off the beans drawn later.
            canvas.save();
            canvas.clipRect(rectF);
            // The baseline sits 12 dp plus half the 13 dp text size, 18.5 dp in all, below the row
            // top, and 8 dp in from the block's left edge.
            canvas.drawText(trackBean.text, trackBean.mStartX + 8 * pxSize, trackBean.mStartY + 12 * pxSize + (mDefaultTextSize / 2), pText);
            canvas.restore();
        }

        if (mSelectedTrack != null) {
            Paint p2 = new Paint();
            p2.setColor(context.getResources().getColor(R.color.bg_track_blake));
            Matrix mMatrixLeft = new Matrix();
            Matrix mMatrixRight = new Matrix();

            // Case 0 draws both handles at the stored edges; cases 1 and 2 draw the dragged handle
            // at eventX plus a dark fill between the stored edge and eventX, while the other
            // handle stays at its stored edge.
            switch (mSelectedTrack.touchPoint) {
                case 0:
                    //绘制左拉框组件
                    mMatrixLeft.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, mMatrixLeft, p2); // 画左拉框
                    RectF rectLeft = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, mSelectedTrack.mEndX,
                            mSelectedTrack.mStartY + pxSize * 2);
                    RectF rectLeftBottom = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY + trackHeight - pxSize * 2, mSelectedTrack.mEndX,
                            mSelectedTrack.mStartY + trackHeight);
                    // White strips 2 dp high along the top and bottom of the block mark it as
                    // selected; the colour is switched only after the left handle bitmap is drawn.
                    p2.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(rectLeft, p2);
                    canvas.drawRect(rectLeftBottom, p2);

                    //绘制右拉框组件
                    mMatrixRight.postTranslate(mSelectedTrack.mEndX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, mMatrixRight, p2); // 画右拉框
                    break;
                // Left handle in motion: the dark fill spans the old left edge to eventX, and the
                // white strips start at eventX.
                case 1:
                    //左拉框选中时
                    canvas.drawRect(new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, eventX,
                            mSelectedTrack.mStartY + trackHeight), p2);
                    //绘制左拉框组件
                    mMatrixLeft.postTranslate(eventX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, mMatrixLeft, p2);
                    rectLeft = new RectF(eventX, mSelectedTrack.mStartY, mSelectedTrack.mEndX,
                            mSelectedTrack.mStartY + pxSize * 2);
                    rectLeftBottom = new RectF(eventX, mSelectedTrack.mStartY + trackHeight - pxSize * 2, mSelectedTrack.mEndX,
                            mSelectedTrack.mStartY + trackHeight);
                    p2.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(rectLeft, p2);
                    canvas.drawRect(rectLeftBottom, p2);

                    //绘制右拉框组件
                    mMatrixRight.postTranslate(mSelectedTrack.mEndX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, mMatrixRight, p2);
                    break;
                // Right handle in motion: the dark fill spans eventX to the old right edge, and
                // the white strips end at eventX.
                case 2:
                    //右拉框选中时
                    canvas.drawRect(new RectF(eventX, mSelectedTrack.mStartY, mSelectedTrack.mEndX,
                            mSelectedTrack.mStartY + trackHeight), p2);
                    //绘制左拉框组件
                    mMatrixLeft.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, mMatrixLeft, p2);
                    rectLeft = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, eventX,
                            mSelectedTrack.mStartY + pxSize * 2);
                    rectLeftBottom = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY + trackHeight - pxSize * 2, eventX,
                            mSelectedTrack.mStartY + trackHeight);
                    p2.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(rectLeft, p2);
                    canvas.drawRect(rectLeftBottom, p2);

                    //绘制右拉框组件
                    mMatrixRight.postTranslate(eventX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, mMatrixRight, p2);
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN returns in every branch, with true when a handle is grabbed; only MOVE, UP
        // and other actions reach the final call to parentView.getOnTouchEvent.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickX = event.getX();
                clickY = event.getY();
                if (mSelectedTrack != null) {
                    // Only the handles of the selected bean are hit tested; a down outside them
                    // resets touchPoint to 0 and passes the event to the parent.
                    if (mSelectedTrack.mLeftRect.contains(event.getX(), event.getY())) {
                        // difX keeps the gap between finger and block edge: with the handle's
                        // right side at 640 and the finger at 620, difX is 20 and eventX starts at
                        // 640, so the edge does not jump to the finger.
                        mSelectedTrack.difX = mSelectedTrack.mLeftRect.right - event.getX();
                        TrackActionManager.getInstance().onMovingDown();
                        // Vertical scrolling of the parent is switched off for the duration of a
                        // handle grab.
                        parentView.setCanVerticalScroll(false);
                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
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
                        mSelectedTrack.touchPoint = 0;
                        return parentView.getOnTouchEvent(event);
                    }
                } else {
                    return parentView.getOnTouchEvent(event);
                }
            case MotionEvent.ACTION_MOVE:
                // Moves without a grabbed handle change nothing here. canBeMove gets the
                // prospective edge as an int; when it refuses, eventX keeps its last allowed value
                // and only a redraw follows.
                if (isSelectMoving) {
                    if (canBeMove(mSelectedTrackIndex, (int) (event.getX() + mSelectedTrack.difX), mSelectedTrack.touchPoint)) {
                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        if (mSelectedTrack.touchPoint == 1) {
                            // Live duration from the fixed right edge to the dragged left edge;
                            // the frame indices and mStartX stay untouched until ACTION_UP.
                            trackBeanList.get(mSelectedTrackIndex).duration = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                        } else if (mSelectedTrack.touchPoint == 2) {
                            trackBeanList.get(mSelectedTrackIndex).duration = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                            // Dragging the right edge also feeds the new end, measured from the
                            // centre line, into the max-duration map, so the timeline width can
                            // grow during the drag.
                            updateSelfMaxDuration(mSelectedTrack.id, TrackUtil.getInstance().getDurationByLength(eventX - TrackConfig.SCREEN_WIDTH_HALF));
                        }
                    }
                    parentView.invalidate();

                }
                break;
            case MotionEvent.ACTION_UP:
                // onMovingUp is sent on every up, even when no handle was dragged.
                TrackActionManager.getInstance().onMovingUp();
                if (isSelectMoving) {
                    // touchPoint is copied because cutTrackOrEffect needs to know which side was
                    // cut; touchPoint itself stays 1 or 2 until the next down.
                    int mTouchPointLocal = mSelectedTrack.touchPoint;
                    switch (mSelectedTrack.touchPoint) {
                        case 1:
                            //左拉框选中进行滑动时
                            double left = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                            trackBeanList.get(mSelectedTrackIndex).duration = left;
                            trackBeanList.get(mSelectedTrackIndex).mStartFrameIndex = trackBeanList.get(mSelectedTrackIndex).mEndFrameIndex - left;
                            // mStartX is truncated to int, and both handle boxes are rebuilt from
                            // the new edges so the next ACTION_DOWN hit test uses them.
                            trackBeanList.get(mSelectedTrackIndex).mStartX = (int) eventX;
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF();
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mStartX - mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY, trackBeanList.get(mSelectedTrackIndex).mStartX, trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);
                            trackBeanList.get(mSelectedTrackIndex).mRightRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mEndX, trackBeanList.get(mSelectedTrackIndex).mStartY,
                                    trackBeanList.get(mSelectedTrackIndex).mEndX + mLeftSeekBitmap.getWidth(), trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);
                            break;
                        case 2:
                            //右拉框选中进行滑动时
                            double right = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                            trackBeanList.get(mSelectedTrackIndex).duration = right;
                            trackBeanList.get(mSelectedTrackIndex).mEndFrameIndex = trackBeanList.get(mSelectedTrackIndex).mStartFrameIndex + right;
                            trackBeanList.get(mSelectedTrackIndex).mEndX = (int) eventX;
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mStartX - mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY, trackBeanList.get(mSelectedTrackIndex).mStartX, trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);
                            trackBeanList.get(mSelectedTrackIndex).mRightRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mEndX, trackBeanList.get(mSelectedTrackIndex).mStartY,
                                    trackBeanList.get(mSelectedTrackIndex).mEndX + mLeftSeekBitmap.getWidth(), trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);
                            break;
                    }
                    // The bean is re-read by index before it is reported, then its committed end
                    // is recorded with history turned on.
                    mSelectedTrack = trackBeanList.get(mSelectedTrackIndex);
                    TrackActionManager.getInstance().cutTrackOrEffect(mSelectedTrack, mTouchPointLocal);
                    updateSelfMaxDuration(mSelectedTrack.id, TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - TrackConfig.SCREEN_WIDTH_HALF), true);
                }
                isSelectMoving = false;
                break;
            default:
                break;
        }
        return parentView.getOnTouchEvent(event);
    }

    /**
     * Records a track end without history, as during a live drag or when a track is added.
     */
    private void updateSelfMaxDuration(String id, double duration) {
        updateSelfMaxDuration(id, duration, false);
    }

    /**
     * A negative duration means the end lies left of the centre line and is ignored. The map keeps
     * one end per track id and replaces older values, so the max is taken over current ends only;
     * ends of 3.0 and 7.5 give 7.5. The result goes to TrackUtil with type 3 and the history flag.
     */
    private void updateSelfMaxDuration(String id, double duration, boolean isUseHistory) {
        if (duration < 0) {
            //越界
            return;
        }
        //对轨道按key(id)值进行管理。然后判断轨道的最大值
        //跟全局轨道最大值比较。
        //更新后绘制最大轨道宽度。
        mDurationMap.put(id, duration);
        mSelfMaxDuration = Collections.max(mDurationMap.values());
        int w = TrackUtil.getInstance().getDurationWidth(mSelfMaxDuration);
        // The width only grows here, so shortening the longest track does not shrink
        // mMaxDurationWidth.
        if (mMaxDurationWidth < w) {
            mMaxDurationWidth = w;
        }
        TrackUtil.getInstance().updateMaxTrackDuration(3, mSelfMaxDuration, isUseHistory);
        parentView.requestLayout();
        parentView.invalidate();
    }

    @Override
    public void updateMaxDuration(double duration, boolean deep) {
        if (mSelfMaxDuration != duration && duration > 0) {
            if (deep) {
                mMaxDurationWidth = TrackUtil.getInstance().getDurationWidth(duration);
                parentView.requestLayout();
                parentView.invalidate();
            }
        }
    }

    /**
     * Returns true when the last down position falls inside any bean, whether or not that bean was
     * already selected.
     */
    @Override
    public boolean isClicked() {
        //新标记选中的轨道
        return setSelectTrack();
    }


    /**
     * Notifies TrackActionManager before clearing, whereas cancelSelectTrack only clears and
     * redraws.
     */
    @Override
    public void cancelSelectTrackByClick() {
        if (mSelectedTrack != null) {
            TrackActionManager.getInstance().onTrackUnSelect(mSelectedTrack.track);
        }
        cancelSelectTrack();
    }

    /**
     * Only the reference is cleared; the bean's isSelected flag is left as it was.
     */
    private void cancelSelectTrack() {
        mSelectedTrack = null;
        parentView.invalidate();
    }


    /**
     * Removes the first bean with a matching id; a null track is ignored. The loop breaks right
     * after the removal, so the for-each iterator is never advanced over the changed list.
     */
    @Override
    public void removeTrack(SXTrack trackRemove) {
        //移除轨道
        if (trackRemove != null) {
            for (TrackBean trackBean : trackBeanList) {
                if (trackBean.id.equals(trackRemove.getTrackId())) {
                    int removedIndex = trackBeanList.indexOf(trackBean);
                    trackBeanList.remove(trackBean);
                    // Removing the selected bean drops the selection and any drag in progress;
                    // removing an earlier bean moves mSelectedTrackIndex down by one so it still
                    // points at the same bean.
                    if (trackBean == mSelectedTrack) {
                        mSelectedTrack = null;
                        isSelectMoving = false;
                    } else if (removedIndex < mSelectedTrackIndex) {
                        mSelectedTrackIndex--;
                    }
                    break;
                }
            }
            parentView.requestLayout();
            parentView.invalidate();
        }
    }

    /**
     * 添加文字或者贴纸轨道
     *
     * @param sxTrackGroups
     * @param type
     */
    @Override
    public void addTrackGroup(List<SXTrackGroup> sxTrackGroups, int type) {
        // Only types 1 and 2 rebuild the list, and other types are ignored. Beans, durations and
        // widths are reset first, so each call replaces the rows instead of adding to them. Group
        // index i becomes the row level, so group 0 is the top row.
        if (type == 2 || type == 1) {
            trackBeanList.clear();
            mDurationMap.clear();
            mMaxDurationWidth = 0;
            mSelfMaxDuration = 0;
            for (int i = 0; i < sxTrackGroups.size(); i++) {
                for (SXTrack sxTrack : sxTrackGroups.get(i).getTracks()) {
                    addTextTrackSource(sxTrack, i);
                }
            }
            // After all rows are built, the final max is sent once more with history on, whereas
            // each addTextTrackSource call sent it without.
            TrackUtil.getInstance().updateMaxTrackDuration(3, mSelfMaxDuration, true);
            parentView.requestLayout();
            parentView.invalidate();
        }
    }

    /**
     * Hit tests clickX and clickY against each bean's row box with strict bounds, so a tap exactly
     * on an edge misses, and the first hit wins. onTrackSelect is sent only when the hit bean
     * differs from the current one, with a flag telling whether something was selected before. A
     * miss returns false and keeps the current selection.
     */
    public boolean setSelectTrack() {
        boolean result = false;
        for (int i = 0; i < trackBeanList.size(); i++) {
            TrackBean trackBean = trackBeanList.get(i);
            if (trackBean.mStartX < clickX && trackBean.mEndX > clickX && trackBean.mStartY < clickY && trackBean.mStartY + trackHeight > clickY) {
                result = mSelectedTrack != null;//之前是否已有选中的轨道
                if (mSelectedTrack == null || !mSelectedTrack.id.equals(trackBean.id)) {
                    mSelectedTrack = trackBean;
                    mSelectedTrackIndex = i;
                    trackBean.isSelected = true;
                    trackBeanList.get(i).isSelected = true;
                    TrackActionManager.getInstance().onTrackSelect(mSelectedTrack.track, result);
                }
                result = true;
                break;
            }
        }

        parentView.invalidate();
        return result;
    }

    @Override
    public int getMaxDurationWidth() {
        return mMaxDurationWidth;
    }

    /**
     * Builds one bean from an SXTrack. With SCREEN_WIDTH_HALF at 540, a display time worth 100 px
     * and a duration worth 300 px, the block spans 640 to 940 and sits mLevel rows down. A text
     * track shows its content as mediaType 2; any other track becomes a sticker with mediaType 4
     * and a fixed label.
     */
    public void addTextTrackSource(SXTrack sxTrack, int mLevel) {
        TrackBean trackBean = new TrackBean();
        trackBean.track = sxTrack;
        trackBean.id = sxTrack.getTrackId();
        trackBean.origDuration = sxTrack.getDuration();
        trackBean.duration = trackBean.origDuration;
        trackBean.durationWidth = TrackUtil.getInstance().getDurationWidth(trackBean.duration);
        if (sxTrack instanceof SXTextTrack) {
            trackBean.text = (((SXTextTrack) sxTrack).getContent());
            trackBean.mediaType = 2;//2  表示字幕
        } else {
            trackBean.mediaType = 4;
            trackBean.text = "贴纸";
        }

        // Frame indices start in track-local time, from 0 to the original duration, and are moved
        // only by the handle commits in ACTION_UP.
        trackBean.mStartFrameIndex = 0;
        trackBean.mEndFrameIndex = trackBean.origDuration;
        trackBean.mStartX = TrackConfig.SCREEN_WIDTH_HALF + TrackUtil.getInstance().getDurationWidth(sxTrack.getDisplayTime());
        trackBean.touchPoint = 0;
        trackBean.mEndX = trackBean.mStartX + trackBean.durationWidth;
        trackBean.mLevel = mLevel;
        trackBean.mStartY = TrackConfig.TRACK_HEIGHT * trackBean.mLevel;//当前轨道所处高度
        // Handle hit boxes sit outside the block: the left one ends at mStartX and the right one
        // starts at mEndX, each one handle bitmap wide and one row tall.
        trackBean.mLeftRect = new RectF(trackBean.mStartX - mLeftSeekBitmap.getWidth(), trackBean.mStartY, trackBean.mStartX, trackBean.mStartY + trackHeight);
        trackBean.mRightRect = new RectF(trackBean.mEndX, trackBean.mStartY,
                trackBean.mEndX + mLeftSeekBitmap.getWidth(), trackBean.mStartY + trackHeight);
        trackBeanList.add(trackBean);
        // The bean's end, converted back from its offset to the centre line, enters the
        // max-duration map.
        updateSelfMaxDuration(trackBean.id, TrackUtil.getInstance().getDurationByLength(trackBean.mEndX - TrackConfig.SCREEN_WIDTH_HALF));
        parentView.requestLayout();
        parentView.invalidate();
    }

    /**
     * First, an edge may not cross the bean's other edge. A left edge must stay right of the
     * previous bean's end when that bean's mLevel is not lower, and right of the centre line
     * otherwise, including for the first bean. A right edge must stay left of the next bean's
     * start when this bean's mLevel is not lower; otherwise, and for the last bean, it is free.
     * With two beans on one row and the first ending at 900, the second's left edge may go to 901
     * but not 900.
     */
    private boolean canBeMove(int index, int eventX, int mTouchPoint) {
        if (isOutSize(mTouchPoint, mSelectedTrack, eventX)) {
            return false;
        }
        if (mTouchPoint == 1) {

            //左拉框组件选中时
            if (index == 0) {
                //第一个轨道时，只需要判断在中心线的右侧即可
                return eventX > TrackConfig.SCREEN_WIDTH_HALF;
            } else if (trackBeanList.get(index - 1).mLevel >= trackBeanList.get(index).mLevel) {
                //判断该轨道和前一个轨道的关系
                return eventX > trackBeanList.get(index - 1).mEndX;
            } else {
                //在中心线位置
                return eventX > TrackConfig.SCREEN_WIDTH_HALF;
            }
        }
        if (mTouchPoint == 2) {
            //右拉框组件选中时，移动轨道
            if (index + 1 == trackBeanList.size()) {
                //最后一个轨道
                return true;
            } else if (trackBeanList.get(index).mLevel >= trackBeanList.get(index + 1).mLevel) {
                return eventX < trackBeanList.get(index + 1).mStartX;
            } else {
                //后一个轨道层级更高，不受限制
                return true;
            }
        }
        return false;
    }

    /**
     * A left edge at or past the right edge, or a right edge at or before the left edge, is out of
     * range, so a block keeps at least one pixel of width.
     */
    private boolean isOutSize(int mTouchPoint, TrackBean mSelectedTrack, int eventX) {
        if (mTouchPoint == 1) {
            return eventX >= mSelectedTrack.mEndX;
        }
        if (mTouchPoint == 2) {
            return eventX <= mSelectedTrack.mStartX;
        }
        return false;
    }

    /**
     * Height down to the bottom of the last bean's row; beans are appended with rising level, so
     * that is the lowest row. An empty list gives 0.
     */
    @Override
    public int getHeight() {
        int h = 0;
        if (trackBeanList.size() > 0) {
            h = trackBeanList.get(trackBeanList.size() - 1).mStartY + trackHeight;
        }
        return h;
    }

    /**
     * An empty id or a null text does nothing, while an empty text is accepted. Every bean with
     * the id is updated, and postInvalidate is used because it may be called from outside the UI
     * thread.
     */
    private void setTrackText(String modifyId, String modifyText) {
        if (TextUtils.isEmpty(modifyId) || modifyText == null)
            return;
        TrackBean trackBean;
        for (int i = 0; i < trackBeanList.size(); i++) {
            trackBean = trackBeanList.get(i);
            if (modifyId.equals(trackBean.id)) {
                trackBean.text = modifyText;
                parentView.postInvalidate();
            }
        }
    }


    /**
     * Selection pushed from outside by track id; unlike setSelectTrack it sends nothing back to
     * TrackActionManager, and a track not in this view leaves the selection unchanged.
     */
    @Override
    public void onTrackSelect(SXTrack sxTrack, boolean fromOutSide) {
        for (int i = 0; i < trackBeanList.size(); i++) {
            if (trackBeanList.get(i).id.equals(sxTrack.getTrackId())) {
                mSelectedTrack = trackBeanList.get(i);
                mSelectedTrackIndex = i;
                mSelectedTrack.isSelected = true;
                trackBeanList.get(i).isSelected = true;
                parentView.requestLayout();
                parentView.invalidate();
                break;
            }
        }
    }

    /**
     * Clears the current selection whenever the given track belongs to this view, even if a
     * different bean of this view is the selected one.
     */
    @Override
    public void onTrackUnSelect(SXTrack sxTrack) {
        for (TrackBean trackBean : trackBeanList) {
            if (trackBean.id.equals(sxTrack.getTrackId())) {
                cancelSelectTrack();
                break;
            }
        }
    }

    @Override
    public void onTrackTextChanged(String modifyId, String modifyText) {
        setTrackText(modifyId, modifyText);
    }

    /**
     * The effect, drag, scale, progress and main-track callbacks from here on have empty bodies,
     * so those notifications leave this view unchanged.
     */
    @Override
    public void onEffectSelect(SXEffect sxEffect, boolean fromOutSide) {

    }

    @Override
    public void onEffectUnSelect(SXEffect sxEffect) {

    }

    @Override
    public void onMovingDown() {

    }

    @Override
    public void onMovingUp() {

    }

    @Override
    public void updateScaleSize(float size) {

    }


    @Override
    public void updateEffectDuration(SXEffect sxEffect) {

    }

    @Override
    public void onProgressChanged(double progress) {

    }

    @Override
    public void updateTrackDuration(SXTrack sxTrack) {

    }

    @Override
    public void cancelSelectEffectByClick() {

    }

    @Override
    public void updateTrack(SXTrack sxTrack) {

    }

    @Override
    public void addTrack(SXTrack sxTrack) {

    }

    @Override
    public void addMainTrack(List<SXMediaTrack> mediaTracks) {

    }

    @Override
    public void removeMainTrack(SXMediaTrack sxMediaTrack) {

    }

    @Override
    public void updateMainTrack(SXMediaTrack sxMediaTrack) {

    }

    @Override
    public void updateMainTrackDuration(SXMediaTrack sxMediaTrack) {

    }

    @Override
    public void onClickTransition(SXTrack sxTrack) {

    }

    @Override
    public void updateEffect(SXEffect sxEffect) {

    }

    @Override
    public void addEffectList(List<SXEffect> effectList, int editFilter) {

    }

    @Override
    public void addEffect(SXEffect sxEffect) {

    }

    @Override
    public void removeEffect(SXEffect sxEffect) {

    }

    @Override
    public void onTouchScroll() {

    }

    @Override
    public void hideDetailFragment() {

    }

    /**
     * Always answers false, so this view accepts no effect.
     */
    @Override
    public boolean canBeAddEffect(SXEffect sxEffect) {
        return false;
    }

}
