/*
 * Text animation effect implementing SXVariableSpeed's speed and cycle-duration accessors and
 * overriding setResource. Its getters and setResource return 0, and its setters leave no state
 * behind.
 */
package com.quaveren.sxedit.effect;

/**
 * 文字动画效果
 */
public class SXTextAnimationEffect extends SXEffect implements SXVariableSpeed {


    @Override
    public double getSpeed() {
        return 0;
    }

    @Override
    public void setSpeed(double value) {

    }

    /**
     * 设置动画资源
     *
     * @param resource 资源文件路径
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
}
