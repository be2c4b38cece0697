/*
 * Draws the main video track of a timeline editor as a row of clip thumbnails. It lets the user
 * select a clip, drag its left or right trim handle, tap the joins between clips and place
 * keyframe markers. addVideoTracks builds one TrackBean per SXMediaTrack, and updateVideoTrack
 * lays the clips end to end from SCREEN_WIDTH_HALF, overlapping them by their transition widths.
 * updateSelfMaxDuration then sums the durations, which sets mDurationWidth and so the measured
 * width. Touch events store the dragged side in touchPoint and the handle position in eventX, and
 * onDraw reads both to paint handles and masks. Keyframes are screen rectangles in mKeyFrameList,
 * and drafts store them as Gson JSON.
 */
package com.quaveren.edit.widget;

import static com.quaveren.edit.multitrack.TrackConfig.SCREEN_WIDTH_HALF;
import static com.quaveren.edit.utils.OkHttpPool.GSON_INSTANCE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.data.KeyFrameBean;
import com.quaveren.edit.data.TrackBean;
import com.quaveren.edit.homepage.DraftData;
import com.quaveren.edit.homepage.KeyFrameInfoList;
import com.quaveren.edit.keyframe.KeyFrame;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionListener;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackUtil;
import com.quaveren.edit.multitrack.TrackViewListener;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.Utils;
import com.quaveren.sxedit.SXAnimationEffect;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXResource;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoTrackView extends View implements TrackViewListener, TrackActionListener, KeyFrame {
   private static final String TAG = "VideoTrackView";
   /**
    * Pixel width of the whole main track duration. onMeasure adds a full screen width around it,
    * and onDraw draws nothing while this is zero or negative.
    */
   private int mDurationWidth;
   //自身的最大时长
   double mSelfMaxDuration;
   /**
    * When true, onDraw tints the part of each clip covered by its first animation;
    * showTrackAnimationMask toggles it.
    */
   private boolean mShowAnimationMask = true;
   /**
    * Reused for every clip in onDraw, so between frames it holds only the last mask computed.
    */
   private RectF mAnimationMaskRect =  new RectF();

   //关键帧列表
   private ArrayList<KeyFrameBean> mKeyFrameList = new ArrayList<>();
   //当前关键帧
   private KeyFrameBean mCurrentKeyFrame;
   /**
    * Track id to duration. updateSelfMaxDuration sums the values, so keying by id counts each clip
    * once however often it is updated.
    */
   HashMap<String, Double> durationMap = new HashMap<>();
   //用于在轨道上拖动划选
   public float eventX, eventY;
   /**
    * Position of the last ACTION_DOWN. isClicked and isSelectTransition hit-test against it after
    * the gesture has been delivered.
    */
   private float clickX, clickY;
   /**
    * Set by a down on a trim handle and cleared on the next up. Move and up events act on the
    * selected clip only while it is set.
    */
   public boolean isSelectMoving;
   //缓存视频帧拼接后的bitmap
   private HashMap<String, Bitmap> shaderBitmaps = new HashMap<>();

   //主轨道滚动的横坐标
   private int scrollX;

   //划线大小
   private float pxSize = ScreenUtil.INSTANCE.dp2px(1);
   //lable文字大小
   private float mTextSize = ScreenUtil.INSTANCE.dp2px(9);
   //轨道高度
   private int mTrackHeight = ScreenUtil.INSTANCE.dp2px(50);

   //轨道列表
   private List<TrackBean> videoTrackBeanList = new ArrayList<>();
   //选中的轨道
   TrackBean mSelectedTrack = null;

   /**
    * Position of mSelectedTrack in videoTrackBeanList. It is reset to 0 on deselection, so it only
    * has meaning while mSelectedTrack is non-null.
    */
   private int mSelectedTrackIndex = 0;

   //默认图
   Bitmap mDefaultBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_default_pic);


   //默认过渡图
   Bitmap mDefaultTransBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_jiaojiefangkuang);
   /**
    * Drawn at joins whose left clip has a transition; mDefaultTransBitmap is drawn at joins
    * without one.
    */
   Bitmap mTranslationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_zhuanchangkuang);
   //左侧调节框
   Bitmap mLeftSeekBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_tiaojiekuang_zuo);
   /**
    * Drawn just right of a clip's mEndX, while the left handle is drawn just left of mStartX.
    */
   Bitmap mRightSeekBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_tiaojiekuang_you);
   //关键帧图标
   private int mKeyFrameBitmapHeight;
   /**
    * Each keyframe kind has an a icon (not selected) and a b icon (selected). A bean's resId
    * records which one it shows, and onDraw maps that id to these bitmaps.
    */
   Bitmap mKeyFrameBitmapA = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_guanjianzhen_a);
   Bitmap mKeyFrameBitmapB = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_guanjianzhen_b);
   Bitmap mHardKeyFrameBitmapA = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_yingqie_a);
   Bitmap mHardKeyFrameBitmapB = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_yingqie_b);
   Bitmap mEaseKeyFrameBitmapA = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_huandong_a);
   Bitmap mEaseKeyFrameBitmapB = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_huandong_b);
   /**
    * Fills the animation mask rectangle in onDraw; its colour is set in the initializer block
    * below.
    */
   private Paint mAnimationMaskPaint;

   {
      //默认图按照比例缩放一下
      mDefaultBitmap = Utils.scaleBitmap(mDefaultBitmap, mTrackHeight * 1.0f / mDefaultBitmap.getHeight());
      //默认过渡按照比例缩放一下
      mDefaultTransBitmap = Utils.scaleBitmap(mDefaultTransBitmap, (mTrackHeight / 2 * 1.0f / (mDefaultTransBitmap.getHeight())));
      //过渡按照比例缩放一下
      mTranslationBitmap = Utils.scaleBitmap(mTranslationBitmap, (mTrackHeight / 2 * 1.0f / (mTranslationBitmap.getHeight())));

      //调节框也按照比例缩放一下
      mLeftSeekBitmap = Utils.scaleBitmap(mLeftSeekBitmap, mTrackHeight * 1.0f / mLeftSeekBitmap.getHeight());
      // Handles are scaled to the track height, so their width follows the drawable's aspect
      // ratio. updateVideoTrack uses the left handle's width for both hit rectangles.
      mRightSeekBitmap = Utils.scaleBitmap(mRightSeekBitmap, mTrackHeight * 1.0f / mRightSeekBitmap.getHeight());

      //关键帧按照比例缩放一下
      mKeyFrameBitmapHeight = ScreenUtil.INSTANCE.dp2px(24);
      // Markers are scaled to a 24dp height, and addKeyFrame uses that same value as both the
      // width and the height of a marker's rectangle.
      mKeyFrameBitmapA = Utils.scaleBitmap(mKeyFrameBitmapA, mKeyFrameBitmapHeight * 1.0f / mKeyFrameBitmapA.getHeight());
      mKeyFrameBitmapB = Utils.scaleBitmap(mKeyFrameBitmapB, mKeyFrameBitmapHeight * 1.0f / mKeyFrameBitmapB.getHeight());
      mHardKeyFrameBitmapA = Utils.scaleBitmap(mHardKeyFrameBitmapA, mKeyFrameBitmapHeight * 1.0f / mHardKeyFrameBitmapA.getHeight());
      mHardKeyFrameBitmapB = Utils.scaleBitmap(mHardKeyFrameBitmapB, mKeyFrameBitmapHeight * 1.0f / mHardKeyFrameBitmapB.getHeight());
      mEaseKeyFrameBitmapA = Utils.scaleBitmap(mEaseKeyFrameBitmapA, mKeyFrameBitmapHeight * 1.0f / mEaseKeyFrameBitmapA.getHeight());
      mEaseKeyFrameBitmapB = Utils.scaleBitmap(mEaseKeyFrameBitmapB, mKeyFrameBitmapHeight * 1.0f / mEaseKeyFrameBitmapB.getHeight());
      mAnimationMaskPaint = new Paint();
      mAnimationMaskPaint.setColor(getResources().getColor(R.color.mask_animation));
   }

   public VideoTrackView(Context context) {
      this(context, null);
   }

   public VideoTrackView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * Field initializers and the initializer block run after super returns, so getContext and
    * getResources are already usable when the bitmaps are decoded.
    */
   public VideoTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   /**
    * A down first hit-tests the keyframe markers and then the selected clip's two trim handles.
    * Moves shift the grabbed handle within the limits of canBeMove. An up writes the new duration
    * and source offsets back and re-lays all clips.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            clickX = event.getX();
            clickY = event.getY();
            //判断是否点击了关键帧
            boolean hasTouchKeyFrame = false;
            for (KeyFrameBean bean : mKeyFrameList) {
               // The loop does not break. Every marker under the finger gets its selected icon,
               // and the last one hit becomes mCurrentKeyFrame.
               if (clickX > bean.rectF.left && clickX < bean.rectF.right && clickY > bean.rectF.top && clickY < bean.rectF.bottom) {//判断是否选中加减关键帧
                  bean.resId = changeResId(true, bean.resId);
                  //将被点击到的关键帧移动到中心点
                  ((EditActivity) getContext()).hsView.scrollTo((int) bean.rectF.centerX() - SCREEN_WIDTH_HALF, 0);
                  mCurrentKeyFrame = bean;
                  invalidate();
                  ((EditActivity) getContext()).showAddKeyFrameFragment("main");
                  hasTouchKeyFrame = true;
               }
            }

            // The down is consumed only when a clip is selected. Otherwise it goes on to the
            // handle checks, or to super when nothing is selected.
            if (hasTouchKeyFrame && mSelectedTrack != null) {
               return true;//消耗点击事件
            }

            //判断是否点击在调节框按钮上
            if (mSelectedTrack != null) {
               //点击到到左侧调节框区域
               if (mSelectedTrack.mLeftRect.contains(event.getX(), event.getY())) {
                  // difX snaps the drag to the clip edge. For example, with mLeftRect.right at 500
                  // and a touch at 480, difX is 20 and eventX starts at exactly 500.
                  mSelectedTrack.difX = mSelectedTrack.mLeftRect.right - event.getX();
                  TrackActionManager.getInstance().onMovingDown();
                  eventX = event.getX() + mSelectedTrack.difX;
                  eventY = event.getY();
                  //左侧调节框点中
                  mSelectedTrack.touchPoint = 1;
                  // Returning true from the down keeps the following move and up events coming to
                  // this view.
                  isSelectMoving = true;
                  return true;
                  //点击到到右侧调节框区域
               } else if (mSelectedTrack.mRightRect.contains(event.getX(), event.getY())) {
                  mSelectedTrack.difX = mSelectedTrack.mRightRect.left - event.getX();
                  TrackActionManager.getInstance().onMovingDown();
                  eventX = event.getX() + mSelectedTrack.difX;
                  eventY = event.getY();
                  //右侧调节框点中
                  mSelectedTrack.touchPoint = 2;
                  isSelectMoving = true;
                  return true;
               } else {
                  //未点中任何调节框,置空点击,值
                  mSelectedTrack.touchPoint = 0;
               }
            }
            break;
         case MotionEvent.ACTION_MOVE:
            // Only a handle grabbed in ACTION_DOWN sets isSelectMoving, so mSelectedTrack is
            // non-null here.
            if (isSelectMoving) {
               //判断的点,时判断触碰点实际的位置(使用应该位移点时无法准确定位坐标)
               int left;
               double dur;
               switch (mSelectedTrack.touchPoint) {
                  case 1:
                     // Candidate x of the left handle. The right edge mEndX stays fixed, and the
                     // new duration comes from the span between them.
                     left = (int) (event.getX() + mSelectedTrack.difX);
                     //当前想要设定的时长
                     dur = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - (event.getX() + mSelectedTrack.difX));
                     //判断是否超出边界,如果时视频或音频,需要判断是否有足够的素材时长
                     if (canBeMove(mSelectedTrackIndex, left, mSelectedTrack.touchPoint, dur)) {
                        // eventX advances only when canBeMove accepts the move. A rejected move
                        // leaves the handle at its last allowed position.
                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        // For example, mEndX 900 and eventX 600 give a 300 px span, which
                        // TrackUtil turns into a duration. updateSelfMaxDuration then grows or
                        // shrinks the total live.
                        videoTrackBeanList.get(mSelectedTrackIndex).duration = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                        updateSelfMaxDuration(videoTrackBeanList.get(mSelectedTrackIndex).track, videoTrackBeanList.get(mSelectedTrackIndex).duration);
                     }
                     break;
                  case 2:
                     // For the right handle, mStartX stays fixed and the span runs from it to the
                     // handle.
                     left = (int) (event.getX() + mSelectedTrack.difX);
                     //当前想要设定的时长
                     dur = TrackUtil.getInstance().getDurationByLength(event.getX() + mSelectedTrack.difX - mSelectedTrack.mStartX);
                     //判断是否超出边界,如果时视频或音频,需要判断是否有足够的素材时长
                     if (canBeMove(mSelectedTrackIndex, left, mSelectedTrack.touchPoint, dur)) {
                        eventX = event.getX() + mSelectedTrack.difX;
                        eventY = event.getY();
                        videoTrackBeanList.get(mSelectedTrackIndex).duration = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                        updateSelfMaxDuration(mSelectedTrack.track, videoTrackBeanList.get(mSelectedTrackIndex).duration);
                     }
                     break;
               }
               // Redraws even when the move was rejected, so the mask and handles stay in line
               // with eventX.
               invalidate();
            }
            break;
         case MotionEvent.ACTION_UP:
            if (isSelectMoving) {
               // Copied so cutTrackOrEffect learns which side was trimmed. updateVideoTrack later
               // resets every clip's touchPoint to 0.
               int touchPoint = mSelectedTrack.touchPoint;
               switch (mSelectedTrack.touchPoint) {
                  case 1:
                     double dur = TrackUtil.getInstance().getDurationByLength(mSelectedTrack.mEndX - eventX);
                     videoTrackBeanList.get(mSelectedTrackIndex).duration = dur;
                     // A left trim keeps the end of the source range fixed. For example, an end
                     // offset of 8 and a new duration of 5 give a start offset of 3, in the same
                     // units as duration.
                     videoTrackBeanList.get(mSelectedTrackIndex).mStartFrameIndex = videoTrackBeanList.get(mSelectedTrackIndex).mEndFrameIndex - dur;
                     mSelectedTrack.mStartX = (int) eventX;
                     mSelectedTrack.duration = dur;
                     mSelectedTrack.mStartFrameIndex = videoTrackBeanList.get(mSelectedTrackIndex).mStartFrameIndex;
                     break;
                  case 2:
                     dur = TrackUtil.getInstance().getDurationByLength(eventX - mSelectedTrack.mStartX);
                     videoTrackBeanList.get(mSelectedTrackIndex).duration = dur;
                     // A right trim keeps the start offset fixed and moves the end to start plus
                     // the new duration.
                     videoTrackBeanList.get(mSelectedTrackIndex).mEndFrameIndex = videoTrackBeanList.get(mSelectedTrackIndex).mStartFrameIndex + dur;
                     mSelectedTrack.mEndX = (int) eventX;
                     mSelectedTrack.duration = dur;
                     mSelectedTrack.mEndFrameIndex = videoTrackBeanList.get(mSelectedTrackIndex).mEndFrameIndex;
                     break;

               }
               //更新Track到播放器
               TrackActionManager.getInstance().cutTrackOrEffect(mSelectedTrack, touchPoint);
               // Re-lays every clip from the new durations, shifting all later clips, and passes
               // ifUndo true on to the total-duration update.
               updateVideoTrack(true);
               // Picks the selection up again from the list after re-layout.
               mSelectedTrack = videoTrackBeanList.get(mSelectedTrackIndex);
            }
            // Runs on every up, whether or not a handle was dragged, so onMovingUp is reported for
            // plain taps too.
            isSelectMoving = false;
            invalidate();
            TrackActionManager.getInstance().onMovingUp();
            break;
      }
      // Events not consumed above fall through to View's default touch handling.
      return super.onTouchEvent(event);
   }

   /**
    * Paints in layers: the black background, then each clip with its animation mask, then the
    * selection handles and duration label, then the join icons, and the keyframe markers last so
    * they sit on top.
    */
   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Also skips drawing before any clip has been laid out, because mDurationWidth stays 0 until
      // updateTotalDuration runs.
      if (canvas == null || mDurationWidth <= 0) return;

      Paint paint = new Paint();
      paint.setColor(getResources().getColor(R.color.bg_track_blake));
      //绘制黑色背景
      canvas.drawRect(SCREEN_WIDTH_HALF, 0,
              mDurationWidth, mTrackHeight,
              paint);

      Paint py = new Paint();
      Paint keyPaint = new Paint();
      keyPaint.setColor(getResources().getColor(R.color.white));
      // Each clip's rectangle is shrunk by half of each transition it shares with a neighbour, so
      // two overlapping clips meet in the middle of their overlap.
      for (int i = 0; i < videoTrackBeanList.size(); i++) {
         TrackBean track = videoTrackBeanList.get(i);
         //当前track在整个画布上的x轴
         int left = -TrackUtil.getInstance().getDurationWidth(track.mStartFrameIndex) + track.mStartX;
         RectF rectF;
         double animationDuration = 0;
         SXAnimationEffect animation = null;
         SXEffectTimeFollowType followType = null;
         // Static images use a repeating shader, so one square tile fills any clip width. The
         // translation aligns the tiles with the clip's strip origin.
         if (((SXMediaTrack) track.track).isStaticImage()) {
            BitmapShader bitmapShader = new BitmapShader(videoTrackBeanList.get(i).shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Matrix matrix = new Matrix();
            //让bitmap左上角的坐标跟track绘制的Rect一致
            matrix.postTranslate(left, 0);
            bitmapShader.setLocalMatrix(matrix);
            py.setShader(bitmapShader);
         }
         SXMediaTrack mainTrack = (SXMediaTrack) track.track;
         // Only the first animation of a clip is shown as a mask.
         if (mShowAnimationMask) {
            List<SXAnimationEffect> animations = mainTrack.getAnimations();
            if (animations != null && animations.size() > 0) {
               animation = animations.get(0);
               followType = animation.getEffectFollowType();
               animationDuration = animation.getDuration();
            }
         }
         // The first clip starts at mStartX and loses only half of its own outgoing transition on
         // the right.
         if (i == 0) {
            if (mainTrack.hasTransition()) {
               //需要处理过渡的时间
               double outDur = ((SXMediaTrack) track.track).getTransitionDuration();
               rectF = new RectF(
                       track.mStartX,
                       pxSize * 2,
                       track.mEndX - TrackUtil.getInstance().getDurationWidth(outDur) / 2,
                       mTrackHeight - pxSize * 2);
               if (mShowAnimationMask && animation != null) {
                  mAnimationMaskRect.set(rectF);
                  // FOLLOW_START masks from the left edge for the animation's length, and Math.max
                  // keeps the width from going negative. FOLLOW_END masks leftward from the right
                  // edge by the animation minus the transition. For example, a 1.0 animation and a
                  // 0.4 transition give a 0.6 wide mask.
                  if (followType == SXEffectTimeFollowType.FOLLOW_START){
                     mAnimationMaskRect.right = Math.max(mAnimationMaskRect.left, mAnimationMaskRect.left +
                             TrackUtil.getInstance().getDurationWidth(animationDuration));
                  }else if (followType == SXEffectTimeFollowType.FOLLOW_END){
                     mAnimationMaskRect.left = mAnimationMaskRect.right - TrackUtil.getInstance().getDurationWidth(Math.max(0, animationDuration - outDur));
                  }
               }
            } else {
               //绘制矩形背景
               rectF = new RectF(
                       track.mStartX,
                       pxSize * 2,
                       track.mEndX,
                       mTrackHeight - pxSize * 2);
               if (mShowAnimationMask && animation != null) {
                  mAnimationMaskRect.set(rectF);
                  if (followType == SXEffectTimeFollowType.FOLLOW_START){
                     // Without a transition the mask is simply the animation length, measured from
                     // the left or the right edge.
                     mAnimationMaskRect.right = mAnimationMaskRect.left +
                             TrackUtil.getInstance().getDurationWidth(animationDuration);
                  }else if (followType == SXEffectTimeFollowType.FOLLOW_END){
                     mAnimationMaskRect.left = mAnimationMaskRect.right - TrackUtil.getInstance().getDurationWidth(animationDuration);
                  }
               }
            }
         } else {
            // Later clips lose half of the previous clip's transition on the left and half of
            // their own on the right. With a 40 px transition, the previous clip ends at 1000 and
            // this one starts at 960, so both are drawn up to 980.
            double inDur = 0;
            if (mainTrack.hasTransition()) {
               inDur = mainTrack.getTransitionDuration();
            }
            TrackBean pre = videoTrackBeanList.get(i-1);
            double outDur = 0;
            if (((SXMediaTrack) pre.track).hasTransition()) {
               outDur = ((SXMediaTrack) pre.track).getTransitionDuration();
            }

            rectF = new RectF(
                    track.mStartX + TrackUtil.getInstance().getDurationWidth(outDur)/2,
                    pxSize * 2,
                    track.mEndX - TrackUtil.getInstance().getDurationWidth(inDur)/2,
                    mTrackHeight - pxSize * 2);

            if (mShowAnimationMask && animation != null) {
               mAnimationMaskRect.set(rectF);
               if (followType == SXEffectTimeFollowType.FOLLOW_START){
                  // Math.min and Math.max keep the mask inside the clip's rectangle, and the
                  // transition overlap on the matching side is subtracted from the animation
                  // length.
                  mAnimationMaskRect.right = Math.min(mAnimationMaskRect.right, mAnimationMaskRect.left +
                          TrackUtil.getInstance().getDurationWidth(Math.max(0, animationDuration - outDur)));
               }else if (followType == SXEffectTimeFollowType.FOLLOW_END){
                  mAnimationMaskRect.left = Math.max(mAnimationMaskRect.left, mAnimationMaskRect.right - TrackUtil.getInstance().getDurationWidth(Math.max(0, animationDuration - inDur)));
               }
            }
         }
         // Video clips draw the stitched thumbnail strip, clipped to the clip's rectangle so the
         // trimmed parts stay hidden.
         if (((SXMediaTrack) track.track).isStaticImage()) {
            canvas.drawRect(rectF, py);
         } else {
            canvas.save();
            canvas.clipRect(rectF);
            canvas.drawBitmap(videoTrackBeanList.get(i).shaderBitmap, left, 0, null);
            canvas.restore();
         }

         // The visible right edge is stored so isSelectTransition can centre its hit area on the
         // drawn join.
         videoTrackBeanList.get(i).showingEnd = rectF.right;
         if (mShowAnimationMask && animation != null) {
            canvas.drawRect(mAnimationMaskRect, mAnimationMaskPaint);
         }
      }
      //判断是否有选中轨道将调节框、轨道时长等UI构建出来
      if (mSelectedTrack != null) {
         //画黑色背景
         Paint bg = new Paint();
         bg.setColor(getResources().getColor(R.color.bg_track_blake));
         Matrix matrix = new Matrix();
         Matrix matrixRight = new Matrix();
         // touchPoint 0 means selected but idle: both handles sit at the clip edges with white
         // bars top and bottom. In cases 1 and 2 the part being trimmed away, between the old edge
         // and eventX, is painted black, and that handle and the bars follow eventX.
         switch (mSelectedTrack.touchPoint) {
            case 0:
               matrix.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), 0);
               canvas.drawBitmap(mLeftSeekBitmap, matrix, bg);
               //上下两侧白线
               RectF rectHead = new RectF(
                       mSelectedTrack.mStartX,
                       0,
                       mSelectedTrack.mEndX,
                       pxSize * 2);

               RectF rectBottom = new RectF(
                       mSelectedTrack.mStartX,
                       mTrackHeight - pxSize * 2,
                       mSelectedTrack.mEndX,
                       mTrackHeight);
               bg.setColor(getResources().getColor(R.color.white));
               canvas.drawRect(rectHead, bg);
               canvas.drawRect(rectBottom, bg);

               matrixRight.postTranslate(mSelectedTrack.mEndX, 0);
               canvas.drawBitmap(mRightSeekBitmap, matrixRight, bg);
               break;
            case 1:
               //移动左侧时,需要将未选中部分设置为黑色蒙层
               RectF rect1 = new RectF(
                       mSelectedTrack.mStartX,
                       0,
                       eventX,
                       mTrackHeight);
               bg.setColor(getResources().getColor(R.color.bg_track_blake));
               canvas.drawRect(rect1, bg);

               matrix.postTranslate(eventX - mLeftSeekBitmap.getWidth(), 0);
               canvas.drawBitmap(mLeftSeekBitmap, matrix, bg);
               //上下两侧白线
               rect1 = new RectF(
                       eventX,
                       0,
                       mSelectedTrack.mEndX,
                       pxSize * 2);

               rectBottom = new RectF(
                       eventX,
                       mTrackHeight - pxSize * 2,
                       mSelectedTrack.mEndX,
                       mTrackHeight);
               bg.setColor(getResources().getColor(R.color.white));
               canvas.drawRect(rect1, bg);
               canvas.drawRect(rectBottom, bg);

               matrixRight.postTranslate(mSelectedTrack.mEndX, 0);
               canvas.drawBitmap(mRightSeekBitmap, matrixRight, bg);
               break;
            case 2:
               //移动右侧时，需要将未选中部分设置为黑色蒙层
               rect1 = new RectF(
                       eventX,
                       0,
                       mSelectedTrack.mEndX,
                       mTrackHeight);
               bg.setColor(getResources().getColor(R.color.bg_track_blake));
               canvas.drawRect(rect1, bg);
               matrix.postTranslate(mSelectedTrack.mStartX - mLeftSeekBitmap.getWidth(), 0);
               canvas.drawBitmap(mLeftSeekBitmap, matrix, bg);
               RectF rectTop = new RectF(
                       mSelectedTrack.mStartX,
                       0,
                       eventX,
                       pxSize * 2);

               rectBottom = new RectF(
                       mSelectedTrack.mStartX,
                       mTrackHeight - pxSize * 2,
                       eventX,
                       mTrackHeight);
               bg.setColor(getResources().getColor(R.color.white));
               canvas.drawRect(rectTop, bg);
               canvas.drawRect(rectBottom, bg);
               matrixRight.postTranslate(eventX, 0);
               canvas.drawBitmap(mRightSeekBitmap, matrixRight, bg);
               break;
         }

         Paint text = new Paint();
         text.setColor(getResources().getColor(R.color.white));
         text.setTextSize(mTextSize);
         // Duration label with one decimal, for example 2.46 becomes "2.5s". String.format uses
         // the default locale, so the decimal mark can be a comma.
         String temp = String.format("%.1f", mSelectedTrack.duration) + "s";
         canvas.drawText(temp,
                 mSelectedTrack.mStartX + pxSize * 8,
                 pxSize * 12,
                 text);
      }

      //画过渡
      for (int i = 0; i < videoTrackBeanList.size() - 1; i++) {
         // Joins exist only between neighbours, hence size minus one. Join i is drawn at clip i's
         // end, and the joins on both sides of the selected clip are skipped so they do not cover
         // its handles.
         TrackBean track = videoTrackBeanList.get(i);
         if (mSelectedTrack != null) {
            if (mSelectedTrack != null) {
               if (i == mSelectedTrackIndex - 1 || i == mSelectedTrackIndex) //选中轨道左右不画
                  continue;
            }
         }
         if (((SXMediaTrack) track.track).hasTransition()) {
            double transitionDuration = ((SXMediaTrack) track.track).getTransitionDuration();
            // With a transition, the icon is centred on the middle of the overlap, half the
            // transition width left of mEndX, and centred vertically.
            canvas.drawBitmap(mTranslationBitmap,
                    track.mEndX - mTranslationBitmap.getWidth() / 2 - TrackUtil.getInstance().getDurationWidth(transitionDuration)/2, mTrackHeight / 2 - mTranslationBitmap.getHeight() / 2, keyPaint);
         } else {
            canvas.drawBitmap(mDefaultTransBitmap,
                    track.mEndX - mDefaultTransBitmap.getWidth() / 2, mTrackHeight / 2 - mDefaultTransBitmap.getHeight() / 2, keyPaint);
         }
         // Makes this join clickable through isSelectTransition. The last clip never gets the flag
         // from this loop.
         track.isShowTransitionRect = true;
      }

      //画关键帧动画
      for (KeyFrameBean bean : mKeyFrameList) {
         // b (selected) icons are drawn only while a clip is selected; otherwise every marker
         // shows its a icon.
         switch (bean.resId) {
            case R.drawable.icon_guanjianzhen_a:
               canvas.drawBitmap(mKeyFrameBitmapA, null, bean.rectF, keyPaint);
               break;
            case R.drawable.icon_guanjianzhen_b:
               if (mSelectedTrack != null) {
                  canvas.drawBitmap(mKeyFrameBitmapB, null, bean.rectF, keyPaint);
               } else {
                  canvas.drawBitmap(mKeyFrameBitmapA, null, bean.rectF, keyPaint);
               }
               break;
            case R.drawable.icon_yingqie_a:
               canvas.drawBitmap(mHardKeyFrameBitmapA, null, bean.rectF, keyPaint);
               break;
            case R.drawable.icon_yingqie_b:
               if (mSelectedTrack != null) {
                  canvas.drawBitmap(mHardKeyFrameBitmapB, null, bean.rectF, keyPaint);
               } else {
                  canvas.drawBitmap(mHardKeyFrameBitmapA, null, bean.rectF, keyPaint);
               }
               break;
            case R.drawable.icon_huandong_a:
               canvas.drawBitmap(mEaseKeyFrameBitmapA, null, bean.rectF, keyPaint);
               break;
            case R.drawable.icon_huandong_b:
               if (mSelectedTrack != null) {
                  canvas.drawBitmap(mEaseKeyFrameBitmapB, null, bean.rectF, keyPaint);
               } else {
                  canvas.drawBitmap(mEaseKeyFrameBitmapA, null, bean.rectF, keyPaint);
               }
               break;
         }
      }
   }

   //添加关键帧
   @Override
   public KeyFrameBean addKeyFrame() {
      // The marker is centred on the playhead in content coordinates. For example, with
      // SCREEN_WIDTH_HALF 540, scrollX 300 and a 60 px icon, it spans 810 to 870 horizontally and
      // is centred vertically.
      RectF rectF = new RectF(SCREEN_WIDTH_HALF + scrollX - mKeyFrameBitmapHeight / 2, (mTrackHeight - mKeyFrameBitmapHeight) / 2, SCREEN_WIDTH_HALF + scrollX + mKeyFrameBitmapHeight / 2, (mTrackHeight + mKeyFrameBitmapHeight) / 2);
      boolean isCombination = false;
      KeyFrameBean bean = null;
      for (KeyFrameBean keyFrame : mKeyFrameList) {
         //判断区域是否重合
         RectF keyFrameRect = new RectF(keyFrame.rectF.left, keyFrame.rectF.top, keyFrame.rectF.right, keyFrame.rectF.bottom);
         // Any existing marker that overlaps the new spot is returned instead, so markers closer
         // than one icon width merge into one.
         if (keyFrameRect.intersect(rectF)) {
            isCombination = true;
            bean = keyFrame;
            break;
         }
      }
      // A new marker starts selected (b icon) with linear interpolation. Its time is the playhead
      // position converted by getDurationByLength, multiplied by 1000 and truncated to a long.
      if (!isCombination) {
         bean = new KeyFrameBean();
         bean.rectF = rectF;
         bean.resId = R.drawable.icon_guanjianzhen_b;
         bean.actionName = "关键帧";
         bean.time = (long) (TrackUtil.getInstance().getDurationByLength(scrollX) * 1e3);
         bean.type = SXProgressInterpolatorType.LINEAR;
         mKeyFrameList.add(bean);
         invalidate();
      }
      return bean;
   }

   //草稿箱数据保存
   public void saveKeyFrameBean(DraftData data) {
      // Serialises the whole list, including each marker's screen rectangle, resId and type.
      KeyFrameInfoList infoList = new KeyFrameInfoList();
      infoList.info = mKeyFrameList;
      data.setVideoTrackKeyFrameInfo(GSON_INSTANCE.toJson(infoList));
   }

   /**
    * Null or empty JSON leaves the current markers as they are. Otherwise the parsed list replaces
    * them, and each marker's icon is reset to the unselected a icon for its type; types not listed
    * keep their stored resId.
    */
   public void setKeyFrameBean(String json) {
      if (!TextUtils.isEmpty(json)) {
         KeyFrameInfoList infoList = GSON_INSTANCE.fromJson(json, KeyFrameInfoList.class);
         mKeyFrameList = infoList.info;
         for (KeyFrameBean bean : mKeyFrameList) {
            switch (bean.type) {
               case LINEAR:
                  bean.resId = R.drawable.icon_guanjianzhen_a;
                  break;
               case HOLD:
                  bean.resId = R.drawable.icon_yingqie_a;
                  break;
               case ELASTIC_IN:
               case ELASTIC_OUT:
               case ELASTIC_IN_OUT:
               case BOUNCE_IN:
               case BOUNCE_OUT:
               case BOUNCE_IN_OUT:
               case SINE_IN:
               case SINE_OUT:
               case SINE_IN_OUT:
                  bean.resId = R.drawable.icon_huandong_a;
                  break;
            }
         }
         invalidate();
      }
   }

   @Override
   public void reverseKeyFrame() {
      // Mirrors every marker around the middle of a span that starts at SCREEN_WIDTH_HALF and is
      // as wide as the selected track. New edges are 2·SCREEN_WIDTH_HALF plus width minus the old
      // edges, swapped, so marker width is kept. For example, with 540 and 1000, a marker at
      // 600–660 moves to 1420–1480.
      double duration = TrackActionManager.getInstance().getCurrentSelectTrack().getDuration();
      double durationWidth = TrackUtil.getInstance().getDurationWidth(duration);
      for (KeyFrameBean bean : mKeyFrameList) {
         float left = bean.rectF.left;
         float right = bean.rectF.right;
         bean.rectF.left = SCREEN_WIDTH_HALF * 2 + (long) durationWidth - right;
         bean.rectF.right = SCREEN_WIDTH_HALF * 2 + (long) durationWidth - left;
      }
      invalidate();
   }

   @Override
   public void deleteCurrentKeyFrame() {
      // Removes only the marker last selected by a tap or by the playhead; with none selected this
      // does nothing.
      if (mCurrentKeyFrame != null) {
         mKeyFrameList.remove(mCurrentKeyFrame);
         invalidate();
      }
   }

   @Override
   public void setIfReverse(boolean ifReverse) {
      // Applies only to the current marker; with none selected the call does nothing.
      if (mCurrentKeyFrame != null) {
         mCurrentKeyFrame.ifReverse = ifReverse;
      }
   }

   @Override
   public void selectItem(int resId, String actionName) {
      // Replaces the current marker's icon and label, which is how its kind and selected state are
      // changed from outside.
      if (mCurrentKeyFrame != null) {
         mCurrentKeyFrame.resId = resId;
         mCurrentKeyFrame.actionName = actionName;
         invalidate();
      }
   }

   @Override
   public void deleteAllKeyFrame() {
      mKeyFrameList.clear();
      invalidate();
   }

   /**
    * Maps a marker's icon between its a and b forms: selecting gives b and deselecting gives a,
    * and unknown ids come back unchanged. Each call also enables the add-keyframe button only when
    * deselecting, so inside a loop the last call decides the button's state.
    */
   private int changeResId(boolean isSelect, int resId) {
      ((EditActivity) getContext()).mAddKeyFrameButton.setEnabled(!isSelect);
      switch (resId) {
         case R.drawable.icon_guanjianzhen_a:
            return isSelect ? R.drawable.icon_guanjianzhen_b : resId;
         case R.drawable.icon_guanjianzhen_b:
            return isSelect ? resId : R.drawable.icon_guanjianzhen_a;
         case R.drawable.icon_yingqie_a:
            return isSelect ? R.drawable.icon_yingqie_b : resId;
         case R.drawable.icon_yingqie_b:
            return isSelect ? resId : R.drawable.icon_yingqie_a;
         case R.drawable.icon_huandong_a:
            return isSelect ? R.drawable.icon_huandong_b : resId;
         case R.drawable.icon_huandong_b:
            return isSelect ? resId : R.drawable.icon_huandong_a;
         default:
            return resId;
      }
   }

   @Override
   public void setMainTrackScrollX(int scrollX) {
      // The first marker straddling the screen centre, with strict bounds, becomes current and is
      // shown as selected, and every other marker is shown as not selected. If none straddles it,
      // mCurrentKeyFrame is cleared.
      this.scrollX = scrollX;
      boolean isFindSelect = false;
      int trackViewCenterX = scrollX + SCREEN_WIDTH_HALF;
      for (KeyFrameBean bean : mKeyFrameList) {
         if (isFindSelect) {
            bean.resId = changeResId(false, bean.resId);
         } else {
            if (bean.rectF.left < trackViewCenterX && bean.rectF.right > trackViewCenterX) {
               bean.resId = changeResId(true, bean.resId);
               mCurrentKeyFrame = bean;
               isFindSelect = true;
            } else {
               bean.resId = changeResId(false, bean.resId);
            }
         }

      }
      if (!isFindSelect) {
         mCurrentKeyFrame = null;
      }
      // Redraws only with a clip selected, because without one onDraw shows a icons whatever resId
      // says.
      if (mSelectedTrack != null) {
         invalidate();
      }
   }

   @Override
   public KeyFrameBean getCurrentKeyFrame() {
      return mCurrentKeyFrame;
   }

   @Override
   public ArrayList<KeyFrameBean> getAllKeyFrame() {
      return mKeyFrameList;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Adds a full screen width, half on each side, so both ends of the track can scroll to the
      // centre line. For example, a 2000 px duration on a 1080 px screen measures 3080. Height is
      // taken from the spec as given.
      int width = mDurationWidth + SCREEN_WIDTH_HALF * 2;
      int height = MeasureSpec.getSize(heightMeasureSpec);
      setMeasuredDimension(width, height);
   }

   /**
    * Rebuilds durationMap from the laid-out clips and sums their durations, subtracting each
    * positive clip's own transition once. For example, clips of 4, 5 and 6 where the first has a 1
    * transition total 14.
    */
   private void updateSelfMaxDuration(List<TrackBean> tracks, boolean ifUndo) {
      //重置durationmap
      durationMap.clear();
      //重置组内最大值
      mSelfMaxDuration = 0;
      //累加各轨道时长，扣除转场重叠的时长
      for (TrackBean track : tracks) {
         durationMap.put(track.id, track.duration);
         if (track.duration > 0) {
            if (track.track instanceof SXMediaTrack) {
               SXMediaTrack mediaTrack = (SXMediaTrack) track.track;
               if (mediaTrack.hasTransition()) {
                  mSelfMaxDuration -= mediaTrack.getTransitionDuration();
               }
            }
            mSelfMaxDuration += track.duration;
         }
      }
      updateTotalDuration(mSelfMaxDuration, ifUndo);
   }

   /**
    * Single-clip form: the clip's own transition is subtracted before the value is stored under
    * its id, which keeps the sum in line with the list form above.
    */
   private void updateSelfMaxDuration(SXTrack track, double duration) {
      if (track instanceof SXMediaTrack){
         SXMediaTrack mediaTrack = (SXMediaTrack) track;
         if (mediaTrack.hasTransition()){
            duration -= mediaTrack.getTransitionDuration();
         }
      }
      updateSelfMaxDuration(track.getTrackId(), duration, false);
   }

   private void updateSelfMaxDuration(String id, double duration, boolean ifUndo) {
      // A negative duration is ignored, so neither the map nor the total changes.
      if (duration < 0) return;
      durationMap.put(id, duration);
      mSelfMaxDuration = 0;
      for (HashMap.Entry<String, Double> entry : durationMap.entrySet()) {
         mSelfMaxDuration += entry.getValue();
      }
      //更新到播放器
      updateTotalDuration(mSelfMaxDuration, ifUndo);
   }

   /**
    * Convenience form that reports the total with ifUndo false.
    */
   private void updateTotalDuration(double maxDuration) {
      updateTotalDuration(maxDuration, false);
   }

   private void updateTotalDuration(double maxDuration, boolean ifUndo) {
      // Sets the width used by onMeasure and onDraw, reports the total to TrackUtil, and requests
      // layout so the new width is measured.
      mDurationWidth = TrackUtil.getInstance().getDurationWidth(maxDuration);
      TrackUtil.getInstance().updateMaxTrackDuration(1, maxDuration, ifUndo);
      this.requestLayout();
      this.invalidate();
   }

   //判断当前是否选中了转场
   public boolean isSelectTransition(TrackBean bean) {
      // Hit area is pxSize·25 on each side of the drawn join, full track height, tested against
      // the last down point. For example, with pxSize 3 it is 150 px wide.
      if (bean.isShowTransitionRect) {
         RectF rectF = new RectF(
                 bean.showingEnd - pxSize * 25,
                 0,
                 bean.showingEnd + pxSize * 25,
                 mTrackHeight);

         return rectF.contains(clickX, clickY);
      }
      return false;
   }

   /**
    * Rebuilds the list from the given tracks. Images get mediaType 3 and one square tile. Videos
    * get mediaType 0 and a thumbnail strip that starts as placeholders and is filled as frames
    * load. Then every clip is laid out.
    */
   private void addVideoTracks(List<SXMediaTrack> tracks) {
      videoTrackBeanList.clear();
      for (SXMediaTrack sxtrack : tracks) {
         TrackBean trackBean = new TrackBean();
         SXResource resource = sxtrack.getResource();
         double duration = resource.getDuration();
         String resourcePath = resource.getResourcePath();
         if (sxtrack.isStaticImage()) {
            //获取源视频时长
            trackBean.mediaType = 3;
            // Images use a fixed origDuration of 3; the mediaType 3 branch of canBeMove never
            // checks it when trimming.
            trackBean.origDuration = 3;
            //获得本地地址
            trackBean.srcPath = resourcePath;
            //用自定义策略
            Bitmap bitmap = BitmapFactory.decodeFile(trackBean.srcPath);
            // A file that cannot be decoded falls back to the placeholder image.
            if (bitmap == null) {
               bitmap = mDefaultBitmap;
            }
            trackBean.shaderBitmap = Utils.centerSquareScaleBitmap(bitmap, mTrackHeight);
         } else {
            //获取源视频时长
            trackBean.mediaType = 0;
            trackBean.mSpeed = ActionManager.getInstance().getListener().getSpeed(sxtrack);
            // Source length after speed, for example 10 at speed 2 gives 5. canBeMove uses it as
            // the limit for a right trim.
            trackBean.origDuration = duration / trackBean.mSpeed;

            //获得本地地址
            trackBean.srcPath = resourcePath;
            // Strips are cached by file path, so clips made from the same file share one strip and
            // its frames are loaded only once.
            if (!shaderBitmaps.containsKey(resourcePath)) {
               // 每张帧缩略图对应的时长
               double frameTimes = TrackUtil.getInstance().getDurationByLength(mTrackHeight);
               //创建一个bitmap数组，防止在截帧前重复空指针
               int count = (int) (TrackUtil.getInstance().getLocalVideoDuration(trackBean.srcPath) / (frameTimes * 1000)) + 1;
               // One slot per square thumbnail. frameTimes is the duration one track-height tile
               // covers, and the video length is in milliseconds. For example, 10000 ms at 0.5 per
               // tile gives 21 slots.
               Bitmap[] bitmaps = new Bitmap[count];
               for (int j = 0; j < count; j++) {
                  // Placeholders fill every slot so add2Bitmap can stitch a full-length strip
                  // before any frame has arrived.
                  bitmaps[j] = mDefaultBitmap;
               }

               // Each loaded frame replaces its slot, the whole strip is stitched again and
               // cached, and the clip's strip is swapped. post queues the redraw on the view's UI
               // thread, so the callback may run on any thread.
               TrackUtil.getInstance().getVideoBitmap(trackBean.id,trackBean.srcPath, mTrackHeight, count, frameTimes, new TrackUtil.OnFrameLoadListener() {
                  @Override
                  public void onFrameLoadFinish(String id, int index, Bitmap bitmap) {
                     Bitmap finalBitmap = null;
                     if (sxtrack != null) {
                        bitmaps[index] = bitmap;
                        finalBitmap = TrackUtil.getInstance().add2Bitmap(
                                bitmaps,
                                mTrackHeight,
                                mTrackHeight);
                        shaderBitmaps.put(resourcePath, finalBitmap);
                     }
                     if (trackBean != null && finalBitmap != null)
                        trackBean.shaderBitmap = finalBitmap;
                     post(()->invalidate());
                  }
               });
            } else {
               // Reuses the cached strip; the null check below covers a cache entry that was
               // stored as null.
               trackBean.shaderBitmap = shaderBitmaps.get(resourcePath);
            }
            if (trackBean.shaderBitmap == null){
               trackBean.shaderBitmap = mDefaultBitmap;
            }
         }
         // Duration, id and track are set for both media kinds after the branch. updateVideoTrack
         // relies on them for layout and for finding the selection again.
         trackBean.duration = sxtrack.getDuration();
         trackBean.id = sxtrack.getTrackId();
         trackBean.track = sxtrack;
         videoTrackBeanList.add(trackBean);
      }
      //更新视频轨道信息
      updateVideoTrack(true);
      this.requestLayout();
      this.invalidate();
   }

   /**
    * Lays clips out left to right. Clip 0 starts at SCREEN_WIDTH_HALF, and each later clip starts
    * where the previous one ends, minus the previous clip's transition width. Each clip then gets
    * its end x, end offset and handle hit boxes. Finally the total is recomputed and the view is
    * re-measured.
    */
   public void updateVideoTrack(boolean ifUndo) {
      List<TrackBean> tempList = new ArrayList<>();
      //安排每一轨道信息
      for (int i = 0; i < videoTrackBeanList.size(); i++) {
         TrackBean trackBean = videoTrackBeanList.get(i);

         //根据时间大小设置自身宽度
         trackBean.durationWidth = TrackUtil.getInstance().getDurationWidth(trackBean.duration);
         if (i == 0) {
            //设置轨道在时间轴上的x轴坐标
            trackBean.mStartX = SCREEN_WIDTH_HALF;
         } else {
            // Overlap for a transition, for example a previous end at 1540 and a 50 px transition
            // give a start of 1490. The overlap is subtracted again when updateSelfMaxDuration
            // sums the durations.
            SXMediaTrack preMainTrack = (SXMediaTrack) tempList.get(i - 1).track;
            if (preMainTrack != null && preMainTrack.hasTransition()) {
               double durationWidth = preMainTrack.getTransitionDuration();
               trackBean.mStartX = tempList.get(i - 1).mEndX - TrackUtil.getInstance().getDurationWidth(durationWidth);
            } else {
               trackBean.mStartX = tempList.get(i - 1).mEndX;
            }
         }

         // Every clip leaves layout with no handle grabbed, so onDraw shows plain handles after a
         // trim.
         trackBean.touchPoint = 0;
         //设置轨道末帧在时间轴上的x轴坐标
         trackBean.mEndX = trackBean.mStartX + trackBean.durationWidth;

         // The end offset follows the start offset plus duration. A left trim rewrites the start
         // offset before this runs, so the end stays where it was.
         trackBean.mEndFrameIndex = trackBean.mStartFrameIndex + trackBean.duration;

         // Hit boxes as wide as the left handle bitmap: the left one ends at mStartX, the right
         // one starts at mEndX.
         trackBean.mLeftRect = new RectF(
                 trackBean.mStartX - mLeftSeekBitmap.getWidth(),
                 0,
                 trackBean.mStartX,
                 mTrackHeight);
         trackBean.mRightRect = new RectF(
                 trackBean.mEndX,
                 0,
                 trackBean.mEndX + mLeftSeekBitmap.getWidth(),
                 mTrackHeight);
         tempList.add(trackBean);
         //重置子轨道
         if (mSelectedTrack != null && mSelectedTrack.id.equals(trackBean.id)) {
            mSelectedTrack = trackBean;
         }
      }
      //覆盖轨道信息，并存储到播放器
      videoTrackBeanList.clear();
      videoTrackBeanList.addAll(tempList);
      // Recomputes the total from the new layout; ifUndo is passed on unchanged to TrackUtil.
      updateSelfMaxDuration(videoTrackBeanList, ifUndo);
      this.requestLayout();
      this.invalidate();
   }

   //不能被移动条件如下：
   //      已经移动到停止位置
   //      子轨道的某一侧和相邻轨道小于子轨道放大的区域
   private boolean canBeMove(int index, int left, int trackType, double dif) {
      // Decides whether a handle may move to left and trim the clip to dif. Crossing the opposite
      // edge is always refused. Videos may not reach past either end of the source: for example, a
      // start offset of 2 with origDuration 10 rejects a right trim to 9, since 11 exceeds 10.
      // Images may always grow right, and may move left only down to the previous clip's end, less
      // its transition, or down to SCREEN_WIDTH_HALF.
      boolean isOutSize = isOutSize(trackType, mSelectedTrack, left);
      if (isOutSize) return false;
      switch (mSelectedTrack.mediaType) {
         default:
            if (trackType == 1) {
               return mSelectedTrack.mEndFrameIndex - dif >= 0;
            } else if (trackType == 2) {
               return mSelectedTrack.mStartFrameIndex + dif <= mSelectedTrack.origDuration;
            }
            break;
         case 3:
            double outDur;
            if (trackType == 1) {
               if (index != 0) {
                  // If the previous clip's level is lower, only the track start limits an image's
                  // left handle.
                  if (videoTrackBeanList.get(index - 1).mLevel >= videoTrackBeanList.get(index).mLevel) {
                     SXMediaTrack prevMainTrack = (SXMediaTrack) videoTrackBeanList.get(index - 1).track;
                     // The transition length is used only in the branch where hasTransition is
                     // true.
                     outDur = prevMainTrack.getTransitionDuration();
                     if (prevMainTrack.hasTransition()) {
                        return left > videoTrackBeanList.get(index-1).mEndX - TrackUtil.getInstance().getDurationWidth(outDur);
                     } else {
                        return left > videoTrackBeanList.get(index-1).mEndX;
                     }
                  } else {
                     return left > SCREEN_WIDTH_HALF;
                  }
               } else {
                  return left > SCREEN_WIDTH_HALF;
               }
            } else if (trackType == 2) {
               return true;
            }
            break;
      }

      return false;
   }

   /**
    * A handle may not reach or pass the other edge of the clip; equality also counts as out, so
    * the clip keeps a positive width.
    */
   private boolean isOutSize(int trackType, TrackBean mSelectedTrack, int left) {
      if (trackType == 1) {//左侧调节框
         return left >= mSelectedTrack.mEndX;
      } else if (trackType == 2) {//右侧调节框
         return left <= mSelectedTrack.mStartX;
      }

      return false;
   }

   //设置VideoView最大时长
   @Override
   public void updateMaxDuration(double maxDuration, boolean ifUndo) {
      // An outside total is applied only when it is positive, differs from this view's own total
      // and ifUndo is set. Even then only the width changes, and mSelfMaxDuration keeps this
      // view's own sum.
      if (mSelfMaxDuration != maxDuration && maxDuration > 0) {
         if (ifUndo) {
            mDurationWidth = TrackUtil.getInstance().getDurationWidth(maxDuration);
            this.requestLayout();
            this.invalidate();
         }
      }
   }

   //点中任意视频轨道
   @Override
   public boolean isClicked() {
      // Uses the last down point. Joins are checked before clip bodies and in list order, and a
      // join hit is reported without changing the selection. A hit on a new clip selects it and
      // calls onTrackSelect with true when another clip was selected before. A hit on the clip
      // already selected returns true with no callback. A miss returns false.
      boolean isSelect = false;
      for (int i = 0; i < videoTrackBeanList.size(); i++) {
         TrackBean trackBean = videoTrackBeanList.get(i);
         if (isSelectTransition(trackBean)) {
            TrackActionManager.getInstance().onClickTransition(trackBean.track);
            return true;
         } else if (trackBean.mStartX < clickX && trackBean.mEndX > clickX) {
            if (mSelectedTrack != null) isSelect = true;
            if (mSelectedTrack == null || !mSelectedTrack.id.equals(trackBean.id)) {
               mSelectedTrack = trackBean;
               mSelectedTrackIndex = i;
               trackBean.isSelected = true;
               videoTrackBeanList.get(i).isSelected = true;
               TrackActionManager.getInstance().onTrackSelect(
                       mSelectedTrack.track,
                       isSelect);
            }
            isSelect = true;
            break;
         }
      }
      invalidate();
      return isSelect;
   }

   //点击空白区域取消子轨道选中
   @Override
   public void cancelSelectTrackByClick() {
      // The manager is told first, while mSelectedTrack still names the clip being deselected.
      if (mSelectedTrack != null)
         TrackActionManager.getInstance().onTrackUnSelect(mSelectedTrack.track);
      cancelSelectTrack();
   }

   //子轨道取消选中
   private void cancelSelectTrack() {
      // Clears the selection without notifying anyone; the redraw removes the handles and hides b
      // marker icons.
      mSelectedTrack = null;
      mSelectedTrackIndex = 0;
      invalidate();
   }

   //添加主轨道
   @Override
   public void addMainTrack(List<SXMediaTrack> tracks) {
      addVideoTracks(tracks);
   }

   /**
    * 根据当前轴选中的视频轨道帧
    *
    * @param scrollX
    * @return 轨道，副轨道不考虑
    */
   public SXTrack getCursorSelectMainTrack(int scrollX) {
      // Bounds are strict and compared with mStartX, which already includes the SCREEN_WIDTH_HALF
      // offset. With no match the first clip is returned, and an empty list throws
      // IndexOutOfBoundsException from ArrayList.get.
      for (TrackBean bean : videoTrackBeanList) {
         if (bean.mStartX < scrollX && bean.mEndX > scrollX) {
            return bean.track;
         }
      }
      //未找到合法范围的轨道，返回第一个
      return videoTrackBeanList.get(0).track;
   }

   //根据选中回调选中移轨道
   //分为ScrollView回调的选中(比如重开草稿箱)和点击轨道直接选中
   @Override
   public void onTrackSelect(SXTrack track, boolean isChange) {

      // Selects the clip whose id matches without calling back into TrackActionManager. An unknown
      // id leaves the selection unchanged.
      int index = 0;
      for (TrackBean trackBean : videoTrackBeanList) {
         if (track.getTrackId().equals(trackBean.id)) {
            mSelectedTrack = trackBean;
            mSelectedTrackIndex = index;
            trackBean.isSelected = true;
            videoTrackBeanList.get(index).isSelected = true;
            this.requestLayout();
            this.invalidate();
            return;
         }
         index++;
      }
   }

   @Override
   public void onTrackUnSelect(SXTrack track) {
      // Only a media track that belongs to this view clears its selection; any other track is
      // ignored.
      if (track != null) {
         if (track.getType() == SXTrack.SX_TRACK_TYPE_MEDIA) {
            //判断取消的track是不是自己的，是的话不管传进来的是哪个成员都调用自己的unselect
            for (TrackBean trackBean : videoTrackBeanList) {
               if (trackBean.id.equals(track.getTrackId())) {
                  cancelSelectTrack();
                  return;
               }
            }
         }
      }
   }

   @Override
   public void updateTrack(SXTrack track) {
     
   }

   @Override
   public void addTrackGroup(List<SXTrackGroup> trackGroup, int index) {

   }

   @Override
   public void updateTrackAnimation() {
      // onDraw reads each clip's animations every time it runs, so a redraw is enough to bring the
      // masks up to date.
      invalidate();
   }

   @Override
   public void showTrackAnimationMask(boolean show) {
      // Hides or shows every clip's animation mask on the next draw.
      mShowAnimationMask = show;
      invalidate();
   }

   @Override
   public void updateMainTrackDuration(SXMediaTrack track) {
      
   }

   @Override
   public void updateTrackDuration(SXTrack track) {
     
   }

   @Override
   public void removeMainTrack(SXMediaTrack track) {
      
   }

   @Override
   public void removeTrack(SXTrack track) {
      
   }

   @Override
   public void updateScaleSize(float scale) {
      
   }


   @Override
   public void updateMainTrack(SXMediaTrack track) {

   }

   @Override
   public void updateEffect(SXEffect effect) {

   }

   @Override
   public void updateEffectDuration(SXEffect effect) {

   }

   @Override
   public void cancelSelectEffectByClick() {

   }

   @Override
   public void addEffectList(List<SXEffect> effectList, int currentFrame) {

   }

   @Override
   public void removeEffect(SXEffect effect) {

   }

   @Override
   public void addEffect(SXEffect effect) {

   }

   @Override
   public boolean canBeAddEffect(SXEffect effect) {
      // Always false: this view never accepts an effect.
      return false;
   }

   @Override
   public void onEffectSelect(SXEffect effect, boolean isChange) {

   }

   @Override
   public void onEffectUnSelect(SXEffect effect) {

   }

   @Override
   public void addTrack(SXTrack track) {

   }

   @Override
   public void hideDetailFragment() {

   }
   @Override
   public void onTouchScroll() {

   }

   @Override
   public void onMovingDown() {

   }

   @Override
   public void onProgressChanged(double duration) {

   }

   @Override
   public void onClickTransition(SXTrack track) {

   }

   @Override
   public void onMovingUp() {

   }
}
