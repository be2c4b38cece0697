/*
 * Draws and edits the video-effect rows of a multi-track timeline inside a TrackGroupView. Each
 * SXVideoEffect becomes a TrackBean whose pixel span comes from its start time and duration,
 * offset by SCREEN_WIDTH_HALF, and is stored in one of six EffectGroup rows; a newly added effect
 * goes into the first row where it does not overlap. trackBeanList is the flattened, row-ordered
 * list of those beans that drawing, hit testing, trimming and height all read, and it is rebuilt
 * whenever a row changes. A tap selects a bean through isClicked, dragging a selected bean's left
 * or right handle trims it on ACTION_UP and reports the cut to TrackActionManager, and each bean's
 * end time feeds mDurationMap to size the timeline. saveEffect and setEffectGroup turn the rows
 * into and out of a JSON string kept in the draft.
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
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;
import com.quaveren.sxedit.SXVideoEffect;
import com.quaveren.sxedit.types.SXEffectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements TrackView so TrackGroupView can forward drawing, touch and effect events to it; only
 * the effect-related callbacks and drawing do work here.
 */
public class EffectTrackInstance implements TrackGroupView.TrackView {
    Context context;
    private TrackGroupView parentView;
    /**
     * The default and both handle bitmaps are scaled in init to exactly one track height.
     */
    Bitmap mDefaultBitmap;
    Bitmap mLeftSeekBitmap;
    Bitmap mRightSeekBitmap;
    /**
     * Bean whose handles are drawn and hit-tested; after selection it is the same object as
     * trackBeanList.get(mSelectedTrackIndex).
     */
    private TrackBean mSelectedTrack = null;
    /**
     * Position of the selected bean in trackBeanList, used by canBeMove to look at its neighbours;
     * refreshed with indexOf after the list is rebuilt.
     */
    private int mSelectedTrackIndex = 0;
    private Paint pText = null;
    /**
     * One dp in pixels, the unit for insets, bar thickness and text offsets in onDraw.
     */
    private float pxSize;
    /**
     * Grows only in updateSelfMaxDuration, but updateMaxDuration may set it to any positive width;
     * onDraw draws nothing while it is zero or less.
     */
    public int mMaxDurationWidth;//最大轨道长度
    public double mSelfMaxDuration;//自身最大轨道时长

    /**
     * Position of the last ACTION_DOWN; isClicked reads it later, so a down event must reach
     * onTouchEvent before isClicked is called.
     */
    private float clickX;
    private float clickY;
    /**
     * True only from an ACTION_DOWN on a handle of the selected bean until the next ACTION_UP;
     * eventX is then the x of the dragged edge, not of the finger.
     */
    public boolean isSelectMoving;
    public float eventX;
    public float eventY;

    /**
     * Holds the beans of group 0, then group 1 and so on, as rebuilt from effectGroups; canBeMove
     * and getHeight depend on this order.
     */
    private List<TrackBean> trackBeanList;
    private float mDefaultTextSize;

    private int trackHeight;//画布中轨道的高度
    /**
     * Maps effect id to that effect's end time on the timeline, derived from mEndX -
     * SCREEN_WIDTH_HALF; its maximum is mSelfMaxDuration.
     */
    HashMap<String, Double> mDurationMap = new HashMap<>();

    /**
     * Six rows; a group's position in effectGroups is its level, and its beans are drawn at y =
     * level * TRACK_HEIGHT.
     */
    EffectGroup effectGroup1 = new EffectGroup(0,"0");
    EffectGroup effectGroup2 = new EffectGroup(1,"1");
    EffectGroup effectGroup3 = new EffectGroup(2,"2");
    EffectGroup effectGroup4 = new EffectGroup(3,"3");
    EffectGroup effectGroup5 = new EffectGroup(4,"4");
    EffectGroup effectGroup6 = new EffectGroup(5,"5");

    private List<EffectGroup> effectGroups = new ArrayList<>();

    public EffectTrackInstance(TrackGroupView parent) {
        init(parent);
    }

