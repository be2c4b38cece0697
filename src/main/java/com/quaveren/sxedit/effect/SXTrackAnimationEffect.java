/*
 * Track-level animation effect that overrides setResource and implements SXVariableSpeed. Every
 * getter here returns 0 and every setter does nothing.
 */
package com.quaveren.sxedit.effect;

/**
 * Track级别的动画特效
 */
public class SXTrackAnimationEffect extends SXEffect implements SXVariableSpeed {


    @Override
    public int setResource(String resource) {
        return 0;
    }

    @Override
    public double getDurationOfOneCycle() {
        return 0;
    }

    @Override
    public void setDurationOfOneCycle(double duration) {

    }

    @Override
    public double getSpeed() {
        return 0;
    }

    @Override
    public void setSpeed(double value) {

    }
}
