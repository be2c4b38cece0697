package com.quaveren.sxedit.effect;

/**
 * 视频特效
 */
public class SXVideoEffect extends SXEffect{

    /**
     * 设置特效资源
     *
     * @param resource 资源文件路径
     */
    @Override
    public int setResource(String resource) {
        return 0;
    }
}
