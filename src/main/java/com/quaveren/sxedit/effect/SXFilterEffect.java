package com.quaveren.sxedit.effect;

/**
 * 滤镜类
 */
public class SXFilterEffect extends SXEffect{

    /**
     * 设置滤镜资源
     *
     * @param resource 滤镜文件
     */
    @Override
    public int setResource(String resource) {
        return 0;
    }

    /**
     * 获取滤镜的强度参数
     * @return alpha值
     */
    public float getAlpha() {
        return 0;
    }

    /**
     * 设置滤镜的强度参数
     * @param alpha 滤镜的强度参数
     */
    public void setAlpha(float alpha) {

    }
}
