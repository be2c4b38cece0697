/*
 * Plays a template's demo video and makes sure the template's files are on disk before the user
 * can edit it. The template data comes from the intent, and its files live in a folder named after
 * its zip under the app's external "resource/StandardTemplate" directory. initTemplate either
 * reads that folder through config() or downloads and unzips it on the network executor, with
 * progress posted to the UI thread. config() counts the template's image and text assets and fills
 * the labels. The start button opens TemplateEditActivity at once when the folder exists;
 * otherwise ifClickStart lets the download's success callback open it later.
 */
package com.quaveren.edit.standardtemplate;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.quaveren.edit.R;
import com.quaveren.edit.homepage.TemplateEditActivity;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.widget.CircleProgressView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplatePreviewActivity extends AppCompatActivity {
    private static final String KEY_FOLDER = "KEY_FOLDER";
    private static final String DEMO_VIDEO = "DEMO_VIDEO";

    String downloadPath;//下载的文件夹
    String mTemplateFolder;//模板所在的文件夹
    CircleProgressView progressView;
    FrameLayout progressViewContainer;
    private OkHttpPool.ListData data;
    /**
     * Number of text assets counted by config(); it is passed to TemplateEditActivity as the text
     * count.
     */
    int text = 0;
    /**
     * Set when start is tapped before the template folder exists; the download callbacks read and
     * clear it on the UI thread.
     */
    boolean ifClickStart = false;
    /**
     * Set by the download failure callback so that the next start tap starts the download again.
     */
    boolean downloadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_preview);

        // The demo video, name and download url all come from this object, so it must be present
        // in the intent.
        data = (OkHttpPool.ListData) getIntent().getSerializableExtra(DEMO_VIDEO);
        downloadPath = getExternalFilesDir("resource").getAbsolutePath() +
                "/StandardTemplate";


        // Must run before the player is attached, because playerView is assigned here.
        initView();
        initListener();
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);
        playerView.setShowRewindButton(false);
        playerView.setShowFastForwardButton(false);
        playerView.setControllerAutoShow(false);
        // Rewind and fast-forward steps of 5000 ms each.
        playerView.setControlDispatcher(new DefaultControlDispatcher(5000, 5000));
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(data.demo_video));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    // Turns the duration from milliseconds into whole seconds and swaps it in for
                    // the "00:00" placeholder, for example 95000 ms gives 95 and then "01:35".
                    tvDuration.setText(tvDuration.getText().toString().replace("00:00", getTimestamp(player.getDuration() / 1000)));
                }
            }
        });

        tvName.setText(data.name);

        initTemplate();
    }

    private void initTemplate() {
        // Whether this folder exists is the only test for whether the template is ready.
        File file = new File(downloadPath, OkHttpPool.getZipName(data.url));
        mTemplateFolder = file.getPath();
        if (file.exists()) {
            config();
        } else {
            // onSuccess, the unzip and config() all run on this background thread; only the view
            // updates are posted to the UI thread.
            AppExecutors.getInstance().networkIO().execute(() -> {
                OkHttpPool.download(data.url, downloadPath, new OkHttpPool.DownloadListener() {
                    @Override
                    public void onSuccess(File zipFile) {
                        // A failed unzip goes through onFail, so the UI is reset exactly as it is
                        // for a failed download.
                        if (!OkHttpPool.unZipFile(zipFile, downloadPath, true)) {
                            onFail(new IOException("unzip failed"));
                            return;
                        }
                        config();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressViewContainer.setVisibility(View.GONE);
                                // Opens the editor only if the user tapped start while the
                                // download was running.
                                if (ifClickStart) {
                                    TemplateEditActivity.start(TemplatePreviewActivity.this, mTemplateFolder, text);
                                    ifClickStart = false;
                                }
                            }
                        });

                    }

                    @Override
                    public void onProgress(int progress) {
                        runOnUiThread(() -> {
                            progressView.setProgress(progress);
                            progressView.setText(progress + "");
                        });

                    }

                    @Override
                    public void onFail(Exception e) {
                        runOnUiThread(() -> {
                            progressViewContainer.setVisibility(View.GONE);
                            if (ifClickStart) {
                                Toast.makeText(TemplatePreviewActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                            ifClickStart = false;
                            downloadFailed = true;
                        });
                    }
                });
            });
        }
    }

    /**
     * Keeps only assets that have both "ui" and "type". Type 1 counts as an image and types 3 and
     * 6 count as text. For example, types [1, 1, 3, 6] give 2 images and 2 texts, so "X" becomes
     * 4. Any parse error is printed and the labels stay as they were.
     */
    final void config() {
        try {
            String config = readConfig(mTemplateFolder + "/config.json");
            JSONObject object = new JSONObject(config);
            JSONArray assets = object.getJSONArray("assets");
            int image = 0;
            for (int i = 0; i < assets.length(); i++) {
                JSONObject asset = assets.getJSONObject(i);

                if (!asset.has("ui") || !asset.has("type")) continue;

                int type = asset.getInt("type");
                if (type == 1) {
                    image++;
                } else if (type == 6 || type == 3) {
                    // text is a field and is not reset here, so each call adds to the current
                    // count.
                    text++;
                }
            }
            // Effectively final copy so the lambda can capture it.
            int finalImage = image;

            runOnUiThread(() -> {
                tvNumber.setText(String.format("导入%d个图片或视频素材，%d个文字素材即可制作", finalImage, text));
                tvDuration.setText(tvDuration.getText().toString().replace("X", "" + (finalImage + text)));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SimpleExoPlayer player;
    private StyledPlayerView playerView;
    private TextView tvName;
    private TextView tvDuration;
    private TextView tvNumber;

    @Override
    protected void onStop() {
        // Pausing stops playback while the screen is hidden; the player is released only in
        // onDestroy.
        player.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        player.release();
        player = null;
        super.onDestroy();
    }

    private void initView() {
        playerView = findViewById(R.id.player_view);
        tvName = findViewById(R.id.tv_template_name);
        tvDuration = findViewById(R.id.tv_template_duration);
        tvNumber = findViewById(R.id.tv_template_number);
        progressView = findViewById(R.id.progress);
        progressViewContainer = findViewById(R.id.progress_container);
    }

    private void initListener() {
        findViewById(R.id.back).setOnClickListener((v) -> finish());
        findViewById(R.id.start).setOnClickListener(v -> {
            // If the folder is missing, the progress overlay stays up until a download callback
            // hides it.
            if (new File(mTemplateFolder).exists()) {
                TemplateEditActivity.start(this, mTemplateFolder, text);
            } else {
                ifClickStart = true;
                progressViewContainer.setVisibility(View.VISIBLE);
                // A download still in progress needs only the flag; a new download is started only
                // after a failure.
                if (downloadFailed) {
                    downloadFailed = false;
                    initTemplate();
                }
            }
        });
    }

    /**
     * Splits whole seconds into zero-padded minutes and seconds, for example 125 gives "02:05".
     * Minutes are not capped at 59.
     */
    public String getTimestamp(long second) {
        int min = (int) second / 60;
        int tempSecond = (int) (second % 60);
        return String.format("%02d:%02d", min, tempSecond);
    }

    /**
     * Joins the file's lines with no separators. If reading fails, it returns whatever text was
     * read before the error.
     */
    private String readConfig(String path) {
        StringBuilder result = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);

            String s = "";

            while ((s = bufferedReader.readLine()) != null) {
                result.append(s);
            }
            isr.close();
        } catch (Exception e) {

        }
        return result.toString();
    }
}
