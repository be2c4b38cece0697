/*
 * Crops a chosen picture to a fixed aspect ratio with the uCrop views and returns the result to
 * whichever activity hosts the fragment. The arguments give the image path and the ratio. A
 * successful crop writes a JPEG, deletes the other files in the temp folder, and either gives the
 * file to ChooseCoverFragment and closes, in EditActivity, or sets it as the template asset and
 * closes, in TemplateEditActivity. In EditActivity the user can also pick another picture, which
 * reloads the crop view.
 */
package com.quaveren.edit.cover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.helper.MediaHelper;
import com.quaveren.edit.homepage.TemplateEditActivity;
import com.quaveren.edit.widget.TitleBar;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.List;

public class ClipCoverFragment extends BaseFragment {
    /**
     * Bundle keys shared by getInstance and initArguments.
     */
    private static final String IMAGE_PATH ="PATH" ;
    private static final String RATIO ="ratio" ;
    private UCropView cropView;
    private GestureCropImageView mGestureCropImageView;
    private OverlayView mOverlayView;
    private String mPath;
    private TitleBar titleBar;
    /**
     * Target width-to-height ratio for the crop frame; ChooseCoverFragment passes the video's
     * ratio.
     */
    private float ratio;

    @Override
    protected int initRootView() {
        return R.layout.fragment_clip_cover;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        mPath = arguments.getString(IMAGE_PATH);
        ratio=arguments.getFloat(RATIO);
    }

    public static ClipCoverFragment getInstance(String path, float ratio){
        ClipCoverFragment fragment = new ClipCoverFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_PATH, path);
        args.putFloat(RATIO, ratio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initView() {

        titleBar = mRootView.findViewById(R.id.title_bar);
        titleBar.setTitle("拖动选择图片显示区域");
        titleBar.setBackButtonIcon(R.drawable.icon_guanbi);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing depends on the host activity, since each has its own way to hide this
                // screen.
                if(getActivity() instanceof EditActivity){
                    ((EditActivity)getActivity()).hideClipCoverFragment();
                }else{
                    ((TemplateEditActivity)getActivity()).hideDetailFragment();
                }
            }
        });

        cropView = mRootView.findViewById(R.id.UCropView);
        mGestureCropImageView = cropView.getCropImageView();
        mOverlayView = cropView.getOverlayView();
        // The crop frame is fixed to the ratio before the image is loaded.
        mGestureCropImageView.setTargetAspectRatio(ratio);

        mRootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSaveImage();
            }
        });

        try {
            // The first Uri is the input picture and the second is where the crop is written, a
            // time-named file in ClipCover/temp; a failure is only printed, and the view stays
            // empty.
            mGestureCropImageView.setImageUri(Uri.fromFile(new File(mPath)),Uri.fromFile(new File(mActivity.getExternalFilesDir("ClipCover/temp"), System.currentTimeMillis()+ ".jpg")));
        }catch (Exception e){
            e.printStackTrace();
        }
        // The replace option is hidden for template editing.
        if(getActivity() instanceof TemplateEditActivity){
            mRootView.findViewById(R.id.tv_replace).setVisibility(View.GONE);
        }

    }

    public void cropAndSaveImage(){
        // The crop is saved as JPEG at quality 90.
        mGestureCropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90,true, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                // keep only the freshly cropped file in the temp folder
                for(File f : mActivity.getExternalFilesDir("ClipCover/temp").listFiles()){
                    // Files are matched by comparing absolute paths with the result Uri's path.
                    if(!f.getAbsolutePath().equals(resultUri.getPath())) {
                        f.delete();
                    }
                }

                if(getActivity() instanceof EditActivity){
                    // Relies on ChooseCoverFragment having been added under the tag "ChooseCover".
                    ChooseCoverFragment f = (ChooseCoverFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ChooseCover");
                    f.setImagePath(resultUri);
                    ((EditActivity)getActivity()).hideClipCoverFragment();
                }else{
                    ((TemplateEditActivity)getActivity()).setImageAsset(resultUri.getPath());
                    ((TemplateEditActivity)getActivity()).hideDetailFragment();
                }

            }

            @Override
            public void onCropFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.choose_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only EditActivity opens the gallery; in TemplateEditActivity the option just
                // closes this screen.
                if(getActivity() instanceof EditActivity){
                    MediaHelper.chooseOnePicture(getActivity(),EditActivity.CODE_CHOOSE_COVER_2);
                }else{
                    ((TemplateEditActivity)getActivity()).hideDetailFragment();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick replaces mPath with the new picture's path.
        if(requestCode == EditActivity.CODE_CHOOSE_COVER_2 && resultCode == Activity.RESULT_OK){
            List<String> list = Matisse.obtainPathResult(data);
            mPath= list.get(0);
        }

        try {
            // Reloads the crop view from mPath, writing this output under ClipCover rather than
            // ClipCover/temp.
            mGestureCropImageView.setImageUri(Uri.fromFile(new File(mPath)),Uri.fromFile(new File(mActivity.getExternalFilesDir("ClipCover"), System.currentTimeMillis()+ ".jpg")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
