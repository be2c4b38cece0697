/*
 * Turns a two-finger touch stream into rotation steps. onTouchEvent starts tracking when the
 * second finger lands and reports each move to the listener, which reads the step through
 * getAngle. Tracking stops when a finger lifts to leave one, or when the gesture ends. The angle
 * is measured along the line from the first pointer to the second.
 */
package com.quaveren.edit.utils;

import android.view.MotionEvent;

/**
 * Two-finger rotation detector. getAngle() is the change in degrees (clockwise on screen) since
 * the previous event of the gesture, so listeners add it to the current rotation.
 */
public class RotationGestureDetector {

    public interface OnRotationGestureListener {
        boolean onRotation(RotationGestureDetector rotationDetector);
    }

    /**
     * No-op listener for callers to extend; the detector ignores its return value.
     */
    public static class SimpleOnRotationGestureListener implements OnRotationGestureListener {
        @Override
        public boolean onRotation(RotationGestureDetector rotationDetector) {
            return false;
        }
    }

    private final OnRotationGestureListener mListener;
    private float mLastAngle;
    private float mAngle;
    private boolean mRotating;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        mListener = listener;
    }

    public float getAngle() {
        return mAngle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts tracking; a third finger landing does not reset
                // the base angle.
                if (event.getPointerCount() == 2) {
                    mLastAngle = fingerAngle(event);
                    mRotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRotating && event.getPointerCount() >= 2) {
                    float angle = fingerAngle(event);
                    // e.g. from 170 to -175 the raw change is -345, which the wrap below turns
                    // into 15, a small clockwise step.
                    mAngle = angle - mLastAngle;
                    // Crossing the ±180° line must not look like a near full turn.
                    if (mAngle > 180) {
                        mAngle -= 360;
                    } else if (mAngle < -180) {
                        mAngle += 360;
                    }
                    mLastAngle = angle;
                    mListener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so 2 means one finger is left.
                if (event.getPointerCount() == 2) {
                    mRotating = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mRotating = false;
                break;
        }
        // Returns true for every event, whatever its type.
        return true;
    }

    private float fingerAngle(MotionEvent event) {
        // atan2 gives -180 to 180 degrees; since screen y grows downward, a rising angle turns
        // clockwise.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
