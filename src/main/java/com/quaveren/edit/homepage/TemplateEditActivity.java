/*
 * Loads a template folder into a TemplateModel, lists its replaceable assets as 80 dp thumbnails
 * and plays a preview above them. Tapping a thumbnail records it in mCurrentAsset and starts the
 * edit for its kind: a media asset goes through the picker and onActivityResult, a picture also
 * through a crop fragment in detail_container that hands back setImageAsset, and a text asset
 * through a dialog. Each finished edit ends in onAssetChanged, which refreshes the thumbnails and
 * rebuilds a preview template from the model. Export builds a render template the same way and
 * writes an MP4.
 */
package com.quaveren.edit.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.Constants;
import com.quaveren.edit.R;
import com.quaveren.edit.cover.ClipCoverFragment;
import com.quaveren.edit.helper.MediaHelper;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.edit.utils.Utils;
import com.quaveren.sxve.ui.AssetDelegate;
import com.quaveren.sxve.ui.model.AssetModel;
import com.quaveren.sxve.ui.model.MediaUiModel;
import com.quaveren.sxve.ui.model.TemplateModel;
import com.quaveren.sxve.ui.model.TextUiModel2;
import com.quaveren.sxvideoengine.SXPlayerSurfaceView;
import com.quaveren.sxvideoengine.SXRenderListener;
import com.quaveren.sxvideoengine.SXTemplate;
import com.quaveren.sxvideoengine.SXTemplateRender;
import com.zhihu.matisse.Matisse;

import java.io.File;

/**
 * Edits a downloaded template: the replaceable assets are listed under the preview; a media asset
 * takes a picked video, or a picked picture cropped in ClipCoverFragment, a text asset new text.
 * Every change rebuilds the template for the preview; export renders it with SXTemplateRender.
 */
public class TemplateEditActivity extends AppCompatActivity implements AssetDelegate {
    /**
     * Intent extra keys shared by start and onCreate.
     */
    private static final String KEY_FOLDER = "folder";
    private static final String KEY_TEXT_COUNT = "textCount";
    /**
     * Request code that ties the picker result in onActivityResult to the pick started in
     * editAsset.
     */
    private static final int REQUEST_MEDIA = 1001;

    private String mFolder;
    private TemplateModel mTemplateModel;
    private SXPlayerSurfaceView mPlayerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private View mDetailContainer;
    /**
     * Asset whose edit is in progress; editAsset sets it, and it is read when the picker or the
     * crop returns.
     */
    private AssetModel mCurrentAsset;

