/*
 * Animation effect that overrides SXEffect's setResource and implements SXVariableSpeed's speed
 * and cycle-duration accessors. Each getter returns 0 and each setter does nothing.
 */
package com.quaveren.sxedit.effect;

/**
 * 动画
 */
public class SXAnimationEffect extends SXEffect implements SXVariableSpeed {


    /**
     * 设置动画资源
     */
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

    };
}
