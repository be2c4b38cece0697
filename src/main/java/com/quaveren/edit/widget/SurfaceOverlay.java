/*
 * Transparent view drawn over the video surface that shows and edits the selected track's
 * on-screen frame: a clip or picture-in-picture box, a text box with edit/delete/copy icons, or a
 * mask. The current mode picks which of the three helpers (TrackFrame, TextBoxView, MaskView) is
 * drawn and receives drag, pinch and rotate gestures. Both drawing and touch use the surface
 * container's matrix, so setSurfaceContainer must come before the view draws or gets touches.
 * Track selection events from TrackActionManager set the helpers' tracks, and each gesture step
 * pushes the change to the frame through the edit manager.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.quaveren.edit.R;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionListener;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.multitrack.TrackViewListener;
import com.quaveren.edit.utils.RotationGestureDetector;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXRenderTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;

import java.lang.reflect.Field;
import java.util.List;

public class SurfaceOverlay extends View implements TrackViewListener , TrackActionListener {

	/**
	 * The mode decides which helper onDraw paints and which one the gesture listeners move, scale
	 * or rotate; MOD_NONE makes onTouchEvent return false so touches pass through.
	 */
	public static final int MOD_NONE = 0;
	public static final int MOD_CLIP = 1;
	public static final int MOD_TEXT = 2;
	public static final int MOD_PIP = 3;
	public static final int MOD_MASK = 4;

	private static final String TAG = "SurfaceOverlay";

	private OverlayListener listener;

	private TextBoxView textBoxView = new TextBoxView();
	private TrackFrame trackFrame = new TrackFrame();

	private MaskView maskView = new MaskView();

	private int currentMod = MOD_NONE;

	private Paint mPaint;
	private Matrix invertMatrix = new Matrix();
	/**
	 * True from an ACTION_DOWN on the text box handle until ACTION_UP; while set, moves resize
	 * through the handle instead of going to the detectors.
	 */
	private boolean handleText = false;

	private boolean editing;

	private AspectRatioFrameLayout mSurfaceContainer;

	public void setSurfaceContainer(AspectRatioFrameLayout mSurfaceContainer) {
		this.mSurfaceContainer = mSurfaceContainer;
	}

	public void onFrameChanged() {
		textBoxView.updateTrackSize();
	}

	public void updateMask(){
		maskView.clearMask();
		invalidate();
	}

	public void setListener(OverlayListener listener) {
		this.listener = listener;
	}

	public SurfaceOverlay(Context context) {
		this(context,null);
	}

	public SurfaceOverlay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SurfaceOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Field initializers have run by now, so mScaleDetector exists; the reflective write
		// lowers its private minimum span to 20 so pinches with fingers close together still
		// register. If the field is absent, the trace is printed and the detector keeps its
		// default.
		try {
			Field field = mScaleDetector.getClass().getDeclaredField("mMinSpan");
			field.setAccessible(true);

			field.set(mScaleDetector, 20);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);

		textBoxView.initIcon(getResources());

		// Forwards the frame's own scroll, scale and rotate callbacks to the overlay listener.
		trackFrame.setListener(new TrackFrame.ActionListener() {
			@Override
			public void onScroll(float x, float y) {
				listener.onScroll(x, y);
			}

			@Override
			public void onScale(float sx, float sy) {
				listener.onScale(sx, sy);
			}

			@Override
			public void onRotate(float degree) {
				listener.onRotate(degree);
			}
		});

		textBoxView.setActionListener(new TextBoxView.ActionListener() {
			@Override
			public void onClickEdit(SXTrack track) {

				if (listener != null) {
					listener.onEditTrack(track);
				}
			}

			@Override
			public void onClickDelete(SXTrack track) {
				ActionManager.getInstance().getListener().removeTrack(track);
				TrackActionManager.getInstance().cancelSelectTrackByClick();
				TrackActionManager.getInstance().removeTrack(track);
				ActionManager.getInstance().getListener().updateCurrentFrame();
			}

			@Override
			public void onClickCopy(final SXTrack track) {
				final SXTrack copyTrack = ActionManager.getInstance().getListener().copyTrack(track);
				if (copyTrack != null){
					// Re-adds the text/sticker groups with insert type 2 so the copy appears on
					// the timeline; it is selected only after the frame update finishes, so its
					// box shows over a frame that already renders it.
					TrackActionManager.getInstance().addTrackGroup(ActionManager.getInstance().getListener().getTextStickerGroups(), 2);
					ActionManager.getInstance().getListener().updateCurrentFrame(new SXEditManager.UpdateListener(){
						@Override
						public void onUpdateFinish() {
							TrackActionManager.getInstance().onTrackSelect(copyTrack,true);
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Draw in surface coordinates; the container matrix maps them to this view, matching the
		// inverse mapping in onTouchEvent.
		canvas.concat(mSurfaceContainer.mMatrix);
		switch (currentMod) {
			case MOD_NONE:
				break;
			case MOD_CLIP:
				trackFrame.drawFrame(canvas, mPaint);
				break;
			case MOD_TEXT:
				// The text box uses the accent colour; red is restored at once because the shared
				// paint also draws clip and PiP frames.
				mPaint.setColor(getResources().getColor(R.color.colorAccent));
				textBoxView.draw(canvas, mPaint);
				mPaint.setColor(Color.RED);
				maskView.draw(canvas);
				break;
			case MOD_PIP:
				trackFrame.drawFrame(canvas, mPaint);
				break;
			case MOD_MASK:
				maskView.draw(canvas);
				break;
		}
		canvas.restore();
	}

	private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureListener());
	private ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

	private RotationGestureDetector mRotationDetector = new RotationGestureDetector(new RotationListener());

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (currentMod == MOD_NONE) {
			return false;
		}

		// Maps the touch back into surface coordinates so hit tests and gesture deltas match what
		// the helpers draw.
		mSurfaceContainer.mMatrix.invert(invertMatrix);
		event.transform(invertMatrix);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {

				// A down on the handle is consumed here and never reaches the detectors, so that
				// touch sequence doesn't start a scroll or tap.
				if (textBoxView.isHandle(event.getX(), event.getY())) {
					handleText = true;
					setCurrentMod(MOD_TEXT);
					return true;
				}

			}
			break;

			case MotionEvent.ACTION_POINTER_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:

				if (handleText) {
					textBoxView.handleMove(event.getX(), event.getY());
					getEditManager().updateCurrentFrame();
					invalidate();
					return true;
				}

				break;

			case MotionEvent.ACTION_UP:
				handleText = false;
				break;
		}
		// Every event not returned early goes to all three detectors, so one two-finger gesture
		// can scroll, scale and rotate together.
		mGestureDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		mRotationDetector.onTouchEvent(event);

		return true;
	}

	public void setCurrentMod(int currentMod) {
		this.currentMod = currentMod;
		invalidate();
	}

	public void showTrackFrame(SXRenderTrack track) {
		trackFrame.setTrack(track);
		invalidate();
	}

	public void showTextFrame(SXRenderTrack track) {
		textBoxView.setTrack(track);
		invalidate();
	}

	public void showMask(SXMediaTrack track){
		maskView.setTrack(track);
		invalidate();
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
		textBoxView.setEditing(editing);
		invalidate();
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {

			if (currentMod == MOD_TEXT) {
				float x = e.getX();
				float y = e.getY();
				textBoxView.getTrack();
			}

			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if (currentMod == MOD_TEXT) {
				if (textBoxView.onSingleTap(e.getX(), e.getY())) {
					return true;
				}
				float x = e.getX();
				float y = e.getY();

			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			switch (currentMod) {
				case MOD_NONE:
					break;
				case MOD_CLIP:
					// GestureDetector reports distance as previous minus current position, so it
					// is negated: a finger moving from x=100 to x=110 gives distanceX=-10 and a
					// +10 translation.
					trackFrame.translate(-distanceX, -distanceY);
					break;
				case MOD_TEXT:
					textBoxView.translate(-distanceX, -distanceY);
					break;
				case MOD_PIP:
					trackFrame.translate(-distanceX, -distanceY);
					break;
				case MOD_MASK:
					maskView.translate(-distanceX, -distanceY);
					break;
			}
			getEditManager().updateCurrentFrame();
			invalidate();

			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is relative to the previous scale event, e.g. a span growing from 100 to
			// 110 gives 1.1, applied to both axes so the aspect ratio holds.
			float sf = detector.getScaleFactor();
			switch (currentMod) {
				case MOD_NONE:
					break;
				case MOD_CLIP:
					trackFrame.scale(sf, sf);
					break;
				case MOD_TEXT:
					textBoxView.scale(sf, sf);
					break;
				case MOD_PIP:
					trackFrame.scale(sf, sf);
					break;
				case MOD_MASK:
					maskView.scale(sf,sf);
					break;
			}
			getEditManager().updateCurrentFrame();
			invalidate();
			return true;
		}
	}

	private class RotationListener extends RotationGestureDetector.SimpleOnRotationGestureListener {

		@Override
		public boolean onRotation(RotationGestureDetector rotationDetector) {
			float degree = rotationDetector.getAngle();

			switch (currentMod) {
				case MOD_NONE:
					break;
				case MOD_CLIP:
					trackFrame.rotate(degree);
					break;
				case MOD_TEXT:
					textBoxView.rotate(degree);
					break;
				case MOD_PIP:
					trackFrame.rotate(degree);
					break;
				case MOD_MASK:
					maskView.rotate(degree);
					break;
			}

			getEditManager().updateCurrentFrame();
			invalidate();
			return true;
		}
	}

	public interface OverlayListener {
		void onScroll(float x, float y);

		void onScale(float sx, float sy);

		void onRotate(float degree);

		void onEditTrack(SXTrack track);
	}

	@Override
	public boolean isClicked() {
		return false;
	}

	@Override
	public void onProgressChanged(double time) {
		trackFrame.setCurrentTime(time);
		textBoxView.setCurrentTime(time);
		invalidate();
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
	public void updateMaxDuration(double maxDuration, boolean force) {

	}

	@Override
	public void onTrackSelect(SXTrack track, boolean scroll) {
		// Type 0 shows a media track in the clip frame without changing the mode; types 1 and 2
		// switch to text mode. Other types leave the overlay as it was.
		int type = track.getType();
		switch (type){

			case 0:
				showTrackFrame((SXMediaTrack) track);
				break;
			case 1:
			case 2:
				setCurrentMod(SurfaceOverlay.MOD_TEXT);
				showTextFrame((SXRenderTrack) track);
				break;

		}
	}

	@Override
	public void onTrackUnSelect(SXTrack track) {
		// Clears all three helpers whatever kind of track was deselected; the mode is kept.
		trackFrame.setTrack(null);
		textBoxView.setTrack(null);
		maskView.setTrack(null);
		invalidate();
	}

	@Override
	public void onEffectSelect(SXEffect effect, boolean scroll) {

	}

	@Override
	public void onEffectUnSelect(SXEffect effect) {

	}

	@Override
	public void updateScaleSize(float scale) {

	}

	@Override
	public void onClickTransition(SXTrack fullTrack) {

	}

	private SXEditManager editManager;

	/**
	 * Fetched once on first gesture and cached, since the ActionManager listener may not be set
	 * when the view is built.
	 */
	private SXEditManager getEditManager() {
		if (editManager == null) {
			editManager = ActionManager.getInstance().getListener().getEditManager();
		}
		return editManager;
	}

	@Override
	public void hideDetailFragment() {

	}

	@Override
	public void cancelSelectTrackByClick() {

	}

	@Override
	public void cancelSelectEffectByClick() {

	}

	@Override
	public void addTrackGroup(List<SXTrackGroup> groups, int trackInsertType) {

	}

	@Override
	public void addTrack(SXTrack addTrack) {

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

	@Override
	public void addMainTrack(List<SXMediaTrack> tracks) {

	}

	@Override
	public void removeMainTrack(SXMediaTrack delTrack) {

	}

	@Override
	public void addEffect(SXEffect effect) {

	}

	@Override
	public void removeEffect(SXEffect effect) {

	}

	@Override
	public boolean canBeAddEffect(SXEffect effect) {
		// The overlay never accepts effects.
		return false;
	}

	@Override
	public void updateEffect(SXEffect effect) {

	}

	@Override
	public void updateMainTrack(SXMediaTrack track) {

	}

	@Override
	public void updateMainTrackDuration(SXMediaTrack track) {

	}

	@Override
	public void updateEffectDuration(SXEffect effect) {

	}

	@Override
	public void addEffectList(List<SXEffect> effects, int type) {

	}
}
