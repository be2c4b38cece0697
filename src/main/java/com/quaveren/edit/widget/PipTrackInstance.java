/*
 * Draws one or more rows of picture-in-picture media tracks on a timeline canvas owned by a
 * TrackGroupView, along with keyframe markers, and turns touch gestures on them into trims and
 * moves. addTrackGroup rebuilds trackBeanList through addMediaTracks, which converts each track's
 * timing into pixel positions with TrackUtil; onDraw paints those positions with a repeating
 * filmstrip shader, selection handles and keyframe icons. onTouchEvent runs the gestures: a drag
 * on a handle of the selected track trims it (touchPoint 1 for the left edge, 2 for the right),
 * and a long press, delivered as a delayed Handler message, lifts a whole track so it can be slid
 * along its row. ACTION_UP commits the result through TrackActionManager or the ActionManager
 * listener. Keyframes are stored per row, keyed by the row's mStartY, and mKeyFrameList is the
 * list stored in that map for the currently selected row.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.data.KeyFrameBean;
import com.quaveren.edit.data.TrackBean;
import com.quaveren.edit.homepage.DraftData;
import com.quaveren.edit.homepage.KeyFrameInfoMap;
import com.quaveren.edit.keyframe.KeyFrame;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackConfig;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.Utils;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXResource;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;
import com.quaveren.sxedit.types.SXFileType;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PipTrackInstance implements TrackGroupView.TrackView, KeyFrame {
    /**
     * Message code for the delayed long-press message that ACTION_DOWN posts and that ACTION_MOVE,
     * ACTION_UP and ACTION_CANCEL remove.
     */
    private static final int EVENT_LONG_TOUCH = 20;
    Context context;
    /**
     * One dp converted to pixels; used for the 2dp inset above and below each track's filmstrip
     * and for the selection border thickness.
     */
    private float pxSize;
    private float mDefaultTextSize;
    /**
     * Selected track and its index in trackBeanList; trimming reads and writes through both, so
     * they must point at the same bean.
     */
    private TrackBean mSelectedTrack = null;
    private int mSelectedTrackIndex = 0;
    /**
     * True while a handle of the selected track is being dragged; set on ACTION_DOWN over a handle
     * and cleared on ACTION_UP or ACTION_CANCEL.
     */
    public boolean isSelectMoving;
    /**
     * Current x of the dragged handle edge: the finger x plus difX, so that the edge keeps its
     * offset from the finger instead of jumping under it.
     */
    public float eventX, eventY;
    private Paint pText = null;
    /**
     * Content width in pixels reported to the parent view; addTrackGroup resets it,
     * updateSelfMaxDuration only ever enlarges it, and updateMaxDuration can overwrite it.
     */
    public int mMaxDurationWidth;//最长时间
    /**
     * Largest value in mDurationMap, the latest track end on this timeline.
     */
    public double mSelfMaxDuration;//本轨道最长时间

    Bitmap mDefaultBitmap;
    Bitmap mLeftSeekBitmap;
    Bitmap mRightSeekBitmap;
    Bitmap mKeyFrameBitmapA;
    Bitmap mKeyFrameBitmapB;
    Bitmap mEaseKeyFrameBitmapA;
    Bitmap mEaseKeyFrameBitmapB;
    Bitmap mHardKeyFrameBitmapA;
    Bitmap mHardKeyFrameBitmapB;
    private TrackGroupView parentView;
    private int mTrackHeight;
    /**
     * Track id to that track's end time measured from timeline zero; keeping one entry per id lets
     * a trimmed or moved track replace its old value before the maximum is taken again.
     */
    HashMap<String, Double> mDurationMap = new HashMap<>();
    Paint mPaint = new Paint();
    /**
     * Alpha 120 paint used to draw a track while it is being moved by long press.
     */
    private Paint mTranslucentPaint;
    private List<TrackBean> trackBeanList;
    private int scrollX;

    /**
     * Keyframes of every row, keyed by the row's mStartY; two tracks sharing a row therefore share
     * one list.
     */
    private HashMap<Integer, ArrayList<KeyFrameBean>> trackKeyFrameLists = new HashMap<>();
    /**
     * Keyframe last tapped or found under the playhead; setIfReverse, selectItem and
     * deleteCurrentKeyFrame act on it and do nothing when it is null.
     */
    private KeyFrameBean mCurrentKeyFrame;
    private int mKeyFrameBitmapHeight;
    private ArrayList<KeyFrameBean> mKeyFrameList = new ArrayList<>();
    /**
     * Cache of composed filmstrip bitmaps by track id, so that rebuilding the track list does not
     * decode the video frames again.
     */
    private HashMap<String, Bitmap> shaderBitmaps = new HashMap<>();


    /**
     * Sets up everything through init, so the instance can draw and take touches as soon as it is
     * constructed.
     */
    public PipTrackInstance(TrackGroupView trackGroupView) {
        init(trackGroupView);
    }

    /**
     * Loads and scales all bitmaps once: the placeholder and trim handles to the track height, the
     * three keyframe icon pairs to 24dp tall. It also creates the long-press handler, which must
     * exist before the first ACTION_DOWN.
     */
    @Override
    public void init(TrackGroupView trackGroupView) {
        parentView = trackGroupView;
        context = trackGroupView.getContext();
        pxSize = ScreenUtil.INSTANCE.dp2px(1);
        mDefaultTextSize = ScreenUtil.INSTANCE.dp2px(13);
        mTrackHeight = TrackConfig.TRACK_HEIGHT;
        trackBeanList = new ArrayList<>();
        Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_default_pic);
        mDefaultBitmap = Utils.scaleBitmap(defaultBitmap, 1f * mTrackHeight / defaultBitmap.getHeight());
        Bitmap leftSeekBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tiaojiekuang_zuo);
        mLeftSeekBitmap = Utils.scaleBitmap(leftSeekBitmap, 1f * mTrackHeight / leftSeekBitmap.getHeight());
        Bitmap rightSeekBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tiaojiekuang_you);
        mRightSeekBitmap = Utils.scaleBitmap(rightSeekBitmap, 1f * mTrackHeight / rightSeekBitmap.getHeight());

        mKeyFrameBitmapHeight = ScreenUtil.INSTANCE.dp2px(24);
        Bitmap keyFrameBitmapA = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_guanjianzhen_a);
        mKeyFrameBitmapA = Utils.scaleBitmap(keyFrameBitmapA, 1f * mKeyFrameBitmapHeight / keyFrameBitmapA.getHeight());
        Bitmap keyFrameBitmapB = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_guanjianzhen_b);
        mKeyFrameBitmapB = Utils.scaleBitmap(keyFrameBitmapB, 1f * mKeyFrameBitmapHeight / keyFrameBitmapB.getHeight());

        Bitmap hardKeyFrameBitmapA = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_yingqie_a);
        mHardKeyFrameBitmapA = Utils.scaleBitmap(hardKeyFrameBitmapA, 1f * mKeyFrameBitmapHeight / hardKeyFrameBitmapA.getHeight());
        Bitmap hardKeyFrameBitmapB = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_yingqie_b);
        mHardKeyFrameBitmapB = Utils.scaleBitmap(hardKeyFrameBitmapB, 1f * mKeyFrameBitmapHeight / hardKeyFrameBitmapB.getHeight());

        Bitmap easeKeyFrameBitmapA = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_huandong_a);
        mEaseKeyFrameBitmapA = Utils.scaleBitmap(easeKeyFrameBitmapA, 1f * mKeyFrameBitmapHeight / easeKeyFrameBitmapA.getHeight());
        Bitmap easeKeyFrameBitmapB = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_huandong_b);
        mEaseKeyFrameBitmapB = Utils.scaleBitmap(easeKeyFrameBitmapB, 1f * mKeyFrameBitmapHeight / easeKeyFrameBitmapB.getHeight());

        pText = new Paint();
        pText.setColor(context.getResources().getColor(R.color.text_white));
        pText.setTextSize(mDefaultTextSize);
        mTranslucentPaint = new Paint();
        mTranslucentPaint.setAlpha(120);

        // Runs after the long-press timeout if the finger has not been lifted or moved more than
        // 20px: it switches into move mode, drops any selection so no handles are drawn, and locks
        // vertical scrolling for the rest of the drag.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == EVENT_LONG_TOUCH) {
                    Log.d("TAG", "handleMessage: mIsMovingTrack");
                    TrackActionManager.getInstance().onMovingDown();
                    mIsMovingTrack = true;
                    // The moving positions start as copies of the committed ones; only ACTION_UP
                    // copies them back, and only when the listener accepts the new offset.
                    trackPressed.movingStartX = trackPressed.mStartX;
                    trackPressed.movingEndX = trackPressed.mEndX;
                    trackPressed.durationWidth = TrackUtil.getInstance().getDurationWidth(trackPressed.duration);
                    // Starting lastX at the down position makes the first ACTION_MOVE delta count
                    // from where the finger went down.
                    lastX = clickX;
                    if (mSelectedTrack != null) {
                        TrackActionManager.getInstance().onTrackUnSelect(mSelectedTrack.track);
                        mSelectedTrack = null;
                    }
                    parentView.setCanVerticalScroll(false);
                    parentView.invalidate();
                }
                return false;
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no content width there is nothing laid out to draw, so every track, handle and
        // keyframe is skipped.
        if (canvas == null || mMaxDurationWidth <= 0) {
            return;
        }
        for (int i = 0; i < trackBeanList.size(); i++) {
            TrackBean trackBean = trackBeanList.get(i);
            // The filmstrip tiles horizontally and vertically; the matrix below only shifts it so
            // that the correct source time sits at the track's left edge.
            BitmapShader shader = new BitmapShader(trackBean.shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Matrix matrix = new Matrix();
            RectF rectF;
            int dx;
            Paint paint;
            if (mIsMovingTrack && trackBean.id.equals(trackPressed.id)) {
                // dx anchors the strip at the clip's in-point: with mStartFrameIndex worth 100px
                // and the track starting at x 600, dx is 500, so strip pixel 100 lands at x 600
                // and a trimmed clip shows the frames it actually plays.
                dx = -TrackUtil.getInstance().getDurationWidth(trackBean.mStartFrameIndex) + trackBean.movingStartX;
                // A track being moved is drawn at its moving positions with the translucent paint;
                // every other track uses its committed positions.
                rectF = new RectF(trackBean.movingStartX, trackBean.mStartY + 2 * pxSize, trackBean.movingEndX, trackBean.mStartY + mTrackHeight - 2 * pxSize);
                paint = mTranslucentPaint;
            } else {
                dx = -TrackUtil.getInstance().getDurationWidth(trackBean.mStartFrameIndex) + trackBean.mStartX;
                rectF = new RectF(trackBean.mStartX, trackBean.mStartY + 2 * pxSize, trackBean.mEndX, trackBean.mStartY + mTrackHeight - 2 * pxSize);
                paint = mPaint;
            }
            matrix.postTranslate(dx, 0);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawRect(rectF, paint);
        }
        // Handles and a white border are drawn only for the selected track; touchPoint decides
        // whether one edge follows eventX.
        if (mSelectedTrack != null) {
            Paint paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.bg_track_blake));
            Matrix matrix = new Matrix();
            Matrix matrix2 = new Matrix();
            switch (mSelectedTrack.touchPoint) {
                // Left handle being dragged: the area from the committed start to eventX is
                // covered in the dark color, and the left handle and border start at eventX while
                // the right side stays at mEndX.
                case 1:
                    canvas.drawRect(new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, eventX, mSelectedTrack.mStartY + mTrackHeight), paint);
                    matrix.postTranslate(eventX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, matrix, paint);
                    RectF topRectF = new RectF(eventX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + 2 * pxSize);
                    RectF bottomRectF = new RectF(eventX, mSelectedTrack.mStartY + mTrackHeight - 2 * pxSize, mSelectedTrack.mEndX, mSelectedTrack.mStartY + mTrackHeight);
                    paint.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(topRectF, paint);
                    canvas.drawRect(bottomRectF, paint);
                    matrix2.postTranslate(mSelectedTrack.mEndX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, matrix2, paint);
                    break;
                // Right handle being dragged: the mirror of case 1, covering eventX to mEndX and
                // drawing the right handle at eventX.
                case 2:
                    canvas.drawRect(new RectF(eventX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + mTrackHeight), paint);
                    matrix.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, matrix, paint);
                    topRectF = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, eventX, mSelectedTrack.mStartY + 2 * pxSize);
                    bottomRectF = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY + mTrackHeight - 2 * pxSize, eventX, mSelectedTrack.mStartY + mTrackHeight);
                    paint.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(topRectF, paint);
                    canvas.drawRect(bottomRectF, paint);
                    matrix2.postTranslate(eventX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, matrix2, paint);
                    break;
                // No drag: the handles sit just outside the committed start and end, with the
                // border between them.
                case 0:
                    matrix.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), mSelectedTrack.mStartY);
                    canvas.drawBitmap(mLeftSeekBitmap, matrix, paint);
                    topRectF = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY, mSelectedTrack.mEndX, mSelectedTrack.mStartY + 2 * pxSize);
                    bottomRectF = new RectF(mSelectedTrack.mStartX, mSelectedTrack.mStartY + mTrackHeight - 2 * pxSize, mSelectedTrack.mEndX, mSelectedTrack.mStartY + mTrackHeight);
                    paint.setColor(context.getResources().getColor(R.color.white));
                    canvas.drawRect(topRectF, paint);
                    canvas.drawRect(bottomRectF, paint);
                    matrix2.postTranslate(mSelectedTrack.mEndX, mSelectedTrack.mStartY);
                    canvas.drawBitmap(mRightSeekBitmap, matrix2, paint);
                    break;
            }
        }
        Paint paint = new Paint();
        // Keyframes of the selected row: the "_b" icons mark the highlighted keyframe and are
        // shown as such only while a track is selected, otherwise they fall back to the plain "_a"
        // icon.
        for (KeyFrameBean bean : mKeyFrameList) {
            switch (bean.resId) {
                case R.drawable.icon_guanjianzhen_a:
                    canvas.drawBitmap(mKeyFrameBitmapA, null, bean.rectF, paint);
                    break;
                case R.drawable.icon_guanjianzhen_b:
                    if (mSelectedTrack != null) {
                        canvas.drawBitmap(mKeyFrameBitmapB, null, bean.rectF, paint);
                    } else {
                        canvas.drawBitmap(mKeyFrameBitmapA, null, bean.rectF, paint);
                    }
                    break;
                case R.drawable.icon_huandong_a:
                    canvas.drawBitmap(mEaseKeyFrameBitmapA, null, bean.rectF, paint);
                    break;
                case R.drawable.icon_huandong_b:
                    if (mSelectedTrack != null) {
                        canvas.drawBitmap(mEaseKeyFrameBitmapB, null, bean.rectF, paint);
                    } else {
                        canvas.drawBitmap(mEaseKeyFrameBitmapA, null, bean.rectF, paint);
                    }
                    break;
                case R.drawable.icon_yingqie_a:
                    canvas.drawBitmap(mHardKeyFrameBitmapA, null, bean.rectF, paint);
                    break;
                case R.drawable.icon_yingqie_b:
                    if (mSelectedTrack != null) {
                        canvas.drawBitmap(mHardKeyFrameBitmapB, null, bean.rectF, paint);
                    } else {
                        canvas.drawBitmap(mHardKeyFrameBitmapA, null, bean.rectF, paint);
                    }
                    break;
            }
        }
        // Keyframes of all other rows are always drawn with the plain icons; the selected row is
        // skipped here because the loop above already drew it from mKeyFrameList.
        for (Map.Entry<Integer, ArrayList<KeyFrameBean>> entry : trackKeyFrameLists.entrySet()) {
            if (mSelectedTrack == null || entry.getKey() != mSelectedTrack.mStartY) {
                for (KeyFrameBean bean : entry.getValue()) {
                    switch (bean.resId) {
                        case R.drawable.icon_guanjianzhen_a:
                        case R.drawable.icon_guanjianzhen_b:
                            canvas.drawBitmap(mKeyFrameBitmapA, null, bean.rectF, paint);
                            break;
                        case R.drawable.icon_huandong_a:
                        case R.drawable.icon_huandong_b:
                            canvas.drawBitmap(mEaseKeyFrameBitmapA, null, bean.rectF, paint);
                            break;
                        case R.drawable.icon_yingqie_a:
                        case R.drawable.icon_yingqie_b:
                            canvas.drawBitmap(mHardKeyFrameBitmapA, null, bean.rectF, paint);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Position of the last ACTION_DOWN; isClicked also hit-tests against it.
     */
    private float clickX, clickY;
    /**
     * Finger x at the previous move step, used to turn long-press moves into deltas.
     */
    private float lastX;
    /**
     * Track under the last ACTION_DOWN, or null; the long-press handler and the move branch both
     * rely on it being set.
     */
    private TrackBean trackPressed;
    private boolean mIsMovingTrack;
    private Handler mHandler;

    /**
     * Gesture order: a keyframe tap takes priority, then the selected track's handles, then a long
     * press on any track body. A branch that returns early skips the parent's own handling; every
     * other path ends by passing the event to parentView.getOnTouchEvent and returning its result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickX = event.getX();
                clickY = event.getY();
                boolean isKeyFrameTouch = false;
                // Every keyframe under the finger is highlighted, scrolled to the playhead and
                // made current, so when icons overlap the last one in the list ends up as
                // mCurrentKeyFrame.
                for (KeyFrameBean bean : mKeyFrameList) {
                    if (clickX > bean.rectF.left && clickX < bean.rectF.right && clickY > bean.rectF.top && clickY < bean.rectF.bottom) {
                        bean.resId = changeResId(true, bean.resId);
                        // Scrolling by centerX minus half the screen width puts the keyframe under
                        // the centered playhead.
                        int scrollX = (int) bean.rectF.centerX() - TrackConfig.SCREEN_WIDTH_HALF;
                        ((EditActivity) parentView.getContext()).hsView.scrollTo(scrollX, 0);
                        mCurrentKeyFrame = bean;
                        parentView.invalidate();
                        ((EditActivity) parentView.getContext()).showAddKeyFrameFragment("pip");
                        isKeyFrameTouch = true;
                    }
                }
                // A keyframe tap on a selected track is consumed so it does not also start a
                // handle drag or long press.
                if (isKeyFrameTouch && mSelectedTrack != null) {
                    return true;
                }
                if (mSelectedTrack != null) {
                    if (mSelectedTrack.mLeftRect.contains(event.getX(), event.getY())) {
                        // difX keeps the grab offset: with the left handle's right edge at 300 and
                        // a touch at 290, difX is 10, so eventX starts at exactly 300.
                        mSelectedTrack.difX = mSelectedTrack.mLeftRect.right - event.getX();
                        TrackActionManager.getInstance().onMovingDown();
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
                        // A touch outside both handles resets touchPoint so onDraw shows the
                        // resting frame again.
                        mSelectedTrack.touchPoint = 0;
                    }
                }
                // Any track body, selected or not, can start a long press; the move only begins if
                // the message is not removed first.
                trackPressed = getTrackAtPoint(clickX, clickY);
                if (trackPressed != null) {
                    Log.d("TAG", "onTouchEvent: trackPressed");
                    mHandler.sendEmptyMessageDelayed(EVENT_LONG_TOUCH, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Trim drag: the prospective duration is measured from the new edge to the fixed
                // opposite edge, and canBeMove must accept it before eventX and the bean's
                // duration are updated.
                if (isSelectMoving) {
                    double duration = 0;
                    if (mSelectedTrack.touchPoint == 1) {
                        duration = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - (event.getX() + mSelectedTrack.difX));
                    } else if (mSelectedTrack.touchPoint == 2) {
                        duration = TrackUtil.getInstance().getDurationByLength(event.getX() + mSelectedTrack.difX - mSelectedTrack.mStartX);
                    }
                    if (canBeMove(mSelectedTrackIndex, (int) (event.getX() + mSelectedTrack.difX), mSelectedTrack.touchPoint, duration)) {
                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        if (mSelectedTrack.touchPoint == 1) {
                            trackBeanList.get(mSelectedTrackIndex).duration = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                        } else if (mSelectedTrack.touchPoint == 2) {
                            trackBeanList.get(mSelectedTrackIndex).duration = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                            // Dragging the right edge updates this track's end time live so the
                            // timeline can grow under the finger.
                            updateSelfMaxDuration(mSelectedTrack.id, TrackUtil.getInstance().getDurationByLength(eventX - TrackConfig.SCREEN_WIDTH_HALF));
                        }
                    }
                    parentView.invalidate();
                } else if (mIsMovingTrack) {
                    // Long-press move: the track slides by the finger delta but its start is
                    // clamped at half the screen width, which is timeline zero, and its width
                    // stays fixed.
                    int dx = (int) (event.getX() - lastX);
                    lastX = event.getX();
                    trackPressed.movingStartX = Math.max(trackPressed.movingStartX + dx, TrackConfig.SCREEN_WIDTH_HALF);
                    trackPressed.movingEndX = trackPressed.movingStartX + trackPressed.durationWidth;
                    parentView.invalidate();
                } else {
                    // Moving more than 20px before the timeout cancels the pending long press, so
                    // scrolling does not turn into a track move.
                    if (Math.abs(clickX - event.getX()) > 20 || Math.abs(clickY - event.getY()) > 20) {
                        mHandler.removeMessages(EVENT_LONG_TOUCH);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Pending long press is cancelled and vertical scrolling is restored however the
                // gesture ended.
                mHandler.removeMessages(EVENT_LONG_TOUCH);
                TrackActionManager.getInstance().onMovingUp();
                parentView.setCanVerticalScroll(true);
                if (isSelectMoving) {
                    int touchPoint = mSelectedTrack.touchPoint;
                    switch (mSelectedTrack.touchPoint) {
                        case 1:
                            // Left trim: the out-point stays fixed and the in-point moves, so
                            // mStartFrameIndex becomes mEndFrameIndex minus the new duration; both
                            // handle rects are rebuilt around the new mStartX.
                            double lengthDuration = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                            trackBeanList.get(mSelectedTrackIndex).duration = lengthDuration;
                            trackBeanList.get(mSelectedTrackIndex).mStartFrameIndex = trackBeanList.get(mSelectedTrackIndex).mEndFrameIndex - lengthDuration;
                            trackBeanList.get(mSelectedTrackIndex).mStartX = (int) eventX;
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF();
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mStartX - mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY, trackBeanList.get(mSelectedTrackIndex).mStartX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + mTrackHeight);
                            trackBeanList.get(mSelectedTrackIndex).mRightRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mEndX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY, trackBeanList.get(mSelectedTrackIndex).mEndX +
                                    mLeftSeekBitmap.getWidth(), trackBeanList.get(mSelectedTrackIndex).mStartY + mTrackHeight);
                            break;
                        case 2:
                            // Right trim: the in-point stays fixed and mEndFrameIndex becomes
                            // mStartFrameIndex plus the new duration.
                            lengthDuration = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                            trackBeanList.get(mSelectedTrackIndex).duration = lengthDuration;
                            trackBeanList.get(mSelectedTrackIndex).mEndFrameIndex = trackBeanList.get(mSelectedTrackIndex).mStartFrameIndex + lengthDuration;
                            trackBeanList.get(mSelectedTrackIndex).mEndX = (int) eventX;
                            trackBeanList.get(mSelectedTrackIndex).mLeftRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mStartX - mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY, trackBeanList.get(mSelectedTrackIndex).mStartX,
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + mTrackHeight);
                            trackBeanList.get(mSelectedTrackIndex).mRightRect = new RectF(trackBeanList.get(mSelectedTrackIndex).mEndX
                                    , trackBeanList.get(mSelectedTrackIndex).mStartY
                                    , trackBeanList.get(mSelectedTrackIndex).mEndX + mLeftSeekBitmap.getWidth(),
                                    trackBeanList.get(mSelectedTrackIndex).mStartY + mTrackHeight);
                            break;
                    }
                    // Selection is re-read from the list so the bean handed to cutTrackOrEffect
                    // carries the committed values.
                    mSelectedTrack = trackBeanList.get(mSelectedTrackIndex);
                    TrackActionManager.getInstance().cutTrackOrEffect(mSelectedTrack, touchPoint);

                    // Reported with isTrackCut true, so TrackUtil is told this maximum comes from
                    // a finished trim.
                    updateSelfMaxDuration(mSelectedTrack.id, TrackUtil.getInstance().getDurationByLength((int) (mSelectedTrack.mEndX - (TrackConfig.SCREEN_WIDTH_HALF))), true);
                } else if (mIsMovingTrack) {
                    mIsMovingTrack = false;
                    // The new start time is the moving start's pixel distance from timeline zero
                    // converted to a duration.
                    double startTime = TrackUtil.getInstance().getDurationByLength((int) (trackPressed.movingStartX - TrackConfig.SCREEN_WIDTH_HALF));
                    // Positions are only committed if the listener accepts the offset; when it
                    // refuses, mIsMovingTrack is already false and onDraw snaps the track back to
                    // its old place.
                    if (ActionManager.getInstance().getListener().setTrackOffset(trackPressed.track, startTime)) {
                        double duration = ActionManager.getInstance().getListener().getEditManager().getDuration();
                        TrackActionManager.getInstance().updateMaxDuration(duration, true);
                        trackPressed.mStartX = trackPressed.movingStartX;
                        trackPressed.mEndX = trackPressed.movingEndX;
                        trackPressed.mLeftRect.set(trackPressed.mStartX - mLeftSeekBitmap.getWidth(), trackPressed.mStartY, trackPressed.mStartX, trackPressed.mStartY + mTrackHeight);
                        trackPressed.mRightRect.set(trackPressed.mEndX, trackPressed.mStartY, trackPressed.mEndX + mLeftSeekBitmap.getWidth(), trackPressed.mStartY + mTrackHeight);
                        ActionManager.getInstance().getListener().updateCurrentFrame();
                        parentView.requestLayout();
                    }
                    parentView.invalidate();
                    // A finished move is consumed here and not passed to the parent view.
                    return true;
                }
                isSelectMoving = false;
                trackPressed = null;
                break;
            // Cancel drops any drag without committing it; a half-dragged handle returns to the
            // resting frame.
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeMessages(EVENT_LONG_TOUCH);
                TrackActionManager.getInstance().onMovingUp();
                parentView.setCanVerticalScroll(true);
                if (isSelectMoving && mSelectedTrack != null) {
                    mSelectedTrack.touchPoint = 0;
                }
                isSelectMoving = false;
                mIsMovingTrack = false;
                parentView.invalidate();
                break;
        }
        return parentView.getOnTouchEvent(event);
    }

    /**
     * Returns the first track whose bounds strictly contain the point, so touches exactly on an
     * edge hit nothing.
     */
    private TrackBean getTrackAtPoint(float clickX, float clickY) {
        for (int i = 0; i < trackBeanList.size(); i++) {
            TrackBean track = trackBeanList.get(i);
            if (track.mStartX < clickX && track.mEndX > clickX &&
                    track.mStartY < clickY && track.mStartY + mTrackHeight > clickY) {
                return track;
            }
        }
        return null;
    }

    private void updateSelfMaxDuration(String id, double duration) {
        updateSelfMaxDuration(id, duration, false);
    }

    /**
     * Negative durations, from an end left of timeline zero, are ignored. Otherwise the id's entry
     * is replaced, the maximum over all ids is taken again, and the pixel width grows when needed
     * but never shrinks here.
     */
    private void updateSelfMaxDuration(String id, double duration, boolean isTrackCut) {
        if (duration < 0) {
            return;
        }
        mDurationMap.put(id, duration);
        mSelfMaxDuration = Collections.max(mDurationMap.values());
        int localMax = TrackUtil.getInstance().getDurationWidth(mSelfMaxDuration);
        if (mMaxDurationWidth < localMax) {
            mMaxDurationWidth = localMax;
        }
        // Reports the maximum to TrackUtil and asks the parent to lay out again, since the content
        // width may have changed.
        TrackUtil.getInstance().updateMaxTrackDuration(3, mSelfMaxDuration, isTrackCut);
        parentView.requestLayout();
        parentView.invalidate();
    }

    /**
     * Effects are not shown on this track row, so the effect callbacks here do nothing.
     */
    @Override
    public void addEffect(SXEffect effect) {

    }

    @Override
    public void updateEffect(SXEffect effect) {

    }

    @Override
    public void updateEffectDuration(SXEffect effect) {

    }

    @Override
    public void removeEffect(SXEffect effect) {

    }

    /**
     * Builds one TrackBean from an SDK media track at row mLevel and appends it to trackBeanList;
     * callers must clear the list first, as addTrackGroup does, or the same track appears twice.
     */
    public void addMediaTracks(SXMediaTrack sxMediaTrack, int mLevel) {
        TrackBean trackBean = new TrackBean();
        trackBean.id = sxMediaTrack.getTrackId();
        SXResource resource = sxMediaTrack.getResource();
        double duration = resource.getDuration();
        trackBean.srcPath = resource.getResourcePath();
        //图片时长定位3秒
        if (resource.getFileType() == SXFileType.Image) {
            // Images get a single scaled picture as their strip, with the placeholder used when
            // the file cannot be decoded.
            trackBean.mediaType = 3;
            trackBean.origDuration = 3;
            Bitmap imageBitmap = BitmapFactory.decodeFile(trackBean.srcPath);
            if (imageBitmap == null) {
                imageBitmap = mDefaultBitmap;
            }
            trackBean.shaderBitmap = Utils.scaleBitmap(imageBitmap, 1f * mTrackHeight / imageBitmap.getHeight());
        } else {
            trackBean.mediaType = 0;
            trackBean.mSpeed = ActionManager.getInstance().getListener().getSpeed(sxMediaTrack);
            // Source length on the timeline shrinks with speed: a 10-unit resource at speed 2
            // gives an origDuration of 5; canBeMove uses this to stop right trims.
            trackBean.origDuration = duration / trackBean.mSpeed;
            if (!shaderBitmaps.containsKey(sxMediaTrack.getTrackId())) {
                // secondWidth is the duration covered by one square thumbnail, mTrackHeight pixels
                // wide.
                double secondWidth = TrackUtil.getInstance().getDurationByLength(mTrackHeight);
                double videoDuration = TrackUtil.getInstance().getLocalVideoDuration(trackBean.srcPath);
                // Thumbnail count is videoDuration divided by 1000 times secondWidth, plus one:
                // 10000 and 2 give 5 + 1 = 6 frames.
                int frameCount = (int) (videoDuration / (1000d * secondWidth)) + 1;
                Bitmap[] frames = new Bitmap[frameCount];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = mDefaultBitmap;
                }
                // Frames load asynchronously; each arrival replaces its placeholder slot, rebuilds
                // the whole strip, caches it by id and posts a redraw to the view's thread.
                TrackUtil.getInstance().getVideoBitmap(trackBean.id, trackBean.srcPath, mTrackHeight, frameCount, secondWidth, new TrackUtil.OnFrameLoadListener() {
                    @Override
                    public void onFrameLoadFinish(String id, int index, Bitmap bitmap) {
                        Bitmap shaderBitmap = null;
                        if (trackBean != null) {
                            frames[index] = bitmap;
                            shaderBitmap = TrackUtil.getInstance().add2Bitmap(frames, mTrackHeight, mTrackHeight);
                            shaderBitmaps.put(id, shaderBitmap);
                        }
                        if (trackBean != null && shaderBitmap != null) {
                            trackBean.shaderBitmap = shaderBitmap;
                        }
                        parentView.post(() -> parentView.invalidate());
                    }
                });
            } else {
                // Cached strip reused, so rebuilding the list does not reload frames.
                trackBean.shaderBitmap = shaderBitmaps.get(sxMediaTrack.getTrackId());
            }
            if (trackBean.shaderBitmap == null) {
                trackBean.shaderBitmap = mDefaultBitmap;
            }
        }
        trackBean.duration = sxMediaTrack.getDuration();
        trackBean.mLevel = mLevel;
        trackBean.track = sxMediaTrack;
        // Track width in pixels comes from the clip's duration; its x positions are offset by half
        // the screen width, so time zero sits under the centered playhead.
        trackBean.durationWidth = TrackUtil.getInstance().getDurationWidth(sxMediaTrack.getDuration());
        trackBean.mStartX = (int) (TrackConfig.SCREEN_WIDTH_HALF + (int) TrackUtil.getInstance().getDurationWidth(sxMediaTrack.getDisplayTime()));
        // In-point inside the source, from the display time minus the start time; mEndFrameIndex
        // below adds the duration.
        trackBean.mStartFrameIndex = sxMediaTrack.getDisplayTime() - sxMediaTrack.getStartTime();
        trackBean.touchPoint = 0;
        trackBean.mEndX = trackBean.mStartX + trackBean.durationWidth;
        trackBean.mEndFrameIndex = trackBean.mStartFrameIndex + trackBean.duration;
        // Row index times the track height gives the row's top, which is also the keyframe map key
        // for this row.
        trackBean.mStartY = TrackConfig.TRACK_HEIGHT * trackBean.mLevel;
        // Handle hit areas sit just outside the body on each side; both use the left handle
        // bitmap's width.
        trackBean.mLeftRect = new RectF(trackBean.mStartX - mLeftSeekBitmap.getWidth(), trackBean.mLevel * mTrackHeight, trackBean.mStartX, trackBean.mLevel * mTrackHeight + mTrackHeight);
        trackBean.mRightRect = new RectF(trackBean.mEndX, trackBean.mLevel * mTrackHeight, trackBean.mEndX + mLeftSeekBitmap.getWidth(), trackBean.mLevel * mTrackHeight + mTrackHeight);
        trackBeanList.add(trackBean);
        // Selection survives a rebuild: a bean with the selected id takes over the selection and
        // its new index.
        if (mSelectedTrack != null && mSelectedTrack.id.equals(trackBean.id)) {
            mSelectedTrack = trackBean;
            mSelectedTrackIndex = trackBeanList.size() - 1;
        }
        // Records the track end, measured from timeline zero, in mDurationMap.
        updateSelfMaxDuration(trackBean.id, TrackUtil.getInstance().getDurationByLength((int) (trackBean.mEndX - (TrackConfig.SCREEN_WIDTH_HALF))));
    }

    @Override
    public void removeTrack(SXTrack track) {
    }

    @Override
    public void updateTrack(SXTrack track) {
    }

    @Override
    public void updateTrackDuration(SXTrack track) {
    }

    /**
     * Selects the bean whose id matches and attaches mKeyFrameList to that row's list in the map,
     * creating it if absent, so keyframes added afterwards are stored per row.
     */
    @Override
    public void onTrackSelect(SXTrack track, boolean isSelectEffect) {
        for (int i = 0; i < trackBeanList.size(); i++) {
            TrackBean trackBean = trackBeanList.get(i);
            if (track.getTrackId().equals(trackBean.id)) {
                mSelectedTrack = trackBean;
                mSelectedTrackIndex = i;
                trackBean.isSelected = true;
                trackBeanList.get(i).isSelected = true;
                parentView.requestLayout();
                parentView.invalidate();
                break;
            }
        }
        // If no id matched but an older selection exists, the keyframe list is bound to that older
        // selection's row.
        if (mSelectedTrack == null) {
            return;
        }
        if (!trackKeyFrameLists.containsKey(mSelectedTrack.mStartY)) {
            trackKeyFrameLists.put(mSelectedTrack.mStartY, new ArrayList<KeyFrameBean>());
        }
        mKeyFrameList = trackKeyFrameLists.get(mSelectedTrack.mStartY);
        parentView.invalidate();
    }

    /**
     * Clears the local selection only when the track belongs to this instance.
     */
    @Override
    public void onTrackUnSelect(SXTrack track) {
        for (TrackBean bean : trackBeanList) {
            if (track.getTrackId().equals(bean.id)) {
                cancelSelectTrack();
            }
        }
    }

    @Override
    public void onEffectSelect(SXEffect effect, boolean isSelectedTrack) {

    }

    @Override
    public void onEffectUnSelect(SXEffect effect) {

    }

    @Override
    public void onTouchScroll() {

    }

    @Override
    public void onClickTransition(SXTrack track) {

    }


    /**
     * Hit-tests the last ACTION_DOWN position and selects the hit track. Returns whether any track
     * was hit; tapping the already selected track returns true without notifying again.
     */
    @Override
    public boolean isClicked() {
        boolean isClick = false;
        for (int i = 0; i < trackBeanList.size(); i++) {
            TrackBean trackBean = trackBeanList.get(i);
            if (trackBean.mStartX < clickX && trackBean.mEndX > clickX &&
                    trackBean.mStartY < clickY && trackBean.mStartY + mTrackHeight > clickY) {
                boolean hasSelected = mSelectedTrack != null;
                isClick = true;
                if (mSelectedTrack != null && mSelectedTrack.id.equals(trackBean.id)) {
                    break;
                }
                mSelectedTrack = trackBean;
                mSelectedTrackIndex = i;
                trackBean.isSelected = true;
                trackBeanList.get(i).isSelected = true;
                // hasSelected tells the manager whether another track was selected before this
                // tap.
                TrackActionManager.getInstance().onTrackSelect(mSelectedTrack.track, hasSelected);
                break;
            }
        }
        parentView.invalidate();
        return isClick;
    }

    @Override
    public void cancelSelectEffectByClick() {
    }

    /**
     * Notifies the manager first, while the track is still known, then clears the selection
     * locally.
     */
    @Override
    public void cancelSelectTrackByClick() {
        if (mSelectedTrack != null) {
            TrackActionManager.getInstance().onTrackUnSelect(mSelectedTrack.track);
        }
        cancelSelectTrack();

    }

    private void cancelSelectTrack() {
        mSelectedTrack = null;
        parentView.invalidate();
    }

    @Override
    public void hideDetailFragment() {

    }

    /**
     * Only group index 0 rebuilds this view. All tracks and duration state are reset, then group j
     * becomes row j.
     */
    @Override
    public void addTrackGroup(List<SXTrackGroup> sxTrackGroupList, int selectGroupIndex) {
        if (selectGroupIndex == 0) {
            trackBeanList.clear();
            mDurationMap.clear();
            mMaxDurationWidth = 0;
            mSelfMaxDuration = 0;
            int allEmptySize = 0;
            if (sxTrackGroupList != null && sxTrackGroupList.size() > 0) {
                for (int j = 0; j < sxTrackGroupList.size(); j++) {
                    SXTrackGroup group = sxTrackGroupList.get(j);
                    if (group != null) {
                        for (SXTrack track : group.getTracks()) {
                            addMediaTracks((SXMediaTrack) track, j);
                            allEmptySize++;
                        }
                    }
                }
            }
            // With no tracks, updateSelfMaxDuration never ran, so the zero maximum is reported and
            // layout is refreshed here.
            if (allEmptySize == 0) {
                TrackUtil.getInstance().updateMaxTrackDuration(3, mSelfMaxDuration, true);
                parentView.requestLayout();
                parentView.invalidate();
            }
            // Keyframe rows whose y no longer matches any track are pruned; keys are collected
            // first and removed afterwards, because removing while iterating keySet would throw
            // ConcurrentModificationException.
            Set<Integer> set = trackKeyFrameLists.keySet();
            ArrayList<Integer> integers = new ArrayList<>();
            for (Integer temp : set) {
                boolean find = false;
                for (TrackBean bean : trackBeanList) {
                    if (bean.mStartY == temp) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    integers.add(temp);
                }
            }
            for (Integer y : integers) {
                trackKeyFrameLists.remove(y);
            }
        }
    }

    @Override
    public void addMainTrack(List<SXMediaTrack> sxMediaTracks) {
    }

    @Override
    public void updateMainTrack(SXMediaTrack sxMediaTrack) {
    }

    @Override
    public void updateMainTrackDuration(SXMediaTrack track) {
    }

    @Override
    public void removeMainTrack(SXMediaTrack sxMediaTrack) {
    }

    @Override
    public void onMovingDown() {

    }

    @Override
    public void onMovingUp() {

    }

    @Override
    public void onProgressChanged(double currentTime) {

    }

    @Override
    public void updateScaleSize(float scaleSize) {

    }

    @Override
    public int getMaxDurationWidth() {
        return mMaxDurationWidth;
    }

    /**
     * Height ends at the bottom of the last bean, which holds the highest row because
     * addTrackGroup adds groups in ascending order.
     */
    @Override
    public int getHeight() {
        int height = 0;
        if (trackBeanList.size() > 0) {
            height = trackBeanList.get(trackBeanList.size() - 1).mStartY + mTrackHeight;
        }
        return height;
    }

    @Override
    public void addEffectList(List<SXEffect> effectList, int timeType) {

    }

    /**
     * No effects can be added to this track row.
     */
    @Override
    public boolean canBeAddEffect(SXEffect effect) {
        return false;
    }

    @Override
    public void addTrack(SXTrack track) {
    }

    /**
     * Decides whether a trim edge may move to eventX. Images can stretch as far as their row
     * neighbours allow, while video trims are limited by the source's own length.
     */
    private boolean canBeMove(int trackIndex, int eventX, int touchPoint, double lengthDuration) {
        // Neither edge may reach or cross the opposite edge.
        if (isOutSize(touchPoint, mSelectedTrack, eventX)) {
            return false;
        }
        if (mSelectedTrack.mediaType == 3) {
            if (touchPoint == 1) {
                // Image left edge: if the track is first in its row (first in the list, or the
                // previous bean is on a lower row), it stops at timeline zero; otherwise it stops
                // at the previous track's end.
                if (trackIndex == 0 || trackBeanList.get(trackIndex - 1).mLevel < trackBeanList.get(trackIndex).mLevel) {
                    return eventX > TrackConfig.SCREEN_WIDTH_HALF;
                }
                return eventX > trackBeanList.get(trackIndex - 1).mEndX;
            } else if (touchPoint == 2) {
                // Image right edge: unlimited for the last track in its row, otherwise it stops
                // before the next track's start.
                if (trackIndex + 1 == trackBeanList.size() || trackBeanList.get(trackIndex).mLevel < trackBeanList.get(trackIndex + 1).mLevel) {
                    return true;
                }
                return eventX < trackBeanList.get(trackIndex + 1).mStartX;
            }
        } else {
            // Video left edge: the in-point, out-point minus the new duration, may not go below
            // source time 0.
            if (touchPoint == 1) {
                return mSelectedTrack.mEndFrameIndex - lengthDuration >= 0;
            } else if (touchPoint == 2) {
                // Video right edge: the out-point may not pass origDuration; with an in-point of 2
                // and origDuration 10, the longest allowed duration is 8.
                return mSelectedTrack.mStartFrameIndex + lengthDuration <= mSelectedTrack.origDuration;
            }
        }
        return false;
    }

    /**
     * True when the dragged edge would reach or cross the opposite edge; touchPoint 0 is never out
     * of size.
     */
    private boolean isOutSize(int touchPoint, TrackBean trackSel, int eventX) {
        if (touchPoint == 1) {
            if (eventX >= trackSel.mEndX) {
                return true;
            }
        } else if (touchPoint == 2) {
            if (eventX <= trackSel.mStartX) {
                return true;
            }
        }
        return false;
    }

    /**
     * Vertical scrolling is locked while a track is selected.
     */
    @Override
    public boolean canVerticalScroll() {
        return mSelectedTrack == null;
    }

    /**
     * Serialises the keyframes of every row, not just the selected one, with the shared Gson
     * instance into the draft.
     */
    public void saveKeyFrameBean(DraftData draftData) {
        KeyFrameInfoMap keyFrameInfoMap = new KeyFrameInfoMap();
        keyFrameInfoMap.info = trackKeyFrameLists;
        String json = OkHttpPool.GSON_INSTANCE.toJson(keyFrameInfoMap);
        draftData.setPipTrackKeyFrameInfo(json);

    }

    /**
     * Replaces the whole keyframe map from draft JSON; an empty or null string leaves it
     * untouched.
     */
    public void setKeyFrameBean(String info) {
        if (!TextUtils.isEmpty(info)) {
            KeyFrameInfoMap keyFrameInfoMap = OkHttpPool.GSON_INSTANCE.fromJson(info, KeyFrameInfoMap.class);
            trackKeyFrameLists = keyFrameInfoMap.info;
            for (Integer integer : trackKeyFrameLists.keySet()) {
                ArrayList<KeyFrameBean> keyFrameBeans = trackKeyFrameLists.get(integer);
                for (KeyFrameBean bean : keyFrameBeans) {
                    // Loaded keyframes get the plain, unhighlighted icon for their interpolator
                    // type; types not listed keep their resId unchanged.
                    switch (bean.type) {
                        case LINEAR:
                            bean.resId = R.drawable.icon_guanjianzhen_a;
                            break;
                        case HOLD:
                            bean.resId = R.drawable.icon_yingqie_a;
                            break;
                        case SINE_IN:
                        case SINE_IN_OUT:
                        case SINE_OUT:
                        case ELASTIC_IN:
                        case ELASTIC_OUT:
                        case ELASTIC_IN_OUT:
                        case BOUNCE_IN:
                        case BOUNCE_OUT:
                        case BOUNCE_IN_OUT:
                            bean.resId = R.drawable.icon_huandong_a;
                            break;
                    }
                }
            }
            parentView.invalidate();
        }
    }

    /**
     * Adds a keyframe at the playhead on the selected row, or returns the existing one whose icon
     * overlaps that spot, so duplicates are not stacked. A track must be selected.
     */
    @Override
    public KeyFrameBean addKeyFrame() {
        // Icon box centered on the playhead x and vertically in the row: with a track height of 60
        // and an icon of 24, it spans row top +18 to +42.
        RectF rectF = new RectF(TrackConfig.SCREEN_WIDTH_HALF + scrollX - mKeyFrameBitmapHeight / 2, mSelectedTrack.mStartY + (mTrackHeight - mKeyFrameBitmapHeight) / 2,
                TrackConfig.SCREEN_WIDTH_HALF + scrollX + mKeyFrameBitmapHeight / 2, mSelectedTrack.mStartY + (mTrackHeight + mKeyFrameBitmapHeight) / 2);
        boolean intersect = false;
        KeyFrameBean intersectBean = null;
        for (KeyFrameBean bean : mKeyFrameList) {
            // Tested on a copy because RectF.intersect overwrites the rect it is called on with
            // the intersection.
            RectF temp = new RectF(bean.rectF.left, bean.rectF.top, bean.rectF.right, bean.rectF.bottom);
            if (temp.intersect(rectF)) {
                intersect = true;
                intersectBean = bean;
                break;
            }
        }
        if (!intersect) {
            KeyFrameBean bean = new KeyFrameBean();
            bean.rectF = rectF;
            bean.resId = R.drawable.icon_guanjianzhen_b;
            bean.actionName = "关键帧";
            bean.type = SXProgressInterpolatorType.LINEAR;
            // Time is the playhead's pixel offset from the track start converted to a duration and
            // multiplied by 1000.
            bean.time = (long) (TrackUtil.getInstance().getDurationByLength(-mSelectedTrack.mStartX + scrollX + TrackConfig.SCREEN_WIDTH_HALF) * 1000d);
            mKeyFrameList.add(bean);
            parentView.invalidate();
            return bean;
        } else {
            return intersectBean;
        }
    }

    /**
     * Stores the reverse flag on the current keyframe only.
     */
    @Override
    public void setIfReverse(boolean ifReverse) {
        if (mCurrentKeyFrame != null) {
            mCurrentKeyFrame.ifReverse = ifReverse;
        }
    }

    /**
     * Applies the chosen icon and name to the current keyframe, which changes how onDraw draws it.
     */
    @Override
    public void selectItem(int resId, String name) {
        if (mCurrentKeyFrame != null) {
            mCurrentKeyFrame.resId = resId;
            mCurrentKeyFrame.actionName = name;
            parentView.invalidate();
        }
    }

    /**
     * Clears the selected row's list; since it is the list held in the map, the keyframes are gone
     * from saved drafts as well.
     */
    @Override
    public void deleteAllKeyFrame() {
        mKeyFrameList.clear();
        parentView.invalidate();
    }

    /**
     * Removes the current keyframe from the selected row's list.
     */
    @Override
    public void deleteCurrentKeyFrame() {
        if (mCurrentKeyFrame != null) {
            mKeyFrameList.remove(mCurrentKeyFrame);
            parentView.invalidate();
        }
    }

    /**
     * Stores the scroll for addKeyFrame and highlights the first keyframe in the selected row that
     * spans the playhead, making it current; every other keyframe is shown plain.
     */
    @Override
    public void setMainTrackScrollX(int scrollX) {
        this.scrollX = scrollX;
        boolean find = false;
        // Once one keyframe has been found, all later ones are forced plain, so at most one stays
        // highlighted.
        for (KeyFrameBean bean : mKeyFrameList) {
            if (find) {
                bean.resId = changeResId(false, bean.resId);
            } else {
                if (bean.rectF.left < TrackConfig.SCREEN_WIDTH_HALF + scrollX && bean.rectF.right > TrackConfig.SCREEN_WIDTH_HALF + scrollX) {
                    find = true;
                    bean.resId = changeResId(true, bean.resId);
                    mCurrentKeyFrame = bean;
                } else {
                    bean.resId = changeResId(false, bean.resId);
                }
            }
        }
        // With nothing under the playhead there is no current keyframe, so the keyframe edit calls
        // become no-ops.
        if (!find) {
            mCurrentKeyFrame = null;
        }
        if (mSelectedTrack != null) {
            parentView.invalidate();
        }
    }

    /**
     * Mirrors the selected row's keyframes across the middle of the track so they follow a
     * reversed clip.
     */
    @Override
    public void reverseKeyFrame() {
        // Width is taken from the track TrackActionManager reports as selected, converted to
        // pixels.
        double durationWidth = TrackUtil.getInstance().getDurationWidth(TrackActionManager.getInstance().getCurrentSelectTrack().getDuration());
        for (KeyFrameBean bean : mKeyFrameList) {
            // Keyframes whose center lies outside the track span are left where they are.
            if (bean.rectF.centerX() < mSelectedTrack.mStartX || bean.rectF.centerX() > mSelectedTrack.mStartX + durationWidth) {
                continue;
            }
            float left = bean.rectF.left;
            float right = bean.rectF.right;
            // Reflection about the midpoint: with start 100 and width 200, a keyframe at 110–134
            // moves to 266–290, and its center goes from 122 to 278, an equal distance from 200.
            bean.rectF.left = mSelectedTrack.mStartX * 2 + (long) durationWidth - right;
            bean.rectF.right = mSelectedTrack.mStartX * 2 + (long) durationWidth - left;
        }
        parentView.invalidate();
    }

    @Override
    public KeyFrameBean getCurrentKeyFrame() {
        return mCurrentKeyFrame;
    }

    @Override
    public ArrayList<KeyFrameBean> getAllKeyFrame() {
        return mKeyFrameList;
    }

    /**
     * Overwrites the content width, which may shrink it, only for positive durations flagged
     * isKeyframePip that differ from this view's own maximum.
     */
    @Override
    public void updateMaxDuration(double duration, boolean isKeyframePip) {
        if (mSelfMaxDuration != duration && duration > 0 && isKeyframePip) {
            mMaxDurationWidth = TrackUtil.getInstance().getDurationWidth(duration);
            parentView.requestLayout();
            parentView.invalidate();
        }
    }

    /**
     * Switches a keyframe icon between its plain "_a" and highlighted "_b" form: click true gives
     * "_b", false gives "_a", and unknown ids come back unchanged. Each call also enables the
     * activity's pip add-keyframe button only when click is false.
     */
    private int changeResId(boolean click, int resId) {
        ((EditActivity) parentView.getContext()).mAddKeyFrameButtonPip.setEnabled(!click);
        switch (resId) {
            case R.drawable.icon_guanjianzhen_a:
                return click ? R.drawable.icon_guanjianzhen_b : resId;
            case R.drawable.icon_guanjianzhen_b:
                return click ? resId : R.drawable.icon_guanjianzhen_a;
            case R.drawable.icon_huandong_a:
                return click ? R.drawable.icon_huandong_b : resId;
            case R.drawable.icon_huandong_b:
                return click ? resId : R.drawable.icon_huandong_a;
            case R.drawable.icon_yingqie_a:
                return click ? R.drawable.icon_yingqie_b : resId;
            case R.drawable.icon_yingqie_b:
                return click ? resId : R.drawable.icon_yingqie_a;
        }
        return resId;
    }
}
