/*
 * A horizontal scroll container for the timeline whose scrolling can be switched off. Every touch
 * is fed to a velocity tracker, and a move faster than 30 px/s horizontally notifies the track
 * manager through onTouchScroll. When scrolling is off and a selected child is set, events go
 * straight to that child and are consumed. When scrolling is off with no child set, events are
 * neither intercepted nor handled.
 */
package com.quaveren.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.quaveren.edit.multitrack.TrackActionManager;

public class TrackScrollView extends HorizontalScrollView {
    //是否允许左右滑动
    private boolean scrollable = true;
    private View selectedChildView;

    public TrackScrollView(Context context) {
        super(context);
    }

    public TrackScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrackScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Created on the first touch and reused for later gestures without being cleared.
     */
    private VelocityTracker mVelocityTracker = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A units value of 1000 makes the velocity read in pixels per second, the scale the 30
            // threshold is compared against.
            mVelocityTracker.computeCurrentVelocity(1000);
            float xVelocity = mVelocityTracker.getXVelocity();
            if (Math.abs(xVelocity) > 30) {
                TrackActionManager.getInstance().onTouchScroll();
            }
        }
        if (!scrollable && selectedChildView != null) {
            // While locked, the child gets the events in this view's coordinates, and this view
            // consumes them so the rest of the gesture keeps arriving.
            selectedChildView.onTouchEvent(event);
            return true;
        }
        if (scrollable) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, the view never intercepts, so touches that land on a child go to that
        // child directly.
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollable = enabled;
    }


    public void setSelectedChildView(View selectedChildView) {
        this.selectedChildView = selectedChildView;
    }
}
