/*
 * Lets the user crop one media track: it loads either the decoded image or a frame of the video
 * into CropView, and the user picks an aspect ratio from six labelled rows and an angle from
 * customSeekBar. For videos, the progress bar chooses which frame is shown, and each frame is
 * decoded on a background executor and posted back to CropView. Each bitmap shown also sets
 * sourceWidth and sourceHeight. The submit button stores those sizes with CropView's matrix values
 * on the track, refreshes the current frame and closes the panel.
 */
package com.quaveren.edit.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.widget.CropView;
import com.quaveren.edit.widget.CustomSeekBar;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXResource;

public class CropFragment extends BaseFragment implements OnActionClickListener, View.OnClickListener {

    CropView cropView;
    Matrix matrix;
    TextView tv_free;
    TextView tv_916;
    TextView tv_34;
    TextView tv_11;
    TextView tv_43;
    TextView tv_169;
    /**
     * Ratio label now drawn in the selected red. It starts as tv_free, and onClick whitens it
     * before pointing it at the new label, so it must never be null once a click can arrive.
     */
    TextView currentSelectTv;
    ImageView iv_free;
    ImageView iv_916;
    ImageView iv_34;
    ImageView iv_11;
    ImageView iv_43;
    ImageView iv_169;
    LinearLayout ll_free;
    LinearLayout ll_916;
    LinearLayout ll_34;
    LinearLayout ll_11;
    LinearLayout ll_43;
    LinearLayout ll_169;
    CustomSeekBar customSeekBar;
    SeekBar seekBar_progress;
    ConstraintLayout cl_progress;
    TextView tv_seekbar_start;
    TextView tv_seekbar_end;
    SXMediaTrack mediaTrack;
    /**
     * Pixel size of the bitmap last handed to cropView. It stays zero if no bitmap was ever
     * loaded, and it is passed as-is to setCropData on submit.
     */
    int sourceWidth;
    int sourceHeight;

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_crop;
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initView() {
        cropView=mRootView.findViewById(R.id.cropView);
        iv_free=mRootView.findViewById(R.id.iv_free);
        iv_916=mRootView.findViewById(R.id.iv_916);
        iv_34=mRootView.findViewById(R.id.iv_34);
        iv_11=mRootView.findViewById(R.id.iv_11);
        iv_43=mRootView.findViewById(R.id.iv_43);
        iv_169=mRootView.findViewById(R.id.iv_169);
        tv_free=mRootView.findViewById(R.id.tv_free);
        tv_916=mRootView.findViewById(R.id.tv_916);
        tv_34=mRootView.findViewById(R.id.tv_34);
        tv_11=mRootView.findViewById(R.id.tv_11);
        tv_43=mRootView.findViewById(R.id.tv_43);
        tv_169=mRootView.findViewById(R.id.tv_169);
        ll_free=mRootView.findViewById(R.id.ll_free);
        ll_916=mRootView.findViewById(R.id.ll_916);
        ll_34=mRootView.findViewById(R.id.ll_34);
        ll_11=mRootView.findViewById(R.id.ll_11);
        ll_43=mRootView.findViewById(R.id.ll_43);
        ll_169=mRootView.findViewById(R.id.ll_169);
        customSeekBar = mRootView.findViewById(R.id.customSeekBar);
        seekBar_progress = mRootView.findViewById(R.id.seekBar_progress);
        cl_progress = mRootView.findViewById(R.id.cl_progress);
        tv_seekbar_start = mRootView.findViewById(R.id.tv_seekbar_start);
        tv_seekbar_end = mRootView.findViewById(R.id.tv_seekbar_end);
        matrix = new Matrix();
        // The track comes from the fragment arguments under the key "track".
        mediaTrack = (SXMediaTrack) getArguments().getSerializable("track");
        SXResource resource = mediaTrack.getResource();
        if (getArguments() != null && getArguments().getSerializable("track") != null) {
            mediaTrack = (SXMediaTrack) getArguments().getSerializable("track");
            // Static images are decoded once and the frame bar is hidden. For videos the bar is
            // shown and frames are fetched on demand.
            if (mediaTrack.isStaticImage()) {
                // decodeFile returns null when the path cannot be decoded, so the bitmap and its
                // size are only used when decoding succeeded.
                Bitmap bitmap = BitmapFactory.decodeFile(resource.getResourcePath());
                if (bitmap != null) {
                    cropView.setImageBitmap(bitmap);
                    sourceWidth = bitmap.getWidth();
                    sourceHeight = bitmap.getHeight();
                }
                cl_progress.setVisibility(View.GONE);
            } else {
                cl_progress.setVisibility(View.VISIBLE);
                // The first frame shown is the one at the track's display time.
                getFrameBitmap(mediaTrack.getDisplayTime());
                tv_seekbar_start.setText("0");
                // The end label shows the duration cut to an int, so 12.8 shows as "12".
                tv_seekbar_end.setText((int) resource.getDuration() + "");
            }
        }
        seekBar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!mediaTrack.isStaticImage()) {
                    // Progress is treated as a percentage of the resource duration. With a
                    // duration of 20 and progress 25, the frame at 5 is requested. Each change
                    // starts its own background decode.
                    getFrameBitmap(resource.getDuration() * progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The free ratio label is highlighted at start, which gives onClick a label to reset on
        // the first tap.
        currentSelectTv = tv_free;
        currentSelectTv.setTextColor(getResources().getColor(R.color.text_selected_red));
    }

    /**
     * Opens a new MediaMetadataRetriever for each call on the networkIO executor and asks for the
     * frame at the given time. The view is only touched through cropView.post, so the bitmap and
     * the size fields are updated on the main thread.
     */
    private void getFrameBitmap(double time) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(mediaTrack.getResource().getResourcePath());
                    // The time is in seconds and is scaled to microseconds, so 2.5 becomes
                    // 2,500,000. The single-argument getFrameAtTime returns a sync frame near that
                    // time, not necessarily the exact one.
                    Bitmap tempBitmap = retriever.getFrameAtTime((long) (time * 1000 * 1000));
                    // This runs off the main thread, so the view update is posted to the main
                    // thread here.
                    int width = tempBitmap.getWidth();
                    int height = tempBitmap.getHeight();
                    // The bitmap and its width and height are set in the same main-thread
                    // runnable, so a submit always sees sizes that match the bitmap on screen.
                    cropView.post(new Runnable() {
                        @Override
                        public void run() {
                            cropView.setImageBitmap(tempBitmap);
                            sourceWidth = width;
                            sourceHeight = height;
                        }
                    });
                    retriever.release();
                } catch (Throwable throwable) {
                    // Any failure, such as getFrameAtTime giving no frame, escapes run() on the
                    // executor thread and leaves the previous bitmap in place.
                    throw rethrow(throwable);
                }
            }

            // rethrows the original throwable, checked or not, without wrapping it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
                // The cast to T is erased, so the original throwable object is what gets thrown.
                // The RuntimeException return type only lets the caller write throw rethrow(...).
                throw (T) throwable;
            }
        });
    }

    @Override
    protected void initListener() {
        // All six ratio rows share onClick. The root view is also routed there, where its id falls
        // through to the default case and does nothing.
        ll_free.setOnClickListener(this);
        ll_916.setOnClickListener(this);
        ll_34.setOnClickListener(this);
        ll_11.setOnClickListener(this);
        ll_43.setOnClickListener(this);
        ll_169.setOnClickListener(this);
        mRootView.setOnClickListener(this);
        // Angle changes go from the slider straight to CropView without passing through this
        // fragment.
        customSeekBar.setAngleChangeListener(cropView);
        findViewById(R.id.iv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matrix.getValues fills nine floats in row-major order from the matrix CropView
                // reports.
                float[] matrixValue = new float[9];
                Matrix matrix = cropView.getMatrix();
                matrix.getValues(matrixValue);
                // If nothing was loaded, the crop is saved with a source size of zero.
                mediaTrack.setCropData(sourceWidth, sourceHeight, matrixValue);
                // The preview frame is refreshed after the crop is stored and before the panel is
                // hidden, so the new crop is what gets drawn.
                ActionManager.getInstance().getListener().updateCurrentFrame();
                TrackActionManager.getInstance().hideDetailFragment();
            }
        });
    }

    @Override
    public void onActionClick(ActionItem item) {

    }

    @Override
    public void onClick(View v) {
        // Each case applies its ratio to CropView, turns the previous label white and marks the
        // new one red. Tapping the already-selected row reapplies the same ratio and colour.
        switch (v.getId()) {
            case R.id.ll_free:
                cropView.setRatio(CropView.Ratio.RATIO_FREE);
                currentSelectTv.setTextColor(getResources().getColor(R.color.white));
                currentSelectTv = tv_free;
                currentSelectTv.setTextColor(getResources().getColor(R.color.text_selected_red));
                break;
            case R.id.ll_916:
                cropView.setRatio(CropView.Ratio.RATIO_916);
                currentSelectTv.setTextColor(getResources().getColor(R.color.white));
                currentSelectTv = tv_916;
                currentSelectTv.setTextColor(getResources().getColor(R.color.text_selected_red));
                break;
            case R.id.ll_34:
                cropView.setRatio(CropView.Ratio.RATIO_34);
                currentSelectTv.setTextColor(getResources().getColor(R.color.white));
                currentSelectTv = tv_34;
                currentSelectTv.setTextColor(getResources().getColor(R.color.text_selected_red));
                break;
            case R.id.ll_11:
                cropView.setRatio(CropView.Ratio.RATIO_11);
                currentSelectTv.setTextColor(getResources().getColor(R.color.white));
                currentSelectTv = tv_11;
                currentSelectTv.setTextColor(getResources().getColor(R.color.text_selected_red));
                break;
            case R.id.ll_43:
                cropView.setRatio(CropView.Ratio.RATIO_43);
                currentSelectTv.setTextColor(getResources().getColor(R.color.white));
                currentSelectTv = tv_43;
                currentSelectTv.setTextColor(getResources().getColor(R.color.text_selected_red));
                break;
            case R.id.ll_169:
                cropView.setRatio(CropView.Ratio.RATIO_169);
                currentSelectTv.setTextColor(getResources().getColor(R.color.white));
                currentSelectTv = tv_169;
                currentSelectTv.setTextColor(getResources().getColor(R.color.text_selected_red));
                break;
            default:
                break;
        }
    }
}
