/*
 * Lays out filter and generic effects as bars in six stacked rows of a timeline, draws them, and
 * lets the user select a bar and drag its left or right handle to trim it. A new effect goes into
 * the first row (EffectGroup) whose bars do not overlap the span starting at the playhead. After
 * that, the flat trackBeanList is rebuilt row by row, which gives the row-then-position order that
 * canBeMove uses to find a bar's neighbours. The end time of each effect id is kept in
 * mDurationMap, and the largest sets the drawable width that is reported to TrackUtil and the
 * parent view. The row layout is written to and read back from draft JSON as lists of EffectBean.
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
import com.quaveren.edit.data.EffectBean;
import com.quaveren.edit.data.TrackBean;
import com.quaveren.edit.homepage.DraftData;
import com.quaveren.edit.homepage.EffectInfo;
import com.quaveren.edit.multitrack.EffectGroup;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.utils.Logger;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.Utils;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXFilterEffect;
import com.quaveren.sxedit.SXGenericEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;
import com.quaveren.sxedit.types.SXEffectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FilterOrAdjustTrackInstance implements TrackGroupView.TrackView {

    /**
     * One dp in pixels; used as the unit for insets, corner radius, border thickness and text
     * offsets.
     */
    private float pxSize;
    /**
     * Flat list used for drawing, hit testing and neighbour checks. It is rebuilt from
     * effectGroups in row order, so positions in it shift whenever an effect is added.
     */
    private List<TrackBean> trackBeanList;
    /**
     * Null means nothing is selected, and onDraw then draws no handles or border.
     */
    private TrackBean mSelectedTrack = null;//选中
    /**
     * Position of mSelectedTrack in trackBeanList. It is recomputed with indexOf after the list is
     * rebuilt or shrunk, because those operations move entries.
     */
    private int mSelectedTrackIndex = 0;//选中下标
    private Paint pText = null;
    private float mDefaultTextSize;
    private TrackGroupView parentView;
    /**
     * Row height in px; a row's top y is its level times TrackConfig.TRACK_HEIGHT.
     */
    private int trackHeight;
    Context context;

    Bitmap mDefaultBitmap;
    /**
     * Trim handles, scaled to the row height. The left one is drawn just before a bar's start and
     * the right one just after its end.
     */
    Bitmap mLeftSeekBitmap;
    Bitmap mRightSeekBitmap;
    /**
     * True only from an ACTION_DOWN on a handle until the next ACTION_UP; it gates both the live
     * drag and the commit on release.
     */
    public boolean isSelectMoving = false;
    //touch 点
    public float eventX;
    public float eventY;
    /**
     * Position of the last ACTION_DOWN; setSelectTrack hit-tests with it when isClicked is called.
     */
    private float clickX;
    private float clickY;
    //The longest duration of the track,after removing the main track, the duration of this track adapter，单位unit
    public double mSelfMaxDuration;
    //The longest duration of the track ,after removing the main track, width of this track adapter,单位px
    public int mMaxDurationWidth;
    /**
     * Maps effect id to the time at which its bar ends, measured from the timeline origin at
     * SCREEN_WIDTH_HALF. The maximum over all values becomes mSelfMaxDuration.
     */
    HashMap<String, Double> mDurationMap = new HashMap<>();

    /**
     * Six rows with levels 0 to 5. Each row's index in effectGroups equals its level, and the
     * level also fixes the row's y position.
     */
    EffectGroup effectGroup1 = new EffectGroup(0, "0");
    EffectGroup effectGroup2 = new EffectGroup(1, "1");
    EffectGroup effectGroup3 = new EffectGroup(2, "2");
    EffectGroup effectGroup4 = new EffectGroup(3, "3");
    EffectGroup effectGroup5 = new EffectGroup(4, "4");
    EffectGroup effectGroup6 = new EffectGroup(5, "5");

    /**
     * Rows from top to bottom. Layout decisions are made here, and trackBeanList is derived from
     * it.
     */
    private List<EffectGroup> effectGroups = new ArrayList<>();

    public FilterOrAdjustTrackInstance(TrackGroupView parentView) {
        init(parentView);
    }

    /**
     * Caches sizes, decodes and scales the bitmaps, and registers the six rows in level order.
     * Every other method depends on these fields, so this must run before any drawing or touch
     * handling.
     */
    @Override
    public void init(TrackGroupView parentView) {
        this.parentView = parentView;
        context = parentView.getContext();
        pxSize = ScreenUtil.INSTANCE.dp2px(1f);
        mDefaultTextSize = ScreenUtil.INSTANCE.dp2px(13);
        trackHeight = TrackConfig.TRACK_HEIGHT;
        trackBeanList = new ArrayList<>();
        mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default_pic);
        // Scales each bitmap so its height equals the row height; for example, a 40 px high image
        // with a 120 px row is scaled by 3.
        mDefaultBitmap = Utils.scaleBitmap(mDefaultBitmap, trackHeight * 1f / mDefaultBitmap.getHeight());

        mLeftSeekBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tiaojiekuang_zuo);
        mLeftSeekBitmap = Utils.scaleBitmap(mLeftSeekBitmap, trackHeight * 1f / mLeftSeekBitmap.getHeight());
        mRightSeekBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tiaojiekuang_you);
        mRightSeekBitmap = Utils.scaleBitmap(mRightSeekBitmap, trackHeight * 1f / mRightSeekBitmap.getHeight());


        pText = new Paint();
        pText.setColor(context.getResources().getColor(R.color.text_white));
        pText.setTextSize(mDefaultTextSize);

        // The order of insertion makes index i of effectGroups the row at level i; addEffectTrack
        // and setEffectGroup both rely on this.
        effectGroups.add(effectGroup1);
        effectGroups.add(effectGroup2);
        effectGroups.add(effectGroup3);
        effectGroups.add(effectGroup4);
        effectGroups.add(effectGroup5);
        effectGroups.add(effectGroup6);
    }

    /**
     * Draws nothing until some bar has given a positive width. Each bar is drawn as a rounded
     * rectangle coloured by effect type, with a label. The selected bar then gets handles and a
     * white top and bottom border, whose placement depends on which edge, if any, is being
     * dragged.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null && mMaxDurationWidth > 0) {
            Paint paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.bg_item_track_yellow));
            for (int i = 0; i < trackBeanList.size(); i++) {
                TrackBean trackBean = trackBeanList.get(i);

                // Inset by 2 dp at the top and bottom so that adjacent rows show a gap.
                RectF rect = new RectF(trackBean.mStartX, trackBean.mStartY + pxSize * 2, trackBean.mEndX, trackBean.mStartY + trackHeight - pxSize * 2);
                // Only FILTER and GENERIC_EFFECT bars are drawn; a bean of any other type leaves
                // no mark.
                switch (trackBean.effect.getType()) {
                    case FILTER:
                        paint.setColor(context.getResources().getColor(R.color.bg_item_track_yellow));
                        canvas.drawRoundRect(rect, pxSize * 2, pxSize * 2, paint);
                        canvas.save();
                        // Clipping to the bar keeps the label from spilling past a short bar's
                        // end; restore removes the clip before the next bar is drawn.
                        canvas.clipRect(rect);
                        // The label sits 8 dp in from the bar's start, and its baseline is 12 dp
                        // plus half the text size below the row top.
                        canvas.drawText("滤镜", trackBean.mStartX + pxSize * 8, trackBean.mStartY + pxSize * 12 + mDefaultTextSize / 2, pText);
                        canvas.restore();
                        break;
                    case GENERIC_EFFECT:
                        paint.setColor(context.getResources().getColor(R.color.bg_item_track_blue));
                        canvas.drawRoundRect(rect, pxSize * 2, pxSize * 2, paint);
                        canvas.save();
                        canvas.clipRect(rect);
                        canvas.drawText("调节", trackBean.mStartX + pxSize * 8, trackBean.mStartY + pxSize * 12 + mDefaultTextSize / 2, pText);
                        canvas.restore();
                        break;
                }


            }
            if (mSelectedTrack != null) {
                Paint maskPaint = new Paint();
                maskPaint.setColor(context.getResources().getColor(R.color.bg_track_blake));
                Matrix matrix = new Matrix();
                Matrix matrix2 = new Matrix();
                // touchPoint 0 means selected but idle, 1 means the left edge is being dragged,
                // and 2 means the right edge is being dragged. In states 1 and 2 the stored
                // mStartX and mEndX are not yet changed, so the moving edge is drawn at eventX.
                switch (mSelectedTrack.touchPoint) {
                    case 0:
                        // Shifted left by the handle's width so that the handle's right side
                        // touches the bar start.
                        matrix.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                        canvas.drawBitmap(mLeftSeekBitmap, matrix, maskPaint);

                        RectF rectF1 = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + pxSize * 2);
                        RectF rectF2 = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY + trackHeight - pxSize * 2, mSelectedTrack.mEndX, mSelectedTrack.mStartY + trackHeight);
                        // After the left handle is drawn, the same paint is switched to white for
                        // the borders and the right handle.
                        maskPaint.setColor(context.getResources().getColor(R.color.white));
                        canvas.drawRect(rectF1, maskPaint);
                        canvas.drawRect(rectF2, maskPaint);

                        matrix2.postTranslate(mSelectedTrack.mEndX, mSelectedTrack.mStartY);
                        canvas.drawBitmap(mRightSeekBitmap, matrix2, maskPaint);
                        break;
                    // Covers the span between the stored start and the dragged left edge with the
                    // mask colour, then draws the handle and borders from eventX.
                    case 1:
                        //填充空白出用统一黑色遮罩
                        canvas.drawRect(new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, eventX, mSelectedTrack.mStartY + trackHeight), maskPaint);
                        matrix.postTranslate(eventX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                        canvas.drawBitmap(mLeftSeekBitmap, matrix, maskPaint);

                        RectF rectF3 = new RectF(eventX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + pxSize * 2);
                        RectF rectF4 = new RectF(eventX, mSelectedTrack.mStartY + trackHeight - pxSize * 2, mSelectedTrack.mEndX, mSelectedTrack.mStartY + trackHeight);
                        maskPaint.setColor(context.getResources().getColor(R.color.white));
                        canvas.drawRect(rectF3, maskPaint);
                        canvas.drawRect(rectF4, maskPaint);

                        matrix2.postTranslate(mSelectedTrack.mEndX, mSelectedTrack.mStartY);
                        canvas.drawBitmap(mRightSeekBitmap, matrix2, maskPaint);
                        break;
                    // Mirror of the left-drag case: masks from the dragged right edge to the
                    // stored end and draws the right handle at eventX.
                    case 2:
                        //填充空白出用统一黑色遮罩
                        canvas.drawRect(new RectF(eventX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + trackHeight), maskPaint);
                        matrix.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                        canvas.drawBitmap(mLeftSeekBitmap, matrix, maskPaint);

                        RectF rectF5 = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, eventX, mSelectedTrack.mStartY + pxSize * 2);
                        RectF rectF6 = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY + trackHeight - pxSize * 2, eventX, mSelectedTrack.mStartY + trackHeight);
                        maskPaint.setColor(context.getResources().getColor(R.color.white));
                        canvas.drawRect(rectF5, maskPaint);
                        canvas.drawRect(rectF6, maskPaint);

                        matrix2.postTranslate(eventX, mSelectedTrack.mStartY);
                        canvas.drawBitmap(mRightSeekBitmap, matrix2, maskPaint);
                        break;
                }

            }
        }
    }

    /**
     * A down on a handle of the selected bar starts a drag and is consumed. Moves then track the
     * edge within the limits set by canBeMove, and the up commits the new edge to the bean and
     * reports it. Every other event, including moves and ups, also goes to the parent view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so multi-touch pointer actions carry index bits and match none
        // of these cases.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every down, whether or not it hits a handle, so that isClicked can
                // hit-test the same point later.
                clickX = event.getX();
                clickY = event.getY();
                // Only the handles of an already selected bar can start a drag; a down elsewhere
                // sets the bar back to the idle drawing.
                if (mSelectedTrack != null) {
                    if (mSelectedTrack.mLeftRect.contains(event.getX(), event.getY())) {
                        // Offset from the finger to the bar start (mLeftRect.right equals
                        // mStartX). For example, mStartX 500 and a finger at 470 give difX 30 and
                        // eventX 500; if the finger then moves to 440, eventX becomes 470.
                        mSelectedTrack.difX = mSelectedTrack.mLeftRect.right - event.getX();
                        TrackActionManager.getInstance().onMovingDown();
                        // Vertical scrolling is turned off so that a horizontal drag is not taken
                        // over by the scrolling container.
                        parentView.setCanVerticalScroll(false);
                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        mSelectedTrack.touchPoint = 1;
                        isSelectMoving = true;
                        // Returning here skips the parent's handler, so the down that starts a
                        // drag is not passed on.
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
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                //拖动
                if (isSelectMoving) {
                    // The candidate edge is the finger x plus difX. If canBeMove rejects it,
                    // eventX keeps its last accepted value, but the view is still redrawn.
                    if (canBeMove(mSelectedTrackIndex, (int) (event.getX() + mSelectedTrack.difX), mSelectedTrack.touchPoint)) {
                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        if (mSelectedTrack.touchPoint == 1) {
                            // A left drag keeps the end fixed, so the duration is the length from
                            // the new edge to mEndX.
                            trackBeanList.get(mSelectedTrackIndex).duration = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                        } else if (mSelectedTrack.touchPoint == 2) {
                            trackBeanList.get(mSelectedTrackIndex).duration = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                            // A right drag also pushes the new end time into the duration map, so
                            // the timeline width can grow while the finger is still down.
                            updateSelfMaxDuration(mSelectedTrack.id, TrackUtil.getInstance().getDurationByLength(eventX - TrackConfig.SCREEN_WIDTH_HALF));
                        }
                    }
                    parentView.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Called on every up, even one that ends a plain tap with no drag.
                TrackActionManager.getInstance().onMovingUp();
                if (isSelectMoving) {
                    // Kept so that cutTrackOrEffect is told which edge was moved.
                    int touchPoint = mSelectedTrack.touchPoint;
                    switch (mSelectedTrack.touchPoint) {
                        // A drag only begins with touchPoint 1 or 2, so state 0 needs no commit.
                        case 0:
                            break;
                        case 1:
                            // The end frame index stays fixed and the start moves to match the new
                            // duration. For example, an end index of 3.0 and a duration of 1.2
                            // give a start index of 1.8. The handle rects are then rebuilt so the
                            // next hit test sees the new edge.
                            double duration = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                            trackBeanList.get(mSelectedTrackIndex).duration = duration;
                            trackBeanList.get(mSelectedTrackIndex).mStartFrameIndex = trackBeanList.get(mSelectedTrackIndex).mEndFrameIndex - duration;

                            trackBeanList.get(mSelectedTrackIndex).mStartX = (int) eventX;
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF();
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mStartX - mLeftSeekBitmap.getWidth(), trackBeanList.get(mSelectedTrackIndex).mStartY, trackBeanList.get(mSelectedTrackIndex).mStartX, trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);
                            trackBeanList.get(mSelectedTrackIndex).mRightRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mEndX, trackBeanList.get(mSelectedTrackIndex).mStartY, trackBeanList.get(mSelectedTrackIndex).mEndX + mLeftSeekBitmap.getWidth(), trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);
                            break;
                        case 2:
                            // The start frame index stays fixed and the end index becomes start
                            // plus the new duration; the handle rects are then rebuilt around the
                            // moved end.
                            double d1 = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                            trackBeanList.get(mSelectedTrackIndex).duration = d1;
                            trackBeanList.get(mSelectedTrackIndex).mEndFrameIndex = trackBeanList.get(mSelectedTrackIndex).mStartFrameIndex + d1;
                            trackBeanList.get(mSelectedTrackIndex).mEndX = (int) eventX;
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mStartX - mLeftSeekBitmap.getWidth(), trackBeanList.get(mSelectedTrackIndex).mStartY, trackBeanList.get(mSelectedTrackIndex).mStartX, trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);
                            trackBeanList.get(mSelectedTrackIndex).mRightRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mEndX, trackBeanList.get(mSelectedTrackIndex).mStartY, trackBeanList.get(mSelectedTrackIndex).mEndX + mLeftSeekBitmap.getWidth(), trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);

                            break;
                    }
                    // Points the selection at the entry just updated in the list.
                    mSelectedTrack = trackBeanList.get(mSelectedTrackIndex);
                    TrackActionManager.getInstance().cutTrackOrEffect(mSelectedTrack, touchPoint);
                    // Passes true for needUpdate, unlike the live-drag call, so the final end time
                    // of this bar is reported as an update.
                    updateSelfMaxDuration(mSelectedTrack.id, TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - TrackConfig.SCREEN_WIDTH_HALF), true);
                }
                isSelectMoving = false;
                break;
        }

        // The parent's handler decides the return value for every event not consumed by a handle
        // down.
        return parentView.getOnTouchEvent(event);
    }

    /**
     * Live-drag form that passes false for needUpdate.
     */
    private void updateSelfMaxDuration(String id, double duration) {
        updateSelfMaxDuration(id, duration, false);

    }

    /**
     * A negative time, meaning an end left of the timeline origin, is ignored. Otherwise the id's
     * end time is recorded and the maximum over all ids is recomputed. The width computed from
     * that maximum is only ever raised here, and it is then reported to TrackUtil together with
     * needUpdate.
     */
    private void updateSelfMaxDuration(String id, double duration, boolean needUpdate) {
        if (duration < 0) {
            return;
        }
        mDurationMap.put(id, duration);
        mSelfMaxDuration = Collections.max(mDurationMap.values());
        int durationWidth = TrackUtil.getInstance().getDurationWidth(mSelfMaxDuration);
        // Grow-only: a shorter maximum leaves mMaxDurationWidth unchanged; only updateMaxDuration
        // can lower it.
        if (mMaxDurationWidth < durationWidth) {
            mMaxDurationWidth = durationWidth;
        }
        TrackUtil.getInstance().updateMaxTrackDuration(3, mSelfMaxDuration, needUpdate);
        parentView.requestLayout();
        parentView.invalidate();
    }

    /**
     * Takes the timeline-wide maximum from outside only when needUpdate is set, the value is
     * positive and it differs from this view's own maximum. The width is then set directly, so
     * here it can shrink.
     */
    @Override
    public void updateMaxDuration(double maxDuration, boolean needUpdate) {
        if (mSelfMaxDuration != maxDuration && maxDuration > 0 && needUpdate) {
            mMaxDurationWidth = TrackUtil.getInstance().getDurationWidth(maxDuration);
            parentView.requestLayout();
            parentView.invalidate();
        }
    }

    /**
     * Hit-tests at the last ACTION_DOWN position, not at any position passed in.
     */
    @Override
    public boolean isClicked() {
        return setSelectTrack();
    }

    /**
     * The manager is told about the effect before the selection is cleared, while mSelectedTrack
     * still refers to it.
     */
    @Override
    public void cancelSelectEffectByClick() {
        if (mSelectedTrack != null) {
            TrackActionManager.getInstance().onEffectUnSelect(mSelectedTrack.effect);
        }
        cancelSelectTrack();
    }

    /**
     * Clears only the local selection and redraws, with no notification to the manager.
     */
    private void cancelSelectTrack() {
        mSelectedTrack = null;
        parentView.invalidate();
    }

    /**
     * Accepts only filter and generic effects and finds the bar by effect id. The bar is removed
     * from the flat list and from its row (found through mLevel), its end time is dropped, and the
     * maximum is recomputed; if no ids remain, the maximum becomes 0. mMaxDurationWidth is not
     * lowered here.
     */
    @Override
    public void removeEffect(SXEffect effect) {
        if (effect != null && (effect instanceof SXFilterEffect || effect instanceof SXGenericEffect)) {
            for (TrackBean trackBean : trackBeanList) {
                if (trackBean.id.equals(effect.getEffectId())) {
                    trackBeanList.remove(trackBean);
                    effectGroups.get(trackBean.mLevel).trackBeans.remove(trackBean);
                    mDurationMap.remove(trackBean.id);
                    mSelfMaxDuration = mDurationMap.isEmpty() ? 0 : Collections.max(mDurationMap.values());
                    TrackUtil.getInstance().updateMaxTrackDuration(3, mSelfMaxDuration, false);
                    parentView.requestLayout();
                    parentView.invalidate();
                    TrackActionManager.getInstance().onEffectUnSelect(effect);
                    if (mSelectedTrack != null) {
                        mSelectedTrackIndex = trackBeanList.indexOf(mSelectedTrack);
                    }
                    // Returning right after the remove stops the for-each loop; continuing over
                    // the changed list would throw ConcurrentModificationException.
                    return;
                }
            }

        }

    }

    /**
     * Ignores types other than filter and generic, and ignores ids already present. An effect for
     * which no row has a free span is only logged and not added.
     */
    @Override
    public void addEffect(SXEffect effect) {
        Logger.e("cf ---addEffect effect=" + effect.getEffectId());
        if (!(effect instanceof SXFilterEffect || effect instanceof SXGenericEffect)) {
            return;
        }

        Logger.e("cf ---addEffect 2 effect=" + effect.getEffectId());


        for (TrackBean trackBean : trackBeanList) {
            //effect的id已经在添加到内存树的不再添加
            if (trackBean.id.equals(effect.getEffectId())) {
                Logger.e("cf ---addEffect 3 effect=" + effect.getEffectId());
                return;
            }
        }
        if (canBeAddEffect(effect)) {
            Logger.e("cf ---addEffect 4 effect=" + effect.getEffectId());
            addEffectTrack(effect);
        } else {
            Logger.e("cf ---addEffect 5 effect=" + effect.getEffectId());
        }


    }

    /**
     * Restores rows from draft JSON, and an empty string does nothing. Each saved EffectBean is
     * looked up on the main track by id and type, and a bar is built at its saved level. The beans
     * are appended to the existing rows, which are not cleared first. trackBeanList is then
     * rebuilt from all rows.
     */
    public void setEffectGroup(String json, SXMediaTrack mMainTrack) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        EffectInfo effectInfo = OkHttpPool.GSON_INSTANCE.fromJson(json, EffectInfo.class);
        List<List<EffectBean>> effectGroupsTemp = effectInfo.effectGroups;
        for (int i = 0; i < effectGroupsTemp.size(); i++) {

            for (EffectBean effectBean : effectGroupsTemp.get(i)) {
                TrackBean trackBean = null;
                // The type is stored as an enum ordinal, the same form that saveEffect writes.
                if (effectBean.type == SXEffectType.GENERIC_EFFECT.ordinal()) {
                    SXGenericEffect genericEffect = mMainTrack.getGenericEffect(effectBean.id);
                    trackBean = getTrackBeanByEffect(genericEffect, effectBean.level);
                } else if (effectBean.type == SXEffectType.FILTER.ordinal()) {
                    SXFilterEffect filter = mMainTrack.getFilter(effectBean.id);
                    trackBean = getTrackBeanByEffect(filter, effectBean.level);
                }
                // Saved row i goes to effectGroups.get(i), so the JSON can hold at most six rows.
                effectGroups.get(i).trackBeans.add(trackBean);
            }
        }
        trackBeanList.clear();
        for (int i = 0; i < effectGroups.size(); i++) {
            List<TrackBean> trackBeans = effectGroups.get(i).trackBeans;
            for (TrackBean trackBean : trackBeans) {
                addEffectTrackBean(trackBean);
            }
        }


    }

    /**
     * Writes all six rows in level order, empty ones included. Each bar becomes its id, row level
     * and type ordinal; positions and durations are not stored and come back from the effects
     * themselves on restore.
     */
    public void saveEffect(DraftData data) {
        List<List<EffectBean>> effectGroupsTemp = new ArrayList<>();
        for (EffectGroup effectGroup : effectGroups) {
            List<EffectBean> effectBeans = new ArrayList<>();
            List<TrackBean> trackBeans = effectGroup.trackBeans;
            for (TrackBean trackBean : trackBeans) {
                EffectBean effectBean = new EffectBean(trackBean.id, effectGroup.level, trackBean.effect.getType().ordinal());
                effectBeans.add(effectBean);
            }
            effectGroupsTemp.add(effectBeans);
        }
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.effectGroups = effectGroupsTemp;
        String infoJson = OkHttpPool.GSON_INSTANCE.toJson(effectInfo);
        data.setFilterOrAdjustInfo(infoJson);


    }

    /**
     * 将effect加入分组
     *
     * @param effect
     */
    private void addEffectTrack(SXEffect effect) {
        // Rows are scanned from the top, so the effect goes into the first row with a free span
        // and takes that row's index as its level. That row is then re-sorted by start x.
        for (int i = 0; i < effectGroups.size(); i++) {
            EffectGroup effectGroup = effectGroups.get(i);
            if (isInThisGroup(effectGroup, effect)) {
                TrackBean trackBean = getTrackBeanByEffect(effect, i);
                effectGroup.trackBeans.add(trackBean);
                effectGroup.trackBeans = getNewGroupList(effectGroup.trackBeans);
                break;
            }
        }

        // Rebuilding in row order gives the list the order that canBeMove and getHeight rely on.
        // Each bar's end time is also recorded again along the way.
        trackBeanList.clear();
        //重新排序绘制
        for (int i = 0; i < effectGroups.size(); i++) {
            List<TrackBean> trackBeans = effectGroups.get(i).trackBeans;
            for (TrackBean trackBean : trackBeans) {
                addEffectTrackBean(trackBean);
            }
        }
        if (mSelectedTrack != null) {
            mSelectedTrackIndex = trackBeanList.indexOf(mSelectedTrack);
        }
    }

    /**
     * effect是否可以加入某个分组
     *
     * @param effect
     * @return
     */
    @Override
    public boolean canBeAddEffect(SXEffect effect) {
        // An empty list always accepts. Otherwise the effect is accepted if any row passes
        // isInThisGroup.
        if (trackBeanList.size() == 0) {
            return true;
        }
        boolean isInThisGroup = false;
        for (EffectGroup effectGroup : effectGroups) {
            isInThisGroup = isInThisGroup(effectGroup, effect);
            if (isInThisGroup) {
                break;
            }
        }
        return isInThisGroup;
    }

    /**
     * Sorts in place by mStartX in ascending order and returns the same list object.
     */
    private List<TrackBean> getNewGroupList(List<TrackBean> list) {
        Collections.sort(list, new Comparator<TrackBean>() {
            @Override
            public int compare(TrackBean t1, TrackBean t2) {
                return t1.mStartX - t2.mStartX;
            }
        });
        return list;

    }

    /**
     * The candidate span starts at the playhead, at main-track scrollX plus SCREEN_WIDTH_HALF, and
     * is as wide as the effect's duration. A bar blocks the row if it contains the span's start,
     * contains its end, or lies inside it. For example, a span of 600 to 800 is blocked by a bar
     * of 750 to 900 but not by one of 820 to 900. The comparisons are inclusive, so a bar ending
     * exactly at 600 also blocks it.
     */
    private boolean isInThisGroup(EffectGroup effectGroup, SXEffect effect) {
        boolean isInThisGroup = true;
        int startPointX = TrackUtil.getInstance().getMainTrackScrollX() + TrackConfig.SCREEN_WIDTH_HALF;
        int durationWidth = TrackUtil.getInstance().getDurationWidth(effect.getDuration());
        for (TrackBean trackBean : effectGroup.trackBeans) {
            if (trackBean.mStartX <= startPointX && trackBean.mEndX >= startPointX) {
                isInThisGroup = false;
                break;
            } else if (trackBean.mStartX <= (startPointX + durationWidth) && trackBean.mEndX >= (startPointX + durationWidth)) {
                isInThisGroup = false;
                break;
            } else if (trackBean.mStartX >= startPointX && trackBean.mEndX <= (startPointX + durationWidth)) {
                isInThisGroup = false;
                break;
            }
        }
        return isInThisGroup;
    }

    /**
     * Strict inequalities mean a tap exactly on a bar's edge misses it. All bars are checked with
     * no early exit, so if several contained the point, the last one in list order would end up
     * selected. Tapping the bar that is already selected counts as a click but sends no new
     * notification. isSelected tells the manager whether something was selected before.
     */
    private boolean setSelectTrack() {
        boolean isClick = false;
        for (int i = 0; i < trackBeanList.size(); i++) {
            TrackBean trackBean = trackBeanList.get(i);
            //在轨道坐标点击
            if (trackBean.mStartX < clickX && trackBean.mEndX > clickX && trackBean.mStartY < clickY && trackBean.mStartY + trackHeight > clickY) {
                boolean isSelected = mSelectedTrack != null;
                if (mSelectedTrack == null || !mSelectedTrack.id.equals(trackBean.id)) {
                    mSelectedTrack = trackBean;
                    mSelectedTrackIndex = i;
                    mSelectedTrack.isSelected = true;
                    trackBeanList.get(mSelectedTrackIndex).isSelected = true;
                    TrackActionManager.getInstance().onEffectSelect(mSelectedTrack.effect, isSelected);
                }
                isClick = true;
            }
        }
        return isClick;

    }

    /**
     * x comes from the effect's start time, offset by the timeline origin. For example, with
     * SCREEN_WIDTH_HALF 540, a start time that maps to 300 px and a duration that maps to 200 px,
     * the bar spans 840 to 1040. y comes from the level, and the handle hit rects extend one
     * bitmap width outside each edge.
     */
    private TrackBean getTrackBeanByEffect(SXEffect effect, int level) {
        TrackBean trackBean = new TrackBean();
        trackBean.id = effect.getEffectId();
        trackBean.origDuration = 3.0;
        trackBean.duration = effect.getDuration();
        trackBean.durationWidth = TrackUtil.getInstance().getDurationWidth(trackBean.duration);
        trackBean.mediaType = 7;
        trackBean.effect = effect;
        trackBean.mStartFrameIndex = 0;
        trackBean.mEndFrameIndex = trackBean.origDuration;
        trackBean.mStartX = TrackConfig.SCREEN_WIDTH_HALF + TrackUtil.getInstance().getDurationWidth(effect.getStartTime());
        trackBean.touchPoint = 0;
        trackBean.mEndX = trackBean.mStartX + trackBean.durationWidth;
        trackBean.mLevel = level;
        trackBean.mStartY = TrackConfig.TRACK_HEIGHT * trackBean.mLevel;
        trackBean.mLeftRect = new RectF(trackBean.mStartX - mLeftSeekBitmap.getWidth(), trackBean.mStartY, trackBean.mStartX, trackBean.mStartY + trackHeight);
        trackBean.mRightRect = new RectF(trackBean.mEndX, trackBean.mStartY, trackBean.mEndX + mLeftSeekBitmap.getWidth(), trackBean.mStartY + trackHeight);
        return trackBean;
    }

    /**
     * Records the end time measured from the origin; for the bar at 840 to 1040 above, that is
     * getDurationByLength(500).
     */
    private void addEffectTrackBean(TrackBean trackBean) {
        Logger.e("cf trackBean.id=" + trackBean.id + " level=" + trackBean.mLevel);
        trackBeanList.add(trackBean);
        updateSelfMaxDuration(trackBean.id, TrackUtil.getInstance().getDurationByLength(trackBean.mEndX - TrackConfig.SCREEN_WIDTH_HALF));
        parentView.requestLayout();
        parentView.invalidate();
    }

    @Override
    public int getMaxDurationWidth() {
        return mMaxDurationWidth;
    }

    /**
     * These track and main-track callbacks have empty bodies in this view.
     */
    @Override
    public void addTrack(SXTrack sxTrack) {

    }

    @Override
    public void removeTrack(SXTrack sxTrack) {

    }

    @Override
    public void updateTrack(SXTrack sxTrack) {

    }

    @Override
    public void updateTrackDuration(SXTrack sxTrack) {

    }

    @Override
    public void addTrackGroup(List<SXTrackGroup> list, int i) {

    }

    @Override
    public void addMainTrack(List<SXMediaTrack> list) {

    }

    @Override
    public void removeMainTrack(SXMediaTrack sxMediaTrack) {

    }

    @Override
    public void cancelSelectTrackByClick() {

    }

    @Override
    public void updateMainTrack(SXMediaTrack sxMediaTrack) {

    }

    @Override
    public void updateMainTrackDuration(SXMediaTrack sxmediaTrack) {

    }

    /**
     * Builds the same bean as getTrackBeanByEffect but appends it straight to trackBeanList and
     * puts it in no EffectGroup. saveEffect and the row check in isInThisGroup therefore do not
     * see it.
     */
    public void addEffectSource(SXEffect sxEffect, int level) {
        //获取左右两边时间
        //获取中间的时间：有多少帧，得到宽度
        TrackBean trackBean = new TrackBean();
        trackBean.id = sxEffect.getEffectId();
        trackBean.origDuration = 3.0;
        trackBean.duration = sxEffect.getDuration();
        trackBean.durationWidth = TrackUtil.getInstance().getDurationWidth(trackBean.duration);
        trackBean.mediaType = 7;
        trackBean.effect = sxEffect;
        trackBean.mStartFrameIndex = 0;
        trackBean.mEndFrameIndex = trackBean.origDuration;
        //具体位置
        trackBean.mStartX = TrackConfig.SCREEN_WIDTH_HALF + TrackUtil.getInstance().getDurationWidth(sxEffect.getStartTime());
        trackBean.touchPoint = 0;
        trackBean.mEndX = trackBean.mStartX + trackBean.durationWidth;
        trackBean.mLevel = level;
        trackBean.mStartY = TrackConfig.TRACK_HEIGHT * trackBean.mLevel;
        trackBean.mLeftRect = new RectF(trackBean.mStartX - mLeftSeekBitmap.getWidth(), trackBean.mStartY, trackBean.mStartX, trackBean.mStartY + trackHeight);
        trackBean.mRightRect = new RectF(trackBean.mEndX, trackBean.mStartY, trackBean.mEndX + mLeftSeekBitmap.getWidth(), trackBean.mStartY + trackHeight);

        trackBeanList.add(trackBean);
        updateSelfMaxDuration(trackBean.id, TrackUtil.getInstance().getDurationByLength(trackBean.mEndX - TrackConfig.SCREEN_WIDTH_HALF));
        parentView.requestLayout();
        parentView.invalidate();

    }

    @Override
    public void addEffectList(List<SXEffect> list, int i) {

    }

    @Override
    public void onProgressChanged(double currentDuration) {


    }

    @Override
    public void onMovingUp() {

    }

    @Override
    public void onMovingDown() {

    }

    /**
     * Accepts a proposed edge x only if it keeps the bar's width positive and does not cross the
     * neighbour in the same row. The previous or next entry of trackBeanList counts as a neighbour
     * only when it has the same level, which depends on the list being in row-then-position order.
     */
    private boolean canBeMove(int index, int x, int touchPoint) {
        //不能滑出子轨道
        if (isOutSize(touchPoint, mSelectedTrack, x)) {
            return false;
        }
        // For the first bar in the list, or the first in its row (the previous entry has a lower
        // level), the left edge must stay right of the timeline origin. Otherwise it must stay
        // right of the previous bar's end; for example, with a previous end of 700, x 701 is
        // allowed but 700 is not.
        if (touchPoint == 1) {
            if (index == 0 || trackBeanList.get(index - 1).mLevel < trackBeanList.get(index).mLevel) {
                if (x > TrackConfig.SCREEN_WIDTH_HALF) {
                    return true;
                } else {
                    return false;
                }
            } else if (x > trackBeanList.get(index - 1).mEndX) {
                //判断左边是否重叠

                return true;
            } else {
                return false;
            }

        } else if (touchPoint == 2) {
            // The last bar in its row can extend right without limit; any other bar must stay left
            // of the next bar's start.
            if (index + 1 == trackBeanList.size() || trackBeanList.get(index).mLevel < trackBeanList.get(index + 1).mLevel) {
                return true;
            } else if (x < trackBeanList.get(index + 1).mStartX) {
                //判断右边是否重叠
                return true;
            } else {
                return false;
            }

        }
        // In the idle state nothing moves.
        return false;

    }

    /**
     * The left edge must stay below mEndX and the right edge above mStartX; equality counts as
     * out, so a bar can never reach zero width.
     */
    private boolean isOutSize(int touchPoint, TrackBean mSelectedTrack, int x) {
        if (touchPoint == 1) {
            if (x >= mSelectedTrack.mEndX) {
                return true;
            }
        } else if (touchPoint == 2) {
            if (x <= mSelectedTrack.mStartX) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTrackSelect(SXTrack track, boolean isTransition) {
    }

    /**
     * Selects by effect id when selection comes from outside. Unlike setSelectTrack, it does not
     * notify TrackActionManager.
     */
    @Override
    public void onEffectSelect(SXEffect effect, boolean isFromUser) {
        for (int i = 0; i < trackBeanList.size(); i++) {
            TrackBean trackBean = trackBeanList.get(i);
            if (trackBean.id.equals(effect.getEffectId())) {
                mSelectedTrack = trackBean;
                mSelectedTrackIndex = i;
                mSelectedTrack.isSelected = true;
                trackBeanList.get(mSelectedTrackIndex).isSelected = true;
                parentView.requestLayout();
                parentView.invalidate();
                break;
            }
        }
    }

    @Override
    public void onTouchScroll() {

    }

    @Override
    public void onClickTransition(SXTrack track) {

    }

    @Override
    public void onTrackUnSelect(SXTrack track) {

    }

    /**
     * Clears the selection only if the effect being unselected is the selected one.
     */
    @Override
    public void onEffectUnSelect(SXEffect effect) {

        if (effect != null && mSelectedTrack != null) {
            if (mSelectedTrack.id.equals(effect.getEffectId())) {
                mSelectedTrack = null;
                parentView.invalidate();
            }
        }

    }

    @Override
    public void updateEffect(SXEffect effect) {

    }

    @Override
    public void updateEffectDuration(SXEffect effect) {

    }

    @Override
    public void updateScaleSize(float size) {

    }

    @Override
    public void hideDetailFragment() {

    }

    /**
     * Uses the last entry's row as the bottom row, which holds after a row-order rebuild; an empty
     * list gives a height of 0.
     */
    @Override
    public int getHeight() {
        int height = 0;
        if (trackBeanList.size() > 0) {
            height = trackBeanList.get(trackBeanList.size() - 1).mStartY + trackHeight;
        }
        return height;
    }
}