    @Override
    public void init(TrackGroupView parent) {
        this.parentView = parent;
        context = parentView.getContext();
        pxSize = ScreenUtil.INSTANCE.dp2px( 1f);
        mDefaultTextSize = ScreenUtil.INSTANCE.dp2px( 13f);
        trackHeight = TrackConfig.TRACK_HEIGHT;
        trackBeanList = new ArrayList<>();

        // Each bitmap is scaled by trackHeight divided by its own height, so a 120 px tall icon
        // with trackHeight 60 is scaled by 0.5 and ends up one row tall.
        Bitmap bitmapDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default_pic);
        float mDefaultSizeScale = trackHeight * 1f / bitmapDefault.getHeight();
        mDefaultBitmap = Utils.scaleBitmap(bitmapDefault, mDefaultSizeScale);
        Bitmap bitmapLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tiaojiekuang_zuo);
        float mSeekLeftSizeScale = trackHeight * 1f / bitmapLeft.getHeight();
        mLeftSeekBitmap = Utils.scaleBitmap(bitmapLeft, mSeekLeftSizeScale);
        Bitmap bitmapRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tiaojiekuang_you);
        float mSeekRightSizeScale = trackHeight * 1f / bitmapRight.getHeight();
        mRightSeekBitmap = Utils.scaleBitmap(bitmapRight, mSeekRightSizeScale);

        pText = new Paint();
        pText.setColor(context.getResources().getColor(R.color.text_white));
        pText.setTextSize(mDefaultTextSize);

        // The order of this list is the row order used by the first-fit search in addEffectTrack
        // and by the outer list index in saveEffect and setEffectGroup.
        effectGroups.add(effectGroup1);
        effectGroups.add(effectGroup2);
        effectGroups.add(effectGroup3);
        effectGroups.add(effectGroup4);
        effectGroups.add(effectGroup5);
        effectGroups.add(effectGroup6);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until some width is known, either from an added effect or from an
        // external maximum duration.
        if (canvas == null || mMaxDurationWidth <= 0){
            return;
        }

        //画特效片段
        Paint p_bg = new Paint();
        p_bg.setColor(context.getResources().getColor(R.color.bg_item_track_blue));
        for (int i=0;i<trackBeanList.size();i++){
            TrackBean trackBean = trackBeanList.get(i);
            // The segment is inset 2 dp at top and bottom so neighbouring rows stay visually
            // apart.
            RectF rectF = new RectF(trackBean.mStartX, trackBean.mStartY + 2 * pxSize, trackBean.mEndX, trackBean.mStartY + trackHeight - 2 * pxSize);
            canvas.drawRoundRect(rectF, 2 * pxSize, 2 * pxSize, p_bg);
            pText.setColor(context.getResources().getColor(R.color.white));
            canvas.save();
            // Clipping keeps the label inside short segments; save and restore undo the clip
            // before the next bean.
            canvas.clipRect(rectF);
            canvas.drawText("视频特效", trackBean.mStartX + 8 * pxSize, trackBean.mStartY + 12 * pxSize + mDefaultTextSize / 2, pText);
            canvas.restore();
        }

        if(mSelectedTrack != null){
            Paint p = new Paint();
            p.setColor(context.getResources().getColor(R.color.bg_track_blake));
            Matrix m = new Matrix();
            Matrix m2 = new Matrix();
            // touchPoint 0 is a still selection, 1 a left-handle drag and 2 a right-handle drag,
            // as set by onTouchEvent.
            switch (mSelectedTrack.touchPoint){
                case 0:
                    // Handles sit just outside the segment edges, with white 2 dp bars along the
                    // top and bottom between them.
                    m.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, m, p);
                    RectF top = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + pxSize * 2);
                    RectF bottom = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY + trackHeight - pxSize * 2, mSelectedTrack.mEndX, mSelectedTrack.mStartY + trackHeight);
                    p.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(top, p);
                    canvas.drawRect(bottom, p);
                    m2.postTranslate(mSelectedTrack.mEndX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, m2, p);
                    break;
                case 1:
                    // While the paint still has the dark colour, the span between the old start
                    // and the dragged left edge is covered; the left handle then follows eventX
                    // while the right side stays at mEndX.
                    canvas.drawRect(new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, eventX, mSelectedTrack.mStartY + trackHeight), p);
                    m.postTranslate(eventX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, m, p);
                    RectF top2 = new RectF(eventX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + pxSize * 2);
                    RectF bottom2 = new RectF(eventX, mSelectedTrack.mStartY + trackHeight - pxSize * 2, mSelectedTrack.mEndX, mSelectedTrack.mStartY + trackHeight);
                    p.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(top2, p);
                    canvas.drawRect(bottom2, p);
                    m2.postTranslate(mSelectedTrack.mEndX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, m2, p);
                    break;
                case 2:
                    // Mirror of the left drag: the span between eventX and the old end is
                    // darkened, and the right handle and bars end at eventX.
                    canvas.drawRect(new RectF(eventX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + trackHeight), p);
                    m.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, m, p);
                    RectF top3 = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, eventX, mSelectedTrack.mStartY + pxSize * 2);
                    RectF bottom3 = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY + trackHeight - pxSize * 2, eventX, mSelectedTrack.mStartY + trackHeight);
                    p.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(top3, p);
                    canvas.drawRect(bottom3, p);
                    m2.postTranslate(eventX, mSelectedTrack.mStartY );
                    canvas.drawBitmap(mRightSeekBitmap, m2, p);
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickX = event.getX();
                clickY = event.getY();
                if(mSelectedTrack != null){
                    // difX keeps the edge from jumping to the finger: with mStartX 500 and a touch
                    // at 480 inside the left handle, difX is 20 and eventX starts at 500.
                    if (mSelectedTrack.mLeftRect.contains(event.getX(), event.getY())) {//点击在Seek左
                        mSelectedTrack.difX = mSelectedTrack.mLeftRect.right - event.getX();//手指距离边框有一段距离
                        TrackActionManager.getInstance().onMovingDown();
                        // The parent stops vertical scrolling so a handle drag is not taken as a
                        // scroll.
                        parentView.setCanVerticalScroll(false);

                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        mSelectedTrack.touchPoint = 1;
                        isSelectMoving = true;
                        // A down event on a handle returns true here without being passed to
                        // parentView.getOnTouchEvent.
                        return true;
                    } else if (mSelectedTrack.mRightRect.contains(event.getX(), event.getY())) {//点击在Seek右
                        // For the right handle difX is measured to the handle's left side, which
                        // is mEndX, so eventX starts at the current end.
                        mSelectedTrack.difX =  mSelectedTrack.mRightRect.left - event.getX();
                        TrackActionManager.getInstance().onMovingDown();
                        parentView.setCanVerticalScroll(false);
                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        mSelectedTrack.touchPoint = 2;
                        isSelectMoving = true;
                        return true;
                    } else{
                        // A down event anywhere else returns the selection to its still state.
                        mSelectedTrack.touchPoint = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSelectMoving){
                    // canBeMove gets the edge x cast to int; when it refuses, eventX keeps its
                    // last allowed value, so the edge stops at the limit while the view still
                    // redraws.
                    if(canBeMove( mSelectedTrackIndex, (int) (event.getX() + mSelectedTrack.difX), mSelectedTrack.touchPoint)){
                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        if(mSelectedTrack.touchPoint == 1){//左边缘在移动
                            // Only the duration is updated live; mStartX and the frame indices
                            // change on ACTION_UP.
                            trackBeanList.get(mSelectedTrackIndex).duration = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                        } else if(mSelectedTrack.touchPoint == 2){//移动右边缘
                            trackBeanList.get(mSelectedTrackIndex).duration = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                            // Dragging the right edge raises the recorded end time at once, so the
                            // timeline width can grow during the drag without scrolling.
                            updateSelfMaxDuration(mSelectedTrack.id, TrackUtil.getInstance().getDurationByLength(eventX - TrackConfig.SCREEN_WIDTH_HALF));
                        }
                    }
                    parentView.invalidate();//触发onDraw
                }
                break;
            case MotionEvent.ACTION_UP:
                // Called for every ACTION_UP, including plain taps.
                TrackActionManager.getInstance().onMovingUp();

                if (isSelectMoving) {//滑动结束，重新构造片段
                    // Records which edge was dragged so cutTrackOrEffect learns it after the bean
                    // has been rewritten.
                    int oldTouchPoint = mSelectedTrack.touchPoint;
                    switch (mSelectedTrack.touchPoint){
                        case 1://左边缘在移动
                            double duration = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                            trackBeanList.get(mSelectedTrackIndex).duration = duration;
                            // The end stays fixed and the start moves: with mEndFrameIndex 3 and a
                            // new duration of 1.2 the start becomes 1.8.
                            trackBeanList.get(mSelectedTrackIndex).mStartFrameIndex = trackBeanList.get(mSelectedTrackIndex).mEndFrameIndex - duration;
                            trackBeanList.get(mSelectedTrackIndex).mStartX = (int) eventX;
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF();
                            // Both handle rectangles are rebuilt from the new edges so the next
                            // ACTION_DOWN hit test matches what is drawn.
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mStartX - mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY,
                                    trackBeanList.get(mSelectedTrackIndex).mStartX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);//重新构造左Seek矩阵
                            trackBeanList.get(mSelectedTrackIndex).mRightRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mEndX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY,
                                    trackBeanList.get(mSelectedTrackIndex).mEndX + mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);//重新构造右Seek矩阵
                            break;
                        case 2://移动右边缘
                            duration = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                            trackBeanList.get(mSelectedTrackIndex).duration = duration;
                            // The start stays fixed and the end moves: mEndFrameIndex becomes
                            // mStartFrameIndex plus the new duration.
                            trackBeanList.get(mSelectedTrackIndex).mEndFrameIndex = trackBeanList.get(mSelectedTrackIndex).mStartFrameIndex + duration;
                            trackBeanList.get(mSelectedTrackIndex).mEndX = (int) eventX;
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mStartX - mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY,
                                    trackBeanList.get(mSelectedTrackIndex).mStartX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);//重新构造左Seek矩阵
                            trackBeanList.get(mSelectedTrackIndex).mRightRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mEndX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY,
                                    trackBeanList.get(mSelectedTrackIndex).mEndX + mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + trackHeight);//重新构造右Seek矩阵
                            break;
                    }
                    mSelectedTrack = trackBeanList.get(mSelectedTrackIndex);
                    TrackActionManager.getInstance().cutTrackOrEffect(mSelectedTrack, oldTouchPoint);
                    // After the cut the end time is recorded again, this time asking the timeline
                    // to scroll.
                    updateSelfMaxDuration(mSelectedTrack.id, TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - TrackConfig.SCREEN_WIDTH_HALF), true);
                }
                // Reset on every ACTION_UP so a later tap is not treated as a drag.
                isSelectMoving = false;
                break;
        }

        // Everything except a handle down event is also handed to the parent view.
        return parentView.getOnTouchEvent(event);
    }

    /**
     * Variant used while data changes, which never scrolls the timeline.
     */
    private void updateSelfMaxDuration(String id, double duration){
        updateSelfMaxDuration(id, duration, false);
    }

    /**
     * 更新自身轨道的最大时长
     * @param id 片段id
     * @param newDuration 片段的新时长
     * @param toScroll 是否滚动时间轴
     */
    private void updateSelfMaxDuration(String id, double newDuration, boolean toScroll){
        // Negative values are ignored, e.g. when a bean's end x lies left of SCREEN_WIDTH_HALF, so
        // they never reach the map.
        if(newDuration < 0){
            return;
        }
        mDurationMap.put(id, newDuration);
        // The maximum is taken over all recorded effects, so shrinking the longest effect can
        // lower it; the map is never empty here because of the put above.
        mSelfMaxDuration = Collections.max(mDurationMap.values());
        int currentSelfDurationWidth = TrackUtil.getInstance().getDurationWidth(mSelfMaxDuration);
        // Here the width can only grow; a shorter maximum does not narrow the view.
        if (mMaxDurationWidth < currentSelfDurationWidth) {
            mMaxDurationWidth = currentSelfDurationWidth;
        }
        // The new maximum is passed on to TrackUtil with the given scroll flag, and the parent is
        // laid out again so its size follows mMaxDurationWidth.
        TrackUtil.getInstance().updateMaxTrackDuration(3, mSelfMaxDuration, toScroll);
        parentView.requestLayout();
        parentView.invalidate();
    }
    //外部最大轨道时长发生变化
    @Override
    public void updateMaxDuration(double duration, boolean toScroll) {
        // A value equal to this view's own maximum changes nothing.
        if (mSelfMaxDuration != duration){//外部更新的duration不等于自己
            // Non-positive values and updates without scroll are ignored; otherwise the width is
            // replaced and may shrink.
            if(duration<= 0 || !toScroll){
                return;
            }
            mMaxDurationWidth = TrackUtil.getInstance().getDurationWidth(duration);
            parentView.requestLayout();
            parentView.invalidate();
        }
    }

    @Override
    public boolean isClicked() {
        //判断是否点在了片段上,是否选中了片段
        if (setSelectTrack()) {
            return true;
        }
        return false;
    }

    /**
     * 取消当前选中的特效
     */
    @Override
    public void cancelSelectEffectByClick() {
        // Only the manager is told; the local selection is cleared in onEffectUnSelect, and only
        // when its id matches.
        if(mSelectedTrack != null){
            TrackActionManager.getInstance().onEffectUnSelect(mSelectedTrack.effect);
        }
    }

    @Override
    public void updateEffect(SXEffect effect) {
        // Null and effects that are not SXVideoEffect are ignored.
        if(effect == null || !(effect instanceof SXVideoEffect)){
            return;
        }
        for (TrackBean bean : trackBeanList){
            if (bean.id.equals(effect.getEffectId())){
                // The end time is recomputed from the bean's stored mEndX; the bean's geometry is
                // not changed here.
                updateSelfMaxDuration(bean.id,TrackUtil.getInstance().getDurationByLength(bean.mEndX - TrackConfig.SCREEN_WIDTH_HALF) );
                break;
            }
        }
    }

    @Override
    public void removeEffect(SXEffect effect) {
        if(effect == null || !(effect instanceof SXVideoEffect)){
            return;
        }
        for (TrackBean bean : trackBeanList){
            if (bean.id.equals(effect.getEffectId())){
                // Removing inside the for-each loop works only because of the break below; the
                // iterator would throw on its next step after the list changed.
                trackBeanList.remove(bean);
                // mLevel gives the row, so the bean is dropped from the group that holds it as
                // well.
                effectGroups.get(bean.mLevel).trackBeans.remove(bean);
                mDurationMap.remove(bean.id);
                // Falls back to 0 because Collections.max throws on an empty collection.
                mSelfMaxDuration = mDurationMap.isEmpty() ? 0 : Collections.max(mDurationMap.values());
                // The maximum is reported without scrolling, and mMaxDurationWidth is left as it
                // is.
                TrackUtil.getInstance().updateMaxTrackDuration(3, mSelfMaxDuration, false);
                parentView.requestLayout();
                parentView.invalidate();
                TrackActionManager.getInstance().onEffectUnSelect(effect);
                if (mSelectedTrack != null) {
                    // Removing a bean shifts later positions, so the selected index is looked up
                    // again.
                    mSelectedTrackIndex = trackBeanList.indexOf(mSelectedTrack);
                }
                break;
            }
        }
    }

    @Override
    public void addEffect(SXEffect effect) {
        // instanceof is false for null, so a null effect is ignored as well.
        if(!(effect instanceof SXVideoEffect)){
            return;
        }
        // An effect already shown, matched by id, is not added twice.
        for (TrackBean bean : trackBeanList){
            if (bean.id.equals(effect.getEffectId())){
                return;
            }
        }
        // When no row has room the effect is not shown.
        if(canBeAddEffect(effect)){
            addEffectTrack(effect);
        }
    }

    @Override
    public void addEffectList(List<SXEffect> effects, int level) {
        if(effects != null){
            for (SXEffect effect : effects){
                for (TrackBean bean : trackBeanList){
                    if (bean.id.equals(effect.getEffectId())){
                        continue;
                    }
                }

            }
        }
    }

    @Override
    public void onEffectUnSelect(SXEffect effect) {
        // Ignores unselect calls for any effect other than the selected one.
        if(effect == null || mSelectedTrack == null || !mSelectedTrack.id.equals(effect.getEffectId())){
            return;
        }
        mSelectedTrack = null;
        parentView.invalidate();
    }

    @Override
    public void onEffectSelect(SXEffect effect, boolean hasEffectSelect) {
        // index counts loop steps so mSelectedTrackIndex matches the bean's position in
        // trackBeanList.
        int index = 0;
        for (TrackBean bean : trackBeanList) {
            if (bean.id.equals(effect.getEffectId())){
                mSelectedTrack = bean;
                mSelectedTrackIndex = index;
                mSelectedTrack.isSelected = true;
                trackBeanList.get(index).isSelected = true;
                parentView.requestLayout();
                parentView.invalidate();
                break;
            }
            index ++;
        }
    }

    public void setEffectGroup(String effectInfo, SXMediaTrack mainTrack){
        if (TextUtils.isEmpty(effectInfo)){
            return;
        }
        // The outer list of effectGroups in the JSON is indexed by group, matching saveEffect, so
        // it needs at most six entries.
        EffectInfo  info = OkHttpPool.GSON_INSTANCE.fromJson(effectInfo, EffectInfo.class);
        List<List<EffectBean>> effectBeans = info.effectGroups;
        for (int i = 0; i < effectBeans.size();i++){
            for (EffectBean effectBean : effectBeans.get(i)){
                TrackBean  trackBean = null;
                // Only entries of the video effect type get a bean, looked up on mainTrack by id,
                // and the row level comes from the saved entry.
                if (effectBean.type == SXEffectType.VIDEO_EFFECT.ordinal()){
                    SXEffect effect = mainTrack.getVideoEffect(effectBean.id);
                    trackBean = getTrackBeanByEffect(effect, effectBean.level);
                }
                effectGroups.get(i).trackBeans.add(trackBean);
            }
        }
        // The flat list is rebuilt in row order, and each bean's end time is recorded as it is
        // added.
        trackBeanList.clear();
        for (int i = 0; i< effectGroups.size();i++){
            for(TrackBean trackBean : effectGroups.get(i).trackBeans){
                addEffectTrackBean(trackBean);
            }
        }
    }

    public void saveEffect(DraftData draftData){
        // Produces the JSON read by setEffectGroup: one list per group in effectGroups order, each
        // entry holding id, level and the effect type ordinal.
        List<List<EffectBean>> savedGroups = new ArrayList<>();
        for (EffectGroup group : effectGroups){
            List<EffectBean> effects = new ArrayList<>();
            for (TrackBean bean : group.trackBeans){
                effects.add(new EffectBean(bean.id,group.level,bean.effect.getType().ordinal()));
            }
            savedGroups.add(effects);
        }
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.effectGroups = savedGroups;
        draftData.setEffectInfo(OkHttpPool.GSON_INSTANCE.toJson(effectInfo));
    }

    /**
     * First fit: the new effect goes into the lowest-numbered row where isInThisGroup finds no
     * overlap.
     */
    private void addEffectTrack(SXEffect effect){
        for (int i = 0; i < effectGroups.size();i++){
            EffectGroup group = effectGroups.get(i);
            if (isInThisGroup(group,effect)){
                TrackBean trackBean = getTrackBeanByEffect(effect, i);
                group.trackBeans.add(trackBean);
                // The row is kept sorted by start x so canBeMove's neighbour checks compare with
                // the adjacent segments.
                group.trackBeans = getNewGroupList(group.trackBeans);
                break;
            }
        }
        // The flat list is rebuilt from all rows and every bean is added again, which also
        // re-records each end time in mDurationMap.
        trackBeanList.clear();
        for (int i = 0; i < effectGroups.size();i++){
            for (TrackBean bean : effectGroups.get(i).trackBeans){
                addEffectTrackBean(bean);
            }
        }
        // The rebuild may move the selected bean, so its index is looked up again.
        if (mSelectedTrack != null) {
            mSelectedTrackIndex = trackBeanList.indexOf(mSelectedTrack);
        }
    }

    @Override
    public boolean canBeAddEffect(SXEffect effect) {
        // With no beans, any effect can be added.
        if (trackBeanList.size() == 0){
            return true;
        }
        // True when any row has room; with six rows, at most six effects can overlap at one point
        // in time.
        for (EffectGroup group : effectGroups){
            if (isInThisGroup(group,effect)){
                return true;
            }
        }
        return false;
    }
    /**
     * Sorts the given list in place by mStartX and returns that same list; subtracting int pixel
     * values gives the ordering.
     */
    private List<TrackBean> getNewGroupList(List<TrackBean> trackBeans){
        Collections.sort(trackBeans, new Comparator<TrackBean>() {
            @Override
            public int compare(TrackBean o1, TrackBean o2) {
                return o1.mStartX - o2.mStartX;
            }
        });
        return trackBeans;
    }

    private boolean isInThisGroup(EffectGroup group, SXEffect effect){
        // The candidate span starts at the playhead, the scroll position plus SCREEN_WIDTH_HALF,
        // and is as wide as the effect's duration.
        int starX = TrackUtil.getInstance().getMainTrackScrollX()+ TrackConfig.SCREEN_WIDTH_HALF;
        int endX = starX + TrackUtil.getInstance().getDurationWidth(effect.getDuration());
        if (group.trackBeans.size() == 0){
            return true;
        }
        for (TrackBean trackBean : group.trackBeans){
            // Touching edges do not count as overlap: a row with a bean from 600 to 900 accepts a
            // new span starting at 900.
            if (endX <= trackBean.mStartX || starX >= trackBean.mEndX){

            }else {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据点击位置选中特效片段，点在片段上时返回true
     */
    private boolean setSelectTrack() {
        // The loop does not stop at the first hit, so every bean under the point is tested.
        boolean selectEffect =false;
        for (int i = 0; i < trackBeanList.size(); i++) {
            TrackBean trackBean = trackBeanList.get(i);
            // Comparisons are strict, so a tap exactly on an edge or on a row boundary selects
            // nothing.
            if (trackBean.mStartX < clickX && trackBean.mEndX > clickX
                    && trackBean.mStartY < clickY && trackBean.mStartY + trackHeight > clickY) {
                selectEffect = true;
                // hasSelected tells the manager whether another bean was selected before this one.
                boolean hasSelected = mSelectedTrack != null;
                // Tapping the already selected bean returns true without notifying the manager
                // again.
                if(mSelectedTrack == null || !mSelectedTrack.id.equals(trackBean.id)){//之前选择是空或者是选中的不是这个
                    mSelectedTrack = trackBean;
                    mSelectedTrackIndex = i;
                    mSelectedTrack.isSelected = true;
                    trackBeanList.get(i).isSelected = true;
                    TrackActionManager.getInstance().onEffectSelect(mSelectedTrack.effect, hasSelected);
                }
            }
        }
        return selectEffect;
    }

    /**
     * 获取最大轨道的长度
     *
     * @return 最大轨道的像素宽度
     */
    @Override
    public int getMaxDurationWidth() {
        return mMaxDurationWidth;
    }

    /**
     * Builds a bean from the effect's timing: with SCREEN_WIDTH_HALF 540, a start width of 200 and
     * a duration width of 300, mStartX is 740 and mEndX 1040.
     */
    private TrackBean getTrackBeanByEffect(SXEffect effect, int level){
        TrackBean trackBean  = new TrackBean();
        trackBean.id = effect.getEffectId();
        trackBean.origDuration = 3f;
        trackBean.duration = effect.getDuration();
        trackBean.durationWidth = (TrackUtil.getInstance().getDurationWidth(trackBean.duration));
        trackBean.mediaType = 7;
        trackBean.effect = effect;
        trackBean.mStartFrameIndex = 0;
        trackBean.mEndFrameIndex = trackBean.origDuration;
        trackBean.mStartX = TrackConfig.SCREEN_WIDTH_HALF + TrackUtil.getInstance().getDurationWidth(effect.getStartTime());
        trackBean.touchPoint = 0;
        trackBean.mEndX = trackBean.mStartX +trackBean.durationWidth;
        trackBean.mLevel = level;
        // The level picks the row, so level 2 with a track height of 40 gives mStartY 80.
        trackBean.mStartY = TrackConfig.TRACK_HEIGHT * trackBean.mLevel;
        // The handle rectangles lie just outside the segment, one handle bitmap wide, and are what
        // onTouchEvent hit-tests.
        trackBean.mLeftRect = new RectF(trackBean.mStartX - mLeftSeekBitmap.getWidth(),
                trackBean.mStartY,
                trackBean.mStartX,
                trackBean.mStartY + trackHeight);//构造左Seek矩阵，下方每次更新数据都需要重新构造，应该封装一个方法
        trackBean.mRightRect = new RectF(trackBean.mEndX,
                trackBean.mStartY,
                trackBean.mEndX + mLeftSeekBitmap.getWidth(),
                trackBean.mStartY + trackHeight);//构造右Seek矩阵
        return trackBean;
    }


    /**
     * Appends to the flat list without sorting, so callers must add beans in row order.
     */
    private void addEffectTrackBean(TrackBean trackBean){
        Logger.e("cf trackBean.id=" + trackBean.id + " level=" + trackBean.mLevel);
        trackBeanList.add(trackBean);
        // Records this bean's end time so the timeline width and maximum duration take it into
        // account.
        updateSelfMaxDuration(trackBean.id,TrackUtil.getInstance().getDurationByLength(trackBean.mEndX - TrackConfig.SCREEN_WIDTH_HALF) );
        parentView.requestLayout();
        parentView.invalidate();
    }
    /**
     * Keeps a drag from collapsing or inverting the segment: the left edge must stay left of mEndX
     * and the right edge right of mStartX.
     */
    private boolean isOutSize(int touchPoint, TrackBean mSelectedTrack, int eventX) {
        if (touchPoint == 1) {
            if (eventX >= mSelectedTrack.mEndX) {
                return true;
            }
        } else if (touchPoint == 2) {
            if (eventX <= mSelectedTrack.mStartX) {
                return true;
            }
        }
        return false;
    }
    /**
     * Relies on trackBeanList being ordered by row and, within a row, by mStartX.
     */
    private boolean canBeMove(int vtSelectedIndex, int eventX, int touchPoint) {
        Logger.e("cf canBeMove vtSelectedIndex=" + vtSelectedIndex + " eventX=" + eventX + " touchPoint=" + touchPoint);
        if(isOutSize(touchPoint,mSelectedTrack,eventX)){
            return false;
        }
        if (touchPoint == 1) {
            // Since earlier rows come first, a previous bean with a level not lower than this
            // one's is in the same row, and the left edge must stay right of its end.
            if (vtSelectedIndex != 0 && trackBeanList.get(vtSelectedIndex - 1).mLevel >= trackBeanList.get(vtSelectedIndex).mLevel) {
                if (eventX > trackBeanList.get(vtSelectedIndex - 1).mEndX) {
                    return true;
                }
            } else {

                // With no earlier bean in the row, the left edge may not go left of the timeline
                // origin at SCREEN_WIDTH_HALF.
                if (eventX > TrackConfig.SCREEN_WIDTH_HALF) {
                    return true;
                }
            }
        } else if (touchPoint == 2) {
            // The last bean in the list has no neighbour to the right, so any right-edge position
            // beyond its start is accepted.
            if ((vtSelectedIndex + 1) == trackBeanList.size()) {
                return true;
            } else {
                // A following bean in a higher row puts no limit on this one; one in the same row
                // must not be reached.
                if (trackBeanList.get(vtSelectedIndex).mLevel < trackBeanList.get(vtSelectedIndex + 1).mLevel
                ) {
                    return true;
                } else {
                    if (eventX < trackBeanList.get(vtSelectedIndex + 1).mStartX) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * This and the interface methods after it, down to onMovingUp, have empty bodies, so those
     * events change nothing in this view.
     */
    @Override
    public void addTrack(SXTrack transition) {

    }

    @Override
    public void updateTrack(SXTrack transition) {

    }

    @Override
    public void removeTrack(SXTrack transition) {

    }

    @Override
    public void removeMainTrack(SXMediaTrack mainTrack) {

    }

    @Override
    public void onTrackSelect(SXTrack track, boolean isChangeSelect) {

    }

    @Override
    public void onTrackUnSelect(SXTrack track) {

    }

    @Override
    public void onTouchScroll() {

    }

    @Override
    public void onProgressChanged(double playHeadTimeMs) {

    }

    @Override
    public void addMainTrack(List<SXMediaTrack> mediaTracks) {

    }

    @Override
    public void updateMainTrack(SXMediaTrack mainTrack) {

    }

    @Override
    public void updateTrackDuration(SXTrack track) {

    }

    @Override
    public void updateMainTrackDuration(SXMediaTrack mainTrack) {

    }

    @Override
    public void cancelSelectTrackByClick() {

    }

    @Override
    public void updateScaleSize(float mScaleSize) {

    }

    @Override
    public void hideDetailFragment() {

    }

    @Override
    public void addTrackGroup(List<SXTrackGroup> trackGroup, int level) {

    }

    @Override
    public void onClickTransition(SXTrack track) {
    }

    @Override
    public void updateEffectDuration(SXEffect effect) {
    }

    @Override
    public void onMovingDown() {
    }

    @Override
    public void onMovingUp() {
    }


    /**
     * The last bean is in the highest occupied row, so the height covers every row down to it;
     * with no beans it is 0.
     */
    @Override
    public int getHeight() {
        int height = 0;
        if(trackBeanList.size()> 0){
            height = trackBeanList.get(trackBeanList.size() -1).mStartY + trackHeight;
        }
        return height;
    }
}
