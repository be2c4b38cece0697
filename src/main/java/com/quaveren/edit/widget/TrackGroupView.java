/*
 * Hosts one of several track editors and passes drawing, touch and edit callbacks to whichever one
 * is current. The constructor creates a do-nothing placeholder plus five group instances, each
 * handed this view, and turnTrackGroup swaps the current one by group name. onTouchEvent adds
 * vertical scrolling on top: when the current content is taller than the view, a drag past the
 * touch slop moves mTransY. onDraw applies mTransY as a canvas translation, and onTouchEvent
 * subtracts it from each event before forwarding. Nearly every listener callback delegates to the
 * current instance, except onAudioThumbChanged, which goes to the music instance, and
 * onProgressChanged, which does nothing.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quaveren.edit.manager.ActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionListener;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.multitrack.TrackViewListener;
import com.quaveren.sxedit.SXAudioTrack;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.util.List;

public class TrackGroupView extends View implements TrackActionListener, TrackViewListener {
    /**
     * Names accepted by turnTrackGroup. Any other string keeps the current instance, but still
     * resets the scroll offset and triggers a relayout.
     */
    public static final String TRACK_GROUP_PIP = "pip";
    public static final String TRACK_GROUP_TEXT_STICKER = "textOrSticker";
    public static final String TRACK_GROUP_FILTER_ADJUST = "filterOrAdjust";
    public static final String TRACK_GROUP_EFFECT = "effect";
    public static final String TRACK_GROUP_MUSIC = "music";
    private boolean canVerticalScroll = false; //当Track高度超过TrackGroupView的高度时 canVerticalScroll == true  表示可以滚动
    private boolean dragging = false; //正在上下滑动时
    /**
     * mDownY is the raw Y at ACTION_DOWN and feeds the click test. mLastY is the raw Y of the
     * previous event and is used for drag deltas. mTransY is the vertical content offset, clamped
     * to the range from getHeight() minus the content height up to 0, so it is never positive.
     */
    private float mDownY = 0f, mLastY = 0f, mTransY = 0f;
    /**
     * Reset to false at the start of every event, so it only carries meaning between an ACTION_UP
     * and the next event. getOnTouchEvent reads it in that window.
     */
    boolean notClick = false; //当不是点击的时候就拦截

    /**
     * Starts as a DefaultTrackView, so callbacks and touches that arrive before the first
     * turnTrackGroup do nothing.
     */
    private TrackView mCurrentTrackInstance;
    private TrackView mPipTrackInstance, mTextOrStickerTrackInstance, mEffectTrackInstance, mFilterOrAdjustTrackInstance, mMusicTrackInstance;

    public TrackGroupView(Context context) {
        this(context, null);
    }

    public TrackGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCurrentTrackInstance = new DefaultTrackView();
        mPipTrackInstance = new PipTrackInstance(this);
        mTextOrStickerTrackInstance = new TextOrStickerTrackInstance(this);
        mEffectTrackInstance = new EffectTrackInstance(this);
        mFilterOrAdjustTrackInstance = new FilterOrAdjustTrackInstance(this);
        mMusicTrackInstance = new MusicTrackInstance(this);
    }

    /**
     * The offset is reset to the top because the new group's content height can differ, and an old
     * offset could fall outside the new clamp range. requestLayout re-measures the view and
     * invalidate redraws it with the new instance.
     */
    public void turnTrackGroup(String trackGroupName) {
        mTransY = 0;
        if (TRACK_GROUP_TEXT_STICKER.equals(trackGroupName)) {
            mCurrentTrackInstance = mTextOrStickerTrackInstance;
        } else if (TRACK_GROUP_PIP.equals(trackGroupName)) {
            mCurrentTrackInstance = mPipTrackInstance;
        } else if (TRACK_GROUP_FILTER_ADJUST.equals(trackGroupName)) {
            mCurrentTrackInstance = mFilterOrAdjustTrackInstance;
        } else if (TRACK_GROUP_EFFECT.equals(trackGroupName)) {
            mCurrentTrackInstance = mEffectTrackInstance;
        } else if (TRACK_GROUP_MUSIC.equals(trackGroupName)) {
            mCurrentTrackInstance = mMusicTrackInstance;
        }
        requestLayout();
        invalidate();
    }

    /**
     * These casts hold because the constructor assigns exactly these concrete types, and the shown
     * code never reassigns the private fields.
     */
    public PipTrackInstance getPipTrack() {
        return (PipTrackInstance) mPipTrackInstance;
    }

    public MusicTrackInstance getMusicTrack() {
        return (MusicTrackInstance) mMusicTrackInstance;
    }

    public TextOrStickerTrackInstance getTextOrStickerTrackInstance() {
        return (TextOrStickerTrackInstance) mTextOrStickerTrackInstance;
    }

    public EffectTrackInstance getEffectTrackInstance() {
        return (EffectTrackInstance) mEffectTrackInstance;
    }

    public FilterOrAdjustTrackInstance getFilterOrAdjustTrackInstance() {
        return (FilterOrAdjustTrackInstance) mFilterOrAdjustTrackInstance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves the event into content coordinates, and it changes the caller's event in place.
        // mTransY is never positive, so this adds back the scrolled distance. For example, with
        // mTransY at -120, a touch at y=50 reaches the track as y=170. Drag deltas use getRawY,
        // which this offset does not shift.
        event.offsetLocation(0f, -mTransY);
        notClick = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // canVerticalScroll is decided on ACTION_DOWN, so a gesture that starts with short
                // content never scrolls.
                if (canVerticalScroll) {
                    float rawY = event.getRawY();
                    float diffY = rawY - mLastY;
                    mLastY = rawY;
                    // Dragging starts only when a single move's delta exceeds the slop. The
                    // current track is then sent a cancelled copy of the event so it drops any
                    // pending long-press, and the manager is told that movement began.
                    if (!dragging && Math.abs(diffY) > ViewConfiguration.getTouchSlop()) {
                        dragging = true;
                        //转发cancel解除轨道的长按状态
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        mCurrentTrackInstance.onTouchEvent(cancelEvent);
                        TrackActionManager.getInstance().onMovingDown();
                        Log.e("TAG", "onTouchEvent: dragging" );
                        // The copy came from obtain, so it must be recycled. The original event is
                        // still forwarded or consumed below.
                        cancelEvent.recycle();
                    }
                    if (dragging) {
                        mTransY += diffY;
                        // This clamp keeps the content's bottom from rising above the view's
                        // bottom. With a 400 px view and 1000 px content, the offset stays within
                        // -600..0. When the content is shorter than the view, the lower bound is
                        // positive and the next check pins the offset to 0.
                        if (mTransY < getHeight() - mCurrentTrackInstance.getHeight()) {
                            mTransY = getHeight() - mCurrentTrackInstance.getHeight();
                        }
                        if (mTransY > 0) {
                            mTransY = 0f;
                        }
                        invalidate();
                        // Moves used for scrolling are consumed here and never reach the track
                        // instance.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                // Scrolling is also enabled while already scrolled (mTransY < 0), which lets the
                // user drag back down after the content has shrunk below the view height. Seeding
                // mLastY makes the first move's delta measure from the touch-down point.
                if (mCurrentTrackInstance.getHeight() > getHeight() || mTransY < 0) {
                    canVerticalScroll = true;
                    mLastY = event.getRawY();
                } else {
                    canVerticalScroll = false;
                }
                break;
            // Ends any drag and classifies the gesture. Pressing for 600 ms, or travelling 25 px
            // vertically, sets notClick, while a quick 10 px tap does not. ACTION_CANCEL does not
            // reset dragging here.
            case MotionEvent.ACTION_UP:
                TrackActionManager.getInstance().onMovingUp();
                dragging = false;
                long duration = event.getEventTime() - event.getDownTime();
                if (duration > 500 || Math.abs(event.getRawY() - mDownY) > 20) {
                    notClick = true;
                }
                break;
            default:
                break;
        }
        // Every event not consumed as a drag reaches the current instance in content coordinates,
        // and its result decides whether this view keeps receiving the gesture.
        return mCurrentTrackInstance.onTouchEvent(event);
    }

    public void setCanVerticalScroll(boolean canVerticalScroll) {
        this.canVerticalScroll = canVerticalScroll;
    }

    /**
     * Returns true without the default handling when the last ACTION_UP was flagged as long or
     * moved. Otherwise it runs View's standard touch handling, which is what performs clicks.
     */
    public boolean getOnTouchEvent(MotionEvent event) {
        if (notClick) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(0, mTransY);
        mCurrentTrackInstance.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int duration = 0;
        ActionListener listener = ActionManager.getInstance().getListener();
        if (listener != null) {
            duration = TrackUtil.getInstance().getDurationWidth(listener.getEditManager().getDuration());
        }
        setMeasuredDimension(duration + TrackConfig.SCREEN_WIDTH_HALF * 2, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void updateTrack(SXTrack track) {
        mCurrentTrackInstance.updateTrack(track);
    }

    @Override
    public void updateMainTrack(SXMediaTrack mediaTrack) {
        mCurrentTrackInstance.updateMainTrack(mediaTrack);
    }

    @Override
    public void updateEffect(SXEffect effect) {
        mCurrentTrackInstance.updateEffect(effect);
    }

    @Override
    public void updateTrackDuration(SXTrack track) {
        mCurrentTrackInstance.updateTrackDuration(track);
    }

    @Override
    public void updateMainTrackDuration(SXMediaTrack mediaTrack) {
        mCurrentTrackInstance.updateMainTrackDuration(mediaTrack);
    }

    @Override
    public void updateEffectDuration(SXEffect effect) {
        mCurrentTrackInstance.updateEffectDuration(effect);
    }

    @Override
    public void removeTrack(SXTrack track) {
        mCurrentTrackInstance.removeTrack(track);
    }

    @Override
    public void removeMainTrack(SXMediaTrack mediaTrack) {
        mCurrentTrackInstance.removeMainTrack(mediaTrack);
    }

    @Override
    public void removeEffect(SXEffect effect) {
        mCurrentTrackInstance.removeEffect(effect);
    }

    @Override
    public void addTrack(SXTrack track) {
        mCurrentTrackInstance.addTrack(track);
    }

    @Override
    public void addMainTrack(List<SXMediaTrack> mediaTracks) {
        mCurrentTrackInstance.addMainTrack(mediaTracks);
    }

    @Override
    public void addEffect(SXEffect effect) {
        mCurrentTrackInstance.addEffect(effect);
    }

    @Override
    public void addTrackGroup(List<SXTrackGroup> tracks, int type) {
        mCurrentTrackInstance.addTrackGroup(tracks, type);
    }

    @Override
    public void setAudioGroup(List<SXTrackGroup> audioGroups) {
        mCurrentTrackInstance.setAudioGroup(audioGroups);
    }

    @Override
    public void addEffectList(List<SXEffect> effects, int type) {
        mCurrentTrackInstance.addEffectList(effects, type);
    }

    @Override
    public void updateMaxDuration(double mMaxDurationLength, boolean recall) {
        mCurrentTrackInstance.updateMaxDuration(mMaxDurationLength, recall);
    }

    @Override
    public void updateScaleSize(float scalePercent) {
        mCurrentTrackInstance.updateScaleSize(scalePercent);
    }

    @Override
    public boolean isClicked() {
        return mCurrentTrackInstance.isClicked();
    }

    @Override
    public boolean canBeAddEffect(SXEffect effect) {
        return mCurrentTrackInstance.canBeAddEffect(effect);
    }

    @Override
    public void onMovingUp() {
        mCurrentTrackInstance.onMovingUp();
    }

    @Override
    public void onMovingDown() {
        mCurrentTrackInstance.onMovingDown();
    }

    @Override
    public void onTouchScroll() {
        mCurrentTrackInstance.onTouchScroll();
    }

    /**
     * Progress updates are ignored and not forwarded to any instance.
     */
    @Override
    public void onProgressChanged(double newProgress) {
    }

    @Override
    public void onTrackSelect(SXTrack track, boolean onlyPost) {
        mCurrentTrackInstance.onTrackSelect(track, onlyPost);
    }

    @Override
    public void onAudioSelect(SXAudioTrack audioTrack, boolean onlyPost) {
        mCurrentTrackInstance.onAudioSelect(audioTrack, onlyPost);
    }

    @Override
    public void onEffectSelect(SXEffect effect, boolean onlyPost) {
        mCurrentTrackInstance.onEffectSelect(effect, onlyPost);
    }

    @Override
    public void cancelSelectTrackByClick() {
        mCurrentTrackInstance.cancelSelectTrackByClick();
    }

    @Override
    public void cancelSelectEffectByClick() {
        mCurrentTrackInstance.cancelSelectEffectByClick();
    }

    @Override
    public void cancelSelectAudioByClick() {
        mCurrentTrackInstance.cancelSelectAudioByClick();
    }

    @Override
    public void onAudioUnSelect(SXAudioTrack audioTrack) {
        mCurrentTrackInstance.onAudioUnSelect(audioTrack);
    }

    @Override
    public void onTrackUnSelect(SXTrack track) {
        mCurrentTrackInstance.onTrackUnSelect(track);
    }

    @Override
    public void onEffectUnSelect(SXEffect effect) {
        mCurrentTrackInstance.onEffectUnSelect(effect);
    }

    @Override
    public void onClickTransition(SXTrack track) {
        mCurrentTrackInstance.onClickTransition(track);
    }

    @Override
    public void hideDetailFragment() {
        mCurrentTrackInstance.hideDetailFragment();
    }

    @Override
    public void onAudioThumbChanged(String audioID, int[] thumbList) {
        mMusicTrackInstance.onAudioThumbChanged(audioID, thumbList);
    }

    @Override
    public void onTrackTextChanged(String trackId, String text) {
        mCurrentTrackInstance.onTrackTextChanged(trackId, text);
    }

    /**
     * Placeholder used before any group is chosen. Its zero height means ACTION_DOWN enables
     * scrolling only if mTransY is already negative. Its onTouchEvent returns false, so this view
     * does not claim the gesture.
     */
    public class DefaultTrackView implements TrackView {

        @Override
        public void init(TrackGroupView context) {

        }

        @Override
        public void onTouchScroll() {

        }

        @Override
        public void onMovingUp() {

        }

        @Override
        public void onMovingDown() {

        }

        @Override
        public void updateTrack(SXTrack track) {

        }

        @Override
        public void updateMainTrack(SXMediaTrack mediaTrack) {

        }

        @Override
        public void updateEffect(SXEffect effect) {

        }

        @Override
        public void updateTrackDuration(SXTrack track) {

        }

        @Override
        public void updateMainTrackDuration(SXMediaTrack mediaTrack) {

        }

        @Override
        public void updateEffectDuration(SXEffect effect) {

        }

        @Override
        public void removeTrack(SXTrack track) {

        }

        @Override
        public void removeMainTrack(SXMediaTrack mediaTrack) {

        }

        @Override
        public void removeEffect(SXEffect effect) {

        }

        @Override
        public void addTrack(SXTrack track) {

        }

        @Override
        public void addMainTrack(List<SXMediaTrack> mediaTracks) {

        }

        @Override
        public void addEffect(SXEffect effect) {

        }

        @Override
        public void addTrackGroup(List<SXTrackGroup> trackGroup, int mediaTracks) {

        }

        @Override
        public void addEffectList(List<SXEffect> effect, int type) {

        }

        @Override
        public void updateMaxDuration(double mMaxDurationLength, boolean recall) {

        }

        @Override
        public void updateScaleSize(float scalePercent) {

        }

        @Override
        public void cancelSelectTrackByClick() {

        }

        @Override
        public void cancelSelectEffectByClick() {

        }

        @Override
        public int getHeight() {
            return 0;
        }

        @Override
        public void onDraw(Canvas canvas) {

        }

        @Override
        public int getMaxDurationWidth() {
            return 0;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public void onTrackSelect(SXTrack track, boolean onlyPost) {

        }

        @Override
        public void onEffectSelect(SXEffect effect, boolean onlyPost) {

        }

        @Override
        public void onEffectUnSelect(SXEffect effect) {

        }

        @Override
        public void onProgressChanged(double newProgress) {

        }

        @Override
        public void onTrackUnSelect(SXTrack track) {

        }

        @Override
        public void onClickTransition(SXTrack track) {

        }

        @Override
        public void hideDetailFragment() {

        }

        @Override
        public boolean isClicked() {
            return false;
        }

        @Override
        public boolean canBeAddEffect(SXEffect effect) {
            return false;
        }
    }

    /**
     * Contract each group instance fulfils. getHeight is the content height that bounds vertical
     * scrolling. onTouchEvent receives events already offset by mTransY, and onDraw receives a
     * canvas already translated by it.
     */
    public interface TrackView extends TrackActionListener, TrackViewListener {
        void init(TrackGroupView context);

        void onDraw(Canvas canvas);

        int getMaxDurationWidth();

        boolean onTouchEvent(MotionEvent event);

        void cancelSelectTrackByClick();

        default boolean canVerticalScroll() {
            return false;
        }

        default int getHeight() {
            return 0;
        }

    }
}
