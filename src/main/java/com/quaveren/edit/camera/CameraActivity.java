/*
 * Runs a camera screen that shows a live preview through a template player, takes photos or
 * records clips, and keeps a thumbnail and a file path for each shot until they are handed to a
 * preview fragment. The camera, the template and the player are built together in initTemplate and
 * rebuilt together by setCameraSize when the output size changes. onResume must have camera
 * permission before anything starts, and the grant path builds the template. The delay, flash and
 * mode settings are read when capture is pressed. The shot lists grow in the capture and
 * stop-record callbacks, and they shrink through the thumbnail delete listener or clearData.
 */
package com.quaveren.edit.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.adapter.CameraThumbAdapter;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.edit.utils.Utils;
import com.quaveren.sxvideoengine.SXCamera;
import com.quaveren.sxvideoengine.SXCameraTemplate;
import com.quaveren.sxvideoengine.SXFilter;
import com.quaveren.sxvideoengine.SXPlayerSurfaceView;
import com.quaveren.sxvideoengine.SXTemplate;
import com.quaveren.sxvideoengine.SXTemplatePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button registered in initListener, so a single switch in
 * onClick handles them all, and fragments call its public methods to change the template, the
 * filter or the saved shots.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These codes let onRequestPermissionsResult tell the two requests apart: denying the camera
     * closes the screen, while denying audio only shows a toast.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 33;
    private static final int REQUEST_AUDIO_PERMISSION = 34;

    private SXPlayerSurfaceView mPlayerSurface;

    private RecyclerView thumbRecyclerView;

    private ImageView ivClose, ivYanshi, ivRatio, ivFlash, ivSwitch, ivCapture, ivNext, ivRecord;
    private TextView tvVideo, tvCurrent, tvImage, tvTimer;
    private LinearLayout btnMagic, btnFilter, btnBeauty, topMenu;
    private ConstraintLayout ratioMenu, bottomMenu;
    private Chronometer mChronometer;

    private FrameLayout recordView, fragmentContainer;

    /**
     * Root directory for local resources: camera templates are looked up under its cameraTemplate
     * subdirectory and filters under cameraFilter.
     */
    private String downloadPath;
    /**
     * Replaced along with mPlayer and mSxCamera in initTemplate and setCameraSize, so the three
     * describe the same output size after either call.
     */
    private SXTemplate mTemplate;
    private SXTemplatePlayer mPlayer;
    /**
     * Holds the camera template stored by setToDefaultTemplate, which the beauty button turns
     * beauty and face reshaping on for.
     */
    private SXCameraTemplate mCameraTemplate;
    private SXCamera mSxCamera;
    /**
     * A path is added here in the same callbacks that add a bitmap to list, so the first path and
     * the first thumbnail belong to the same shot.
     */
    private ArrayList<String> pathList = new ArrayList<>();
    private CameraThumbAdapter cameraThumbAdapter;

    /**
     * Thumbnails shown in the horizontal strip; after each add, notifyDataSetChanged is called on
     * cameraThumbAdapter so the strip redraws.
     */
    private List<Bitmap> list = new ArrayList<>();

    /**
     * Set when a recording starts and read again in the stop-record callback to grab a frame and
     * store the path.
     */
    private String mOutputPath;

    /**
     * Countdown in seconds before a capture or a recording; the delay button cycles it 0 → 3 → 7 →
     * 0.
     */
    private int delay = 0;
    /**
     * When true, the torch is turned on just before a capture or recording and off after it;
     * onResume and switching to the front camera reset it to false.
     */
    private boolean ifEnableFlash = false;
    private ImageView iv11, iv916, iv34, iv43, iv169;

    /**
     * Returns null until initTemplate has run, since only setToDefaultTemplate assigns the field.
     */
    public SXCameraTemplate getCameraTemplate() {
        return mCameraTemplate;
    }

    /**
     * Only binds views and listeners; the camera, template and player are created later in
     * initTemplate, once camera permission is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setUiFullscreen();
        // Re-applying the fullscreen flags on every visibility change hides the system bars again
        // after the system shows them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setUiFullscreen();
            }
        });
        downloadPath = getExternalFilesDir("resource").getAbsolutePath();
        initView();
        initListener();

    }

    /**
     * Copies the default template directory from assets only when it is missing, so a copy already
     * on disk is kept; setToDefaultTemplate reads that directory right after this in initTemplate.
     */
    private void copyDefaultTemplate() {
        File file = new File(downloadPath + "/cameraTemplate/无效果");
        if (!file.exists()) {
            Utils.copyDirFromAssets(this, "无效果", file.getPath());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the start in onResume; the null check covers a pause before permission was
        // granted.
        if (mSxCamera != null) mSxCamera.stop();
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null)
            mPlayer.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without camera permission a request is made and nothing starts here; with it, the
        // template is built only on the first resume and the player and camera are restarted on
        // every resume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);

        } else {
            if (mSxCamera == null) {
                initTemplate();
            }
            // Resets the flash icon to its "b" image, and the flash setting goes off with it.
            ivFlash.setImageResource(R.drawable.icon_paishe_shanguang_b);
            ifEnableFlash = false;
            mPlayer.start();
            mSxCamera.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A result counts as granted only when the array is non-empty and its first entry is
        // PERMISSION_GRANTED; an empty array, as from a cancelled dialog, is treated as a denial.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initTemplate();
            } else {
                Toast.makeText(this, "请开启相机权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == REQUEST_AUDIO_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Recording starts with the delay value current at this moment, the same one the
                // capture press would have used.
                record(delay);
            } else {
                Toast.makeText(this, "请开启录音权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initView() {
        ivClose = findViewById(R.id.camera_close);
        ivYanshi = findViewById(R.id.camera_yanshi);
        ivRatio = findViewById(R.id.camera_ratio);
        ivFlash = findViewById(R.id.camera_flash);
        ivSwitch = findViewById(R.id.camera_switch);
        ivCapture = findViewById(R.id.capture);
        ivNext = findViewById(R.id.btn_next);
        mPlayerSurface = findViewById(R.id.player_surface_view);
        tvCurrent = findViewById(R.id.current);
        tvVideo = findViewById(R.id.video);
        tvImage = findViewById(R.id.image);
        btnMagic = findViewById(R.id.btn_magic);
        btnFilter = findViewById(R.id.btn_filter);
        btnBeauty = findViewById(R.id.btn_beauty);
        ratioMenu = findViewById(R.id.ratio_menu);
        bottomMenu = findViewById(R.id.bottom_menu);
        mChronometer = findViewById(R.id.chronometer);
        tvTimer = findViewById(R.id.tv_timer);
        ivRecord = findViewById(R.id.record);
        recordView = findViewById(R.id.record_view);
        fragmentContainer = findViewById(R.id.fragment_container);
        thumbRecyclerView = findViewById(R.id.thumb_recycler);
        topMenu = findViewById(R.id.top_menu);
        iv916 = findViewById(R.id.camera_ratio_916);
        iv169 = findViewById(R.id.camera_ratio_169);
        iv11 = findViewById(R.id.camera_ratio_11);
        iv34 = findViewById(R.id.camera_ratio_34);
        iv43 = findViewById(R.id.camera_ratio_43);
        // Horizontal, non-reversed layout so the newest thumbnail, appended at the end, sits at
        // the right.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        thumbRecyclerView.setLayoutManager(linearLayoutManager);
        cameraThumbAdapter = new CameraThumbAdapter(this);
        thumbRecyclerView.setAdapter(cameraThumbAdapter);
        cameraThumbAdapter.setDataList(list);
        // The clicked view's tag carries the index of the item to remove; casting it to int
        // selects ArrayList.remove(int index) rather than remove(Object). When the thumbnail list
        // is empty, next is hidden and the ratio button re-enabled.
        cameraThumbAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pathList.remove((int) view.getTag());
                if (list.size() == 0) {
                    ivNext.setVisibility(View.GONE);
                    disableRatio(false);
                }
            }
        });
    }

    /**
     * Every control listed here is routed to onClick, which switches on the view id.
     */
    private void initListener() {
        ivClose.setOnClickListener(this);
        ivYanshi.setOnClickListener(this);
        ivRatio.setOnClickListener(this);
        ivFlash.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        ivCapture.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvImage.setOnClickListener(this);
        btnMagic.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnBeauty.setOnClickListener(this);
        ratioMenu.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        iv916.setOnClickListener(this);
        iv169.setOnClickListener(this);
        iv11.setOnClickListener(this);
        iv34.setOnClickListener(this);
        iv43.setOnClickListener(this);
    }

    /**
     * Builds a back camera at 720x1280 and 30 fps with audio and video, wraps it in a 720x1280
     * camera template at 25 fps, commits it before handing it to the surface (which returns the
     * player), then sets the default camera template and the watermark.
     */
    private void initTemplate() {
        copyDefaultTemplate();

        mSxCamera = new SXCamera(this, SXCamera.SXCameraSize.k720x1280, SXCamera.SXCameraFrameRate.k30, SXCamera.SXCameraPosition.kBackCamera, SXCamera.SXCameraSourceType.kAudioAndVideo);
        mTemplate = SXTemplate.createCameraTemplate(720, 1280, 25, mSxCamera);
        mTemplate.commit();

        mPlayer = mPlayerSurface.setTemplate(mTemplate);

        setToDefaultTemplate();

        File watermarkDir = getExternalFilesDir("waterMark");
        // The watermark image is copied from assets only when the waterMark directory holds no
        // files at all.
        if (watermarkDir.listFiles().length <= 0) {
            Utils.copyFileFromAssets(this, "watermark.png", watermarkDir.getPath() + "/watermark.png");
        }
        // A scale of 0.5625 equals 720/1280; setCameraSize uses the same value for portrait and
        // square outputs and 1 for landscape.
        mTemplate.addWatermark(watermarkDir.getPath() + "/watermark.png", new Point(50, 50), new PointF(0.5625f, 0.5625f), 0, 0);

    }

    /**
     * Does nothing when the output size already matches. Otherwise it keeps the current camera
     * position, stops the old camera and builds a new one that still captures 720x1280, plus a new
     * template at the requested size and a new player, then starts both. Example: from the
     * 720x1280 default, choosing 16:9 gives 1280x720, so the widths differ and everything is
     * rebuilt; choosing 16:9 again changes nothing. Any camera template or filter set earlier
     * stays on the old template and does not carry over.
     */
    private void setCameraSize(int width, int height) {
        if (mTemplate.getOutputWidth() != width || mTemplate.getOutputHeight() != height) {
            SXCamera.SXCameraPosition position = mSxCamera.getPosition();
            mSxCamera.stop();
            mSxCamera = new SXCamera(this, SXCamera.SXCameraSize.k720x1280, SXCamera.SXCameraFrameRate.k30, position, SXCamera.SXCameraSourceType.kAudioAndVideo);
            // The new template has no camera template of its own, so the default one is set on it
            // after a real size change.
            mTemplate = SXTemplate.createCameraTemplate(width, height, 25, mSxCamera);
            mTemplate.commit();
            mPlayer = mPlayerSurface.setTemplate(mTemplate);
            setToDefaultTemplate();
            File watermarkDir = getExternalFilesDir("waterMark");
            if (watermarkDir.listFiles().length <= 0)
                Utils.copyFileFromAssets(this, "watermark.png", watermarkDir.getPath() + "/watermark.png");

            // Only 1280x720 and 960x720 take the scale of 1; 720x720 is not wider than tall, so it
            // gets 0.5625 like the portrait sizes.
            if (width > height)
                mTemplate.addWatermark(watermarkDir.getPath() + "/watermark.png", new Point(50, 50), new PointF(1, 1), 0, 0);
            else
                mTemplate.addWatermark(watermarkDir.getPath() + "/watermark.png", new Point(50, 50), new PointF(0.5625f, 0.5625f), 0, 0);
            mPlayer.start();
            mSxCamera.start();
        }
    }

    /**
     * Hides the status and navigation bars while laying content out behind them; immersive sticky
     * is added only from API 19 upward.
     */
    private void setUiFullscreen() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Hides both menus and counts down from t seconds in one-second ticks. Each tick rounds the
     * remaining time with %.0f, so 2999 ms shows 3, and onFinish takes the photo and brings the
     * menus back.
     */
    private void captureFrameDelay(int t) {
        tvTimer.setText(t + "");
        tvTimer.setVisibility(View.VISIBLE);
        bottomMenu.setVisibility(View.GONE);
        topMenu.setVisibility(View.GONE);
        new CountDownTimer(t * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimer.setText(String.format("%.0f", millisUntilFinished / 1000f));
            }

            @Override
            public void onFinish() {
                captureFrame();
                tvTimer.setVisibility(View.GONE);
                bottomMenu.setVisibility(View.VISIBLE);
                topMenu.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Same countdown as for photos, but the menus stay hidden after it finishes, since a recording
     * is in progress; the stop-record callback shows them again.
     */
    private void recordDelay(int t) {
        tvTimer.setText(t + "");
        tvTimer.setVisibility(View.VISIBLE);
        bottomMenu.setVisibility(View.GONE);
        topMenu.setVisibility(View.GONE);
        new CountDownTimer(t * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimer.setText(String.format("%.0f", millisUntilFinished / 1000f));
            }

            @Override
            public void onFinish() {
                startRecording();
                tvTimer.setVisibility(View.GONE);
                bottomMenu.setVisibility(View.GONE);
                topMenu.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * A delay of 0 captures at once with no countdown.
     */
    private void capture(int delay) {
        if (delay == 0) {
            captureFrame();
        } else {
            captureFrameDelay(delay);
        }
    }

    private void record(int delay) {
        if (delay == 0) {
            startRecording();
        } else {
            recordDelay(delay);
        }
    }

    /**
     * Turns on the torch if flash is enabled, writes to a new timestamped mp4 under the camera
     * directory, hides the menus, shows the recording view and starts the chronometer from zero.
     */
    private void startRecording() {
        if (ifEnableFlash) mSxCamera.enableTorch(true);
        mOutputPath = getExternalFilesDir("camera") + "/camera_template" + System.currentTimeMillis() + ".mp4";
        mPlayer.startRecord(mOutputPath, true);
        bottomMenu.setVisibility(View.GONE);
        topMenu.setVisibility(View.GONE);
        recordView.setVisibility(View.VISIBLE);
        mChronometer.setBase(SystemClock.elapsedRealtime());//计时器清零
        mChronometer.start();//开始计时
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_close:
                finish();
                break;
            case R.id.camera_yanshi:
                // Cycles the delay and swaps the icon to match; any value other than 0, 3 or 7
                // would leave both unchanged.
                if (delay == 0) {
                    delay = 3;
                    ivYanshi.setImageResource(R.drawable.icon_paishe_yanchi_3);
                } else if (delay == 3) {
                    delay = 7;
                    ivYanshi.setImageResource(R.drawable.icon_paishe_yanchi_7);
                } else if (delay == 7) {
                    delay = 0;
                    ivYanshi.setImageResource(R.drawable.icon_paishe_yanchi_wu);
                }
                break;
            // The ratio button opens the menu; a tap on the menu's own background closes it again.
            case R.id.camera_ratio:
                ratioMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.ratio_menu:
                ratioMenu.setVisibility(View.GONE);
                break;
            // Each ratio option rebuilds the pipeline through setCameraSize, updates the ratio
            // icon and marks the chosen option at full alpha with the others at half.
            case R.id.camera_ratio_916:
                setCameraSize(720, 1280);
                ivRatio.setImageResource(R.drawable.icon_paishe_916);
                ratioMenu.setVisibility(View.GONE);
                iv916.setAlpha(1f);
                iv169.setAlpha(0.5f);
                iv34.setAlpha(0.5f);
                iv43.setAlpha(0.5f);
                iv11.setAlpha(0.5f);
                break;
            case R.id.camera_ratio_169:
                setCameraSize(1280, 720);
                ivRatio.setImageResource(R.drawable.icon_paishe_169);
                ratioMenu.setVisibility(View.GONE);
                iv169.setAlpha(1f);
                iv916.setAlpha(0.5f);
                iv34.setAlpha(0.5f);
                iv43.setAlpha(0.5f);
                iv11.setAlpha(0.5f);
                break;
            case R.id.camera_ratio_11:
                setCameraSize(720, 720);
                ivRatio.setImageResource(R.drawable.icon_paishe_11);
                ratioMenu.setVisibility(View.GONE);
                iv11.setAlpha(1f);
                iv916.setAlpha(0.5f);
                iv34.setAlpha(0.5f);
                iv43.setAlpha(0.5f);
                iv169.setAlpha(0.5f);
                break;
            case R.id.camera_ratio_34:
                setCameraSize(720, 960);
                ivRatio.setImageResource(R.drawable.icon_paishe_34);
                ratioMenu.setVisibility(View.GONE);
                iv34.setAlpha(1f);
                iv916.setAlpha(0.5f);
                iv11.setAlpha(0.5f);
                iv43.setAlpha(0.5f);
                iv169.setAlpha(0.5f);
                break;
            case R.id.camera_ratio_43:
                setCameraSize(960, 720);
                ivRatio.setImageResource(R.drawable.icon_paishe_43);
                ratioMenu.setVisibility(View.GONE);
                iv43.setAlpha(1f);
                iv916.setAlpha(0.5f);
                iv11.setAlpha(0.5f);
                iv34.setAlpha(0.5f);
                iv169.setAlpha(0.5f);
                break;
            // The icon is chosen from the old value before it flips: the "a" image when turning
            // flash on and the "b" image when turning it off. The torch itself is only switched
            // during a capture or recording.
            case R.id.camera_flash:
                if (ifEnableFlash) {
                    ivFlash.setImageResource(R.drawable.icon_paishe_shanguang_b);
                } else {
                    ivFlash.setImageResource(R.drawable.icon_paishe_shanguang_a);
                }
                ifEnableFlash = !ifEnableFlash;
                break;
            // The flash button is re-enabled when switching back to the back camera, but the flash
            // setting stays off until tapped again.
            case R.id.camera_switch:
                if (mSxCamera.getPosition() == SXCamera.SXCameraPosition.kBackCamera) {
                    mSxCamera.setPosition(SXCamera.SXCameraPosition.kFrontCamera);
                    // The flash button is disabled on the front camera and its icon and setting reset.
                    ivFlash.setEnabled(false);
                    ivFlash.setImageResource(R.drawable.icon_paishe_shanguang_b);
                    ifEnableFlash = false;
                } else {
                    mSxCamera.setPosition(SXCamera.SXCameraPosition.kBackCamera);
                    ivFlash.setEnabled(true);
                }
                break;
            // The mode comes from tvCurrent's text: the text set by the image tab means photo,
            // anything else means video. In video mode a press is ignored while recording, and
            // without audio permission the request is made and recording waits for its result.
            case R.id.capture:
                if ("拍照".equals(tvCurrent.getText())) {
                    capture(delay);
                } else {
                    if (mPlayer.isRecording()) {
                        break;
                    } else {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION);
                            break;
                        } else {
                            record(delay);
                        }
                    }
                }
                break;
            // On success, a frame of the new clip becomes the thumbnail, the path is stored, the
            // ratio button is locked and the strip scrolls to the end; on failure the message is
            // shown. Either way the torch, chronometer and menus are reset.
            case R.id.record:
                mPlayer.stopRecord((b, i, s) -> {
                    if (b) {
                        Bitmap bitmap = Utils.getBitmapFrameAt(mOutputPath, -1);
                        list.add(bitmap);
                        pathList.add(mOutputPath);
                        disableRatio(true);
                        ivNext.setVisibility(View.VISIBLE);
                        cameraThumbAdapter.notifyDataSetChanged();
                        thumbRecyclerView.scrollToPosition(list.size() - 1);

                    } else {
                        ToastUtil.showToast(CameraActivity.this, s);
                    }
                    if (ifEnableFlash) mSxCamera.enableTorch(false);
                    mChronometer.stop();
                    bottomMenu.setVisibility(View.VISIBLE);
                    topMenu.setVisibility(View.VISIBLE);
                    recordView.setVisibility(View.GONE);
                });

                break;
            // Swaps the visible mode labels and the capture icon; the text set on tvCurrent is
            // what the capture case reads.
            case R.id.video:
                tvVideo.setVisibility(View.GONE);
                tvCurrent.setText("视频");
                tvImage.setVisibility(View.VISIBLE);
                ivCapture.setImageResource(R.drawable.icon_meiyan_paishe);
                break;
            case R.id.image:
                tvVideo.setVisibility(View.VISIBLE);
                tvCurrent.setText("拍照");
                tvImage.setVisibility(View.GONE);
                ivCapture.setImageResource(R.drawable.icon_paizhao);
                break;
            // Forces 9:16, then calls setToDefaultTemplate again so that mCameraTemplate belongs
            // to the current mTemplate even when the size did not change. It locks the ratio
            // button and turns on beauty and face reshaping before opening the beauty panel.
            case R.id.btn_beauty:
                setCameraSize(720, 1280);
                setToDefaultTemplate();
                ivRatio.setImageResource(R.drawable.icon_paishe_916);
                ivRatio.setEnabled(false);
                iv916.setAlpha(1f);
                iv169.setAlpha(0.5f);
                iv34.setAlpha(0.5f);
                iv43.setAlpha(0.5f);
                iv11.setAlpha(0.5f);
                mCameraTemplate.enableBeauty();
                mCameraTemplate.setFaceReshapeEnable(true);
                // Replacing the container's fragment and making the container visible opens the
                // panel; the bottom menu stays hidden until hideDetailFragment restores it.
                CameraBeautyFragment beautyFragment = new CameraBeautyFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, beautyFragment).commit();
                getSupportFragmentManager().beginTransaction().show(beautyFragment);
                fragmentContainer.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.GONE);
                break;
            case R.id.btn_filter:
                CameraFilterFragment filterFragment = new CameraFilterFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, filterFragment).commit();
                getSupportFragmentManager().beginTransaction().show(filterFragment);
                fragmentContainer.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.GONE);
                break;
            case R.id.btn_magic:
                CameraTemplateFragment templateFragment = new CameraTemplateFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, templateFragment).commit();
                getSupportFragmentManager().beginTransaction().show(templateFragment);
                fragmentContainer.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.GONE);
                break;
            // Hides the live preview and gives the preview fragment the first thumbnail's width
            // and height plus all paths; next is only shown after a shot has been added.
            case R.id.btn_next:
                mPlayerSurface.setVisibility(View.GONE);
                CameraPreviewFragment previewFragment = CameraPreviewFragment.newInstance(list.get(0).getWidth(), list.get(0).getHeight(), pathList);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, previewFragment).commit();
                getSupportFragmentManager().beginTransaction().show(previewFragment);
                fragmentContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open panel is closed first, so back leaves the screen only when no panel is showing.
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            hideDetailFragment();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Empties the thumbnails and paths together so their indexes stay paired, and hides next.
     */
    public void clearData() {
        list.clear();
        pathList.clear();
        ivNext.setVisibility(View.GONE);
    }

    /**
     * Removes every fragment the manager holds, at once with commitNow, then shows the preview and
     * menus again and turns the ratio button back on while no item is held.
     */
    public void hideDetailFragment() {
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            for (int i = 0; i < fragmentList.size(); i++) {
                fragmentTransaction.remove(fragmentList.get(i));
            }
            fragmentTransaction.commitNow();
            fragmentContainer.setVisibility(View.GONE);
        }
        // The surface is shown again because the next button hides it when it opens the preview
        // fragment.
        mPlayerSurface.setVisibility(View.VISIBLE);
        bottomMenu.setVisibility(View.VISIBLE);
        ivRatio.setEnabled(list.isEmpty());
    }

    /**
     * Creates a fresh camera template from the default directory on each call and keeps it in
     * mCameraTemplate, so later beauty calls act on the template that is actually set.
     */
    public void setToDefaultTemplate() {
        mCameraTemplate = new SXCameraTemplate(downloadPath + "/cameraTemplate/无效果");
        mTemplate.setCameraTemplate(mCameraTemplate);
    }

    /**
     * The player hands back the frame as a bitmap; the file is written on a new thread, while the
     * thumbnail and path are added at once, before the write finishes.
     */
    private void captureFrame() {
        if (ifEnableFlash) mSxCamera.enableTorch(true);
        mPlayer.captureFrame(bitmap -> {
            String path = getExternalFilesDir("camera") + "/camera_template" + System.currentTimeMillis() + ".jpg";
            new Thread(() -> {
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
                    outputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally, so it is released even when compressing or
                    // flushing throws.
                    if (outputStream != null)
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }).start();

            list.add(bitmap);
            pathList.add(path);
            ivNext.setVisibility(View.VISIBLE);
            disableRatio(true);
            thumbRecyclerView.scrollToPosition(list.size() - 1);
            cameraThumbAdapter.notifyDataSetChanged();
            if (ifEnableFlash) mSxCamera.enableTorch(false);
        });
    }

    /**
     * true dims the ratio button to half alpha and disables it; false restores full alpha and
     * enables it.
     */
    public void disableRatio(boolean disable) {
        if (disable) {
            ivRatio.setAlpha(0.5f);
            ivRatio.setEnabled(false);
        } else {
            ivRatio.setAlpha(1f);
            ivRatio.setEnabled(true);
        }

    }

    /**
     * The size is forced to 9:16 first because a rebuild sets the default camera template, which
     * would replace the one loaded next; the template comes from the cameraTemplate directory
     * under the name OkHttpPool.getZipName returns.
     */
    public void setCameraTemplate(String name) {
        setCameraSize(720, 1280);
        ivRatio.setImageResource(R.drawable.icon_paishe_916);
        SXCameraTemplate cameraTemplate = new SXCameraTemplate(downloadPath + "/cameraTemplate/" + OkHttpPool.getZipName(name));
        mTemplate.setCameraTemplate(cameraTemplate);
    }

    public void setCameraFilter(String name) {
        if (TextUtils.isEmpty("")) {
            // The filter is loaded from the cameraFilter directory under the name
            // OkHttpPool.getZipName gives and set on the current template only, so a later
            // setCameraSize rebuild leaves the new template without it.
            SXFilter filter = new SXFilter(downloadPath + "/cameraFilter/" + OkHttpPool.getZipName(name));
            mTemplate.setFilter(filter);
        }
    }

    public void removeCameraFilter() {
        // Passing null to setFilter removes the filter from the current template.
        mTemplate.setFilter(null);
    }

}
