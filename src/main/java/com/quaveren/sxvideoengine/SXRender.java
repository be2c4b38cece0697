/*
 * Delivers render lifecycle events to a listener on the main thread. The notifyUi methods can be
 * called from any thread; each one posts a message to a handler bound to the main looper, and
 * handleMessage turns it into the matching listener call. The listener is read when a message is
 * handled, so events that arrive while it is null are dropped.
 */
package com.quaveren.sxvideoengine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SXRender implements Handler.Callback {

    protected static final int MESSAGE_POST_START = 1;
    protected static final int MESSAGE_POST_PROGRESS = 2;
    protected static final int MESSAGE_POST_RESULT = 3;
    protected static final int MESSAGE_POST_CANCEL = 4;

    protected final Handler mHandler = new Handler(Looper.getMainLooper(), this);
    protected SXRenderListener mRenderListener;

    public void setRenderListener(SXRenderListener renderListener) {
        mRenderListener = renderListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages handled with no listener set are discarded.
        if (mRenderListener == null) return false;
        switch (msg.what) {
            case MESSAGE_POST_START:
                mRenderListener.onStart();
                break;
            case MESSAGE_POST_PROGRESS:
                mRenderListener.onUpdate((Integer)msg.obj);
                break;
            case MESSAGE_POST_RESULT:
                Bundle data = msg.getData();
                mRenderListener.onFinish(data.getBoolean("success"), data.getString("msg"));
                break;
            case MESSAGE_POST_CANCEL:
                mRenderListener.onCancel();
                break;
        }

        // Returns false for every message, including the ones it handled.
        return false;
    }

    protected void notifyUiStart() {
        mHandler.sendEmptyMessage(MESSAGE_POST_START);
    }

    protected void notifyUiProgress(float progress) {
        // Converts to a percent and caps it, e.g. 0.456 becomes 45 and 1.2 becomes 100.
        final int ui_progress = Math.min(100, (int)(100 * progress));
        Message msg = mHandler.obtainMessage(MESSAGE_POST_PROGRESS, ui_progress);
        mHandler.sendMessage(msg);
    }

    protected void notifyUiResult(boolean success, String msg1) {
        // Success flag and text travel in a Bundle under the keys that handleMessage reads back.
        Message msg = mHandler.obtainMessage(MESSAGE_POST_RESULT);
        Bundle data = new Bundle();
        data.putBoolean("success", success);
        data.putString("msg", msg1);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    protected void notifyUiCancel() {
        mHandler.sendEmptyMessage(MESSAGE_POST_CANCEL);
    }

}
