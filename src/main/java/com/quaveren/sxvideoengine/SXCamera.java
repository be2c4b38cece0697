/*
 * Drives an android.hardware.Camera as a video source for a template player. It opens the front or
 * back camera, fits the preview size and frame rate, and streams the preview into a SurfaceTexture
 * built on an OpenGL texture id that native code supplies. Native callbacks hand over a provider
 * handle and that texture id, and the id passes through MainHandler, whose thread builds the
 * SurfaceTexture, starts the preview if the camera is open, and listens for frames. Each frame is
 * posted to the player's handler, which latches the image and, while the provider is set and
 * hasInitMatrix is false, pushes the transform matrix (flipped when mirroring) and tells the
 * provider to update. start and setPosition open the camera; stop releases it.
 */
package com.quaveren.sxvideoengine;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SXCamera implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "SXCamera";
    /**
     * Texture transform read from the SurfaceTexture, a 4x4 column-major matrix as
     * android.opengl.Matrix expects; it is filled and optionally mirrored on the player's handler
     * thread before being handed to the native provider.
     */
    private final float[] mSTMatrix = new float[16];
    /**
     * While false, each frame pushes the transform matrix and updates the provider; setPosition
     * clears it so the new camera's matrix gets pushed.
     */
    private boolean hasInitMatrix;
    private Context           mContext;
    private SXTemplatePlayer  mPlayer;
    private Camera            mCamera;
    private SurfaceTexture    mSurfaceTexture;
    private SXCameraSize      mSize;
    private SXCameraFrameRate mFrameRate;
    private SXCameraPosition  mPosition;
    private SXCameraSourceType mSourceType;
    private boolean           mIsTorchEnable;
    private boolean           mMirror;
    /**
     * Native provider handle from onProviderCreated; while it is 0, frames only latch the texture
     * and native code is not told.
     */
    private long              mProvider;

    /**
     * Preview size the camera actually granted in openCamera, which may differ from the requested
     * mSize.
     */
    private int mCameraPreviewWidth;
    private int             mCameraPreviewHeight;
    /**
     * Handler() binds to the Looper of the thread that constructed this object, so setTexture runs
     * there whichever thread the native callback used.
     */
    private final MainHandler mMainHandler;

    public SXCamera(Context context, SXCameraSize size, SXCameraFrameRate frameRate, SXCameraPosition position, SXCameraSourceType sourceType) {
        mContext = context.getApplicationContext();
        mSize = size;
        mFrameRate = frameRate;
        mPosition = position;
        mSourceType = sourceType;
        mMainHandler = new MainHandler(this);
    }

    public void setPlayer(SXTemplatePlayer player) {
        mPlayer = player;
    }

    public void start() {
        // Width and height are passed swapped: k720x1280 asks the camera for 1280x720. If the
        // texture has not arrived yet, setTexture starts the preview later; calling start twice
        // without stop throws from openCamera.
        openCamera(mSize.height, mSize.width, mFrameRate.frameRate, mPosition == SXCameraPosition.kFrontCamera);
        if (mSurfaceTexture != null) {
            startPreview(mSurfaceTexture);
        }
    }

    public void stop() {
        releaseCamera();
    }

    public SXCameraPosition getPosition() {
        return mPosition;
    }

    public void setPosition(SXCameraPosition position) {
        if (mPosition != position) {
            mPosition = position;
            // The old camera must be released first because openCamera throws while mCamera is
            // set. Torch and mirror flags are reset for the new camera, and hasInitMatrix is
            // cleared so the next frame pushes a fresh transform.
            releaseCamera();
            hasInitMatrix = false;
            mIsTorchEnable = false;
            mMirror = false;
            openCamera(mSize.height, mSize.width, mFrameRate.frameRate, mPosition == SXCameraPosition.kFrontCamera);
            startPreview(mSurfaceTexture);
        }
    }

    public int getWidth() {
        return mSize.width;
    }

    public int getHeight() {
        return mSize.height;
    }

    public int getFrameRate() {
        return mFrameRate.frameRate;
    }

    /**
     * x and y are view coordinates on the portrait capture size; toCameraAreaPoint maps them into the camera's
     * -1000..1000 area space before the focus and metering rectangles are built.
     */
    public void focusAt(int x, int y) {
        if(mCamera != null){
            mCamera.cancelAutoFocus();
            // Example with k720x1280: a tap at (360, 640) maps to area point (0, 0), and a tap at
            // (0, 0) maps to (-1000, 1000).
            PointF centerPoint = toCameraAreaPoint(x, y);
            final Rect focusArea = calculateTapArea(centerPoint.x, centerPoint.y, 1.0f);
            final Rect meteringArea = calculateTapArea(centerPoint.x, centerPoint.y, 1.0f);
            Camera.Parameters parameters = mCamera.getParameters();
            // Focus areas are applied only on the back camera; metering areas are applied on both
            // when the device supports at least one.
            if (mPosition == SXCameraPosition.kBackCamera) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                ArrayList<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusArea, 1000));
                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusAreas(focusAreas);
                }
            }
            ArrayList<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(meteringArea, 1000));
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(meteringAreas);
            }
            mCamera.setParameters(parameters);
            // The autofocus result is only logged; the areas stay set until changed.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.d(TAG, "onAutoFocus: " + success);
                }
            });
        }
    }

    private void clearCameraFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();

            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusAreas(null);
            parameters.setMeteringAreas(null);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * View y runs along the camera's x axis and view x along its inverted y axis, each scaled into
     * -1000..1000.
     */
    private PointF toCameraAreaPoint(int x, int y) {
        float areaX = ((float) y/(float)getHeight())*2000.0f-1000.0f;
        float areaY = 1000.0f-((float) x/getWidth())*2000.0f;
        return new PointF(areaX, areaY);

    }

    /**
     * Builds a square of 300 times coefficient, centred on the point and shifted so it stays
     * inside -1000..1000. With coefficient 1, centre (0, 0) gives (-150, -150, 150, 150), and
     * centre (-1000, 1000) clamps to (-1000, 700, -700, 1000).
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) x;
        int centerY = (int) y;
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math
                .round(rectF.right), Math.round(rectF.bottom));
    }


    public void enableTorch(boolean torch) {
        // A repeated request is ignored. On the front camera nothing changes, so mIsTorchEnable
        // stays false and isTorchEnable keeps reporting off.
        if (torch == mIsTorchEnable) {
            return;
        }
        if (mPosition == SXCameraPosition.kBackCamera) {
            mIsTorchEnable = torch;
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
    }

    public boolean isTorchEnable() {
        return mIsTorchEnable;
    }

    /**
     * Read only when the transform matrix is pushed, so a change shows up on a frame that arrives
     * while hasInitMatrix is false.
     */
    public void setMirrorFlip(boolean enable) {
        mMirror = enable;
    }

    public boolean isMirrorFlip() {
        return mMirror;
    }

    /**
     * 由 native 层回调
     * @param provider 外接纹理 Handle
     */
    private  void onProviderCreated(long provider) {
        mProvider = provider;
    }

    /**
     * 由 native 层回调，通知 Java 层外接纹理已经被创建
     * @param tex 外接纹理 ID
     */
    private  void onTextureCreated(int tex) {
        // Native code may call this from any thread; the texture id travels through the main
        // handler so the SurfaceTexture is built on the handler's thread.
        mMainHandler.sendCreateTexture(tex);
    }

    /**
     * Whichever of start and this method runs second starts the preview: this method does it when
     * the camera is already open, start does it otherwise.
     */
    private void setTexture(int texture) {
        mSurfaceTexture = new SurfaceTexture(texture);
        if (mCamera != null) {
            startPreview(mSurfaceTexture);
        }
        mSurfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames that arrive while there is no player or player handler are dropped without
        // calling updateTexImage.
        if(mPlayer != null && mPlayer.getHandler() != null) {
            // Posted at the front of the queue so the new frame is latched on the player's thread
            // ahead of other work already queued there.
            mPlayer.getHandler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    mSurfaceTexture.updateTexImage();
                    if(mProvider != 0 && !hasInitMatrix) {
                        mSurfaceTexture.getTransformMatrix(mSTMatrix);
                        if(mMirror) {
                            // Translating x by -1 and then negating it maps texture x to 1 - x, a
                            // horizontal flip: 0 becomes 1 and 1 becomes 0.
                            Matrix.scaleM(mSTMatrix, 0, -1, 1, 1);
                            Matrix.translateM(mSTMatrix, 0, -1, 0, 0);
                        }
                        SXVideo.setProviderMatrix(mProvider, mSTMatrix);
                        SXVideo.updateTexImage(mProvider);
                    }
                }
            });
        }
    }

    /**
     * Takes the first camera whose facing matches, falls back to Camera.open(), and throws if none
     * opens or if one is already open. It then reads back the granted preview size and fps range,
     * logs them and stores the size.
     */
    private void openCamera(int width, int height, int fps, boolean front) {
        if (mCamera != null) {
            throw new RuntimeException("camera already initialized");
        }

        Camera.CameraInfo info = new Camera.CameraInfo();

        // Find a camera facing the requested direction.
        int numCameras = Camera.getNumberOfCameras();
        Log.d(TAG, "openCamera: numCameras: " + numCameras);
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (front && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCamera = Camera.open(i);
                break;
            }
            if (!front && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCamera = Camera.open(i);
                break;
            }
        }

        if (mCamera == null) {
            Log.d(TAG, "No camera found; opening default");
            mCamera = Camera.open();    // opens first back-facing camera
        }
        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }
        Camera.Parameters parms = mCamera.getParameters();
        Log.d(TAG, "maxNumMeteringAreas: " + parms.getMaxNumMeteringAreas() + ", maxNumFocusAreas: " + parms.getMaxNumFocusAreas());
        CameraUtils.choosePreviewSize(parms, width, height);
        // Camera fps ranges are in thousandths of a frame per second, so 30 becomes 30000.
        CameraUtils.chooseFixedPreviewFps(parms, fps * 1000);

        // Give the camera a hint that we're recording video.
        parms.setRecordingHint(true);

        List<String> focusModes = parms.getSupportedFocusModes();
        // Continuous video focus is set only when the device lists it; otherwise the default focus
        // mode stays.
        if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        mCamera.setParameters(parms);

        Camera.Size previewSize = parms.getPreviewSize();
        int[] fpsRange = new int[2];
        parms.getPreviewFpsRange(fpsRange);
        String previewFacts = previewSize.width + "x" + previewSize.height;
        // A fixed range such as [30000, 30000] logs as @30.0fps, and a variable one logs as a
        // bracketed range.
        if (fpsRange[0] == fpsRange[1]) {
            previewFacts += " @" + (fpsRange[0] / 1000.0) + "fps";
        } else {
            previewFacts += " @[" + (fpsRange[0] / 1000.0) +
                    " - " + (fpsRange[1] / 1000.0) + "] fps";
        }
        Log.i(TAG, "Camera config: " + previewFacts);
        mCameraPreviewWidth = previewSize.width;
        mCameraPreviewHeight = previewSize.height;
    }

    /**
     * Stops the preview before release and nulls mCamera so openCamera can run again; with no
     * camera open it does nothing.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview(SurfaceTexture surfaceTexture) {
        try {
            // A failure to attach the texture is only printed, and the preview still starts.
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        WindowManager windowManager = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        // Only rotations 0 and 270 change the display orientation; 90 and 180 leave the camera's
        // previous setting.
        if(display.getRotation() == Surface.ROTATION_0) {
            mCamera.setDisplayOrientation(90);
            Log.d(TAG, "setDisplayOrientation: 90");
        } else if(display.getRotation() == Surface.ROTATION_270) {
            mCamera.setDisplayOrientation(180);
            Log.d(TAG, "setDisplayOrientation: 270");
        }
        mCamera.startPreview();
    }

    /**
     * Checks max before min, so a value above max returns max even if min exceeds max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Holds the camera weakly so pending messages do not keep it alive; once it is collected,
     * messages are dropped. Only MSG_CREATE_TEXTURE is acted on, with the texture id in arg1.
     */
    private static class MainHandler extends Handler {
        private WeakReference<SXCamera> mWeakCameraRef;
        private static final int MSG_CREATE_TEXTURE = 0;
        private static final int MSG_START_PREVIEW = 1;
        private static final int MSG_SET_FRAME_LISTENER = 2;
        public MainHandler(SXCamera camera) {
            super();
            mWeakCameraRef = new WeakReference<>(camera);
        }

        @Override
        public void handleMessage(Message msg) {
            SXCamera camera = mWeakCameraRef.get();
            if(camera == null) {
                return;
            }
            int state = msg.what;
            switch (state) {
                case MSG_CREATE_TEXTURE: {
                    camera.setTexture(msg.arg1);
                }
                break;
            }
        }

        void sendStartPreview() {
            obtainMessage(MSG_START_PREVIEW).sendToTarget();
        }

        void sendSetFrameListener() {
            obtainMessage(MSG_SET_FRAME_LISTENER).sendToTarget();
        }

        void sendCreateTexture(int texture) {
            obtainMessage(MSG_CREATE_TEXTURE, texture, 0).sendToTarget();
        }
    }

    /**
     * Width is the short side and height the long side of a portrait frame; start passes them to
     * the camera swapped.
     */
    public enum SXCameraSize{
        k480x640(480, 640),
        k720x1280(720, 1280),
        k1080x1920(1080, 1920),
        ;
        final int width;
        final int height;
        SXCameraSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum SXCameraFrameRate{
        k15(15),
        k20(20),
        k25(25),
        k30(30),
        ;
        final int frameRate;
        SXCameraFrameRate(int frameRate) {
            this.frameRate = frameRate;
        }
    }

    public enum SXCameraPosition{
        kFrontCamera,
        kBackCamera,
    }

    public enum SXCameraSourceType{
        //只录制视频
        kVideoOnly,
        //录制音视频
        kAudioAndVideo,
    }
}