    /**
     * textCount is the preview's count of text assets, passed along with the folder; the editor
     * lists the assets from the template itself.
     */
    public static void start(Context context, String folder, int textCount) {
        Intent intent = new Intent(context, TemplateEditActivity.class);
        intent.putExtra(KEY_FOLDER, folder);
        intent.putExtra(KEY_TEXT_COUNT, textCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_edit);
        mFolder = getIntent().getStringExtra(KEY_FOLDER);
        try {
            // The model lists the assets from the folder and takes this activity as its
            // AssetDelegate, which supplies the default font file.
            mTemplateModel = new TemplateModel(mFolder, this);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "模板加载失败");
            // Returning here leaves mPlayerView null, which is why onDestroy checks it.
            finish();
            return;
        }
        mPlayerView = findViewById(R.id.player_surface_view);
        mDetailContainer = findViewById(R.id.detail_container);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.export).setOnClickListener(v -> render());

        RecyclerView recyclerView = findViewById(R.id.asset_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // Thumbnails are 80 dp squares; the margins are raw pixels, since setMargins takes
                // pixels.
                int size = ScreenUtil.INSTANCE.dp2px(80);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
                params.setMargins(8, 8, 8, 8);
                imageView.setLayoutParams(params);
                imageView.setBackgroundColor(0xFF333333);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Positions index the model's asset list directly, so the list must not change
                // without notifying the adapter.
                AssetModel asset = mTemplateModel.assets.get(position);
                ((ImageView) holder.itemView).setImageBitmap(asset.ui.getPicture());
                // The listener is set again on every bind, so a recycled view opens the asset now
                // bound to it.
                holder.itemView.setOnClickListener(v -> editAsset(asset));
            }

            @Override
            public int getItemCount() {
                return mTemplateModel.assets.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        play();
    }

    /**
     * Text assets are drawn with the app's default font.
     */
    @Override
    public String getDefaultFontFile() {
        return Constants.defaultFontPath;
    }

    private void editAsset(AssetModel asset) {
        mCurrentAsset = asset;
        // Only media and text assets can be edited; a tap on any other UI model does nothing.
        if (asset.ui instanceof MediaUiModel) {
            MediaHelper.chooseOneVideoOrPicture(this, REQUEST_MEDIA);
        } else if (asset.ui instanceof TextUiModel2) {
            TextUiModel2 text = (TextUiModel2) asset.ui;
            EditText editText = new EditText(this);
            editText.setText(text.getText());
            new AlertDialog.Builder(this)
                    .setTitle("修改文字")
                    .setView(editText)
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Only the positive button stores the text and refreshes; cancelling
                        // leaves the asset as it was.
                        text.setText(editText.getText().toString());
                        onAssetChanged();
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests and a cancelled pick, leaving the asset unchanged.
        if (requestCode != REQUEST_MEDIA || resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only the first picked path is used.
        String path = Matisse.obtainPathResult(data).get(0);
        // Video and picture are told apart by file suffix, through Utils.ifVideo.
        if (Utils.ifVideo(path)) {
            ((MediaUiModel) mCurrentAsset.ui).setVideoPath(path, false, 0);
            onAssetChanged();
        } else {
            // A picture is cropped to the asset's shape first; the crop calls setImageAsset.
            Fragment fragment = ClipCoverFragment.getInstance(path, (float) mCurrentAsset.size.width / mCurrentAsset.size.height);
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_container, fragment).commit();
            mDetailContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called with the cropped picture's path; it replaces the current asset's picture and
     * refreshes like any other edit.
     */
    public void setImageAsset(String path) {
        ((MediaUiModel) mCurrentAsset.ui).setImageAsset(path);
        onAssetChanged();
    }

    /**
     * Removes whatever fragment occupies the detail container, if there is one, and always hides
     * the container.
     */
    public void hideDetailFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.detail_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        mDetailContainer.setVisibility(View.GONE);
    }

    private void onAssetChanged() {
        // Thumbnails are redrawn first, since each reads its asset's current picture; play then
        // rebuilds the template from the changed model.
        mAdapter.notifyDataSetChanged();
        play();
    }

    /**
     * The media assets get their files in order; a text asset gets its drawn picture as its file.
     */
    private SXTemplate buildTemplate(SXTemplate.TemplateUsage usage) {
        SXTemplate template = new SXTemplate(mFolder, usage);
        // Media files come from the model's list; the loop below adds a picture file for each text
        // asset.
        template.setReplaceableFilePaths(mTemplateModel.getReplaceableFilePaths());
        for (AssetModel asset : mTemplateModel.assets) {
            if (asset.ui instanceof TextUiModel2) {
                String name = new File(asset.assetPath).getName();
                // Each text picture is kept in the app's templateText folder under the asset's
                // file name plus .png and is overwritten on every build; the suffix makes
                // saveBitmap write PNG.
                String picture = new File(getExternalFilesDir("templateText"), name + ".png").getPath();
                Utils.saveBitmap(asset.ui.getPicture(), picture);
                template.setFileForAsset(name, picture);
            }
        }
        // commit comes after every file is assigned; the template is handed on only once
        // committed.
        template.commit();
        return template;
    }

    private void play() {
        // The new template replaces the one shown and playback starts again; this runs from
        // onCreate and after each edit.
        mPlayerView.setTemplate(buildTemplate(SXTemplate.TemplateUsage.kForPreview)).start();
    }

    private void render() {
        // The output is named after the current time in milliseconds, so each export writes a new
        // file in the app's template folder.
        String output = new File(getExternalFilesDir("template"), System.currentTimeMillis() + ".mp4").getPath();
        SXTemplateRender render = new SXTemplateRender(buildTemplate(SXTemplate.TemplateUsage.kForRender), null, output);
        render.setRenderListener(new SXRenderListener() {
            @Override
            public void onStart() {
                ToastUtil.showToast(TemplateEditActivity.this, "开始导出");
            }

            @Override
            public void onUpdate(int progress) {
            }

            @Override
            public void onFinish(boolean success, String msg) {
                // Shows the output path on success and the render's message on failure.
                ToastUtil.showToast(TemplateEditActivity.this, success ? "导出成功：" + output : "导出失败：" + msg);
            }

            @Override
            public void onCancel() {
            }
        });
        render.start();
    }

    @Override
    protected void onDestroy() {
        // mPlayerView is null when loading failed in onCreate; otherwise the player is stopped
        // before the activity goes away.
        if (mPlayerView != null && mPlayerView.getPlayer() != null) {
            mPlayerView.getPlayer().stop();
        }
        super.onDestroy();
    }
}
