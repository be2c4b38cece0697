/*
 * Builds the text-style panel for the currently selected text track and applies each pick to that
 * shared track. The lists hold font names, style presets, four tabs, color swatches and
 * alignments. Adapter clicks come back through onActionClick, which dispatches on the item's
 * actionType. Every edit mutates the track and then asks ActionManager's listener to redraw the
 * current frame. colorCategory, set by the chosen tab, decides whether swatches and the main seek
 * bar drive fill color and opacity or stroke color and width. Font download URLs are fetched on a
 * network thread into textUrlMap, and a font name with no entry there falls back to a system font
 * file.
 */
package com.quaveren.edit.text;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.Constants;
import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.AlignmentAdapter;
import com.quaveren.edit.adapter.BackgroundAdapter;
import com.quaveren.edit.adapter.TextStyleAdapter;
import com.quaveren.edit.adapter.TitleAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.sxedit.SXTextTrack;
import com.quaveren.sxedit.types.SXTextAlignmentType;
import com.quaveren.sxedit.types.SXTextDirectionType;
import com.quaveren.sxvideoengine.SXTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * 文字效果
 */
public class TextStyleFragment extends BaseFragment<OnActionClickListener> implements OnActionClickListener , AlignmentAdapter.AlignmentClickListener {
    private ConstraintLayout cl_bottom;
    /**
     * In showItem1 these are filled with font names, style presets, tab titles and color swatches,
     * in that order.
     */
    private RecyclerView rv_1, rv_2, rv_3, rv_4;
    private ArrayList<ActionItem> itemArrayList;

    private TextView mSeekBarName;
    private SeekBar mSeekBar;

    private static final int COLOR_TEXT = 0; // 颜色
    private static final int COLOR_STOKE = 1; // 描边
    /**
     * Switched only by the "文本" and "描边" tabs; applyColor and the main seek bar read it to choose
     * between the fill and stroke setters.
     */
    private int colorCategory = COLOR_TEXT;
    /**
     * Upper bound for the stroke seek bar, reset in initView to a third of the track's font size.
     */
    private static float max_stroke_width = 20;
    private SXTextTrack track;

    /**
     * Filled by the background request in showItem1 and read by applyFont; a name that is missing
     * here means the system font is used.
     */
    private HashMap<String, String> textUrlMap = new HashMap<>(); //字体名称 -> 下载地址
    private String downloadPath; // 下载路径

    private View fl_color;//颜色ui
    private SeekBar seek_spacing; //字间距
    private ArrayList<String> strList; // 文字、描边、对齐、间距名称
    private RecyclerView list_alignment;
    private View alignmentGroup;

    @Override
    protected void initView() {
        // Fonts are stored under the app's external files directory, in "resource/font".
        downloadPath = getActivity().getExternalFilesDir("resource").getAbsolutePath() + "/font";
        rv_1 = mRootView.findViewById(R.id.rv_1);
        rv_2 = mRootView.findViewById(R.id.rv_2);
        rv_3 = mRootView.findViewById(R.id.rv_3);
        rv_4 = mRootView.findViewById(R.id.rv_4);
        mSeekBarName = mRootView.findViewById(R.id.tv_bottom_right);
        mSeekBar = mRootView.findViewById(R.id.seekBar);
        // The cast requires the current selection to be a text track; any other track type throws
        // here.
        track = (SXTextTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        // Example: a font size of 60 gives a maximum stroke width of 20.
        max_stroke_width = track.getFontSize() / 3f;
        fl_color = findViewById(R.id.fl_color);
        seek_spacing = findViewById(R.id.seekBar_spacing);
        list_alignment = findViewById(R.id.list_text_alignment);
        alignmentGroup = findViewById(R.id.group_alignment);
        int tracking = track.getTracking();
        // The spacing bar starts at the track's current tracking, so the first drag continues from
        // the real value.
        seek_spacing.setProgress(tracking);
        showItem1();

    }

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_text_style;
    }

    @Override
    protected void initListener() {
        // initListener relies on the seek bars found in initView, so initView has to run first.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Tab switches call setProgress to show the stored value, and this early return
                // stops that from being written back to the track.
                if (!fromUser) {
                    return;
                }
                if (colorCategory == COLOR_TEXT) {
                    // Progress 0–100 maps to opacity 0–1, so progress 75 sets opacity 0.75.
                    float percent = (float) progress / 100;
                    track.setOpacity(percent);
                } else {
                    float percent = (float) progress / 100;
                    // Example: with a maximum of 20, progress 50 sets a stroke width of 10.
                    track.setStrokeWidth(percent * max_stroke_width);
                }
                updateSurface();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // 字间距
        seek_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

                if (fromUser) {
                    // Progress is passed to the track as the tracking value without scaling.
                    // EditActivity is then told that the text changed.
                    track.setTracking(progress);
                    updateSurface();
                    ((EditActivity) mActivity).onTextChanged();

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {

            }
        });
    }

    /**
     * 更新画面
     */
    private void updateSurface() {
        ActionManager.getInstance().getListener().updateCurrentFrame();

    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        // actionType picks the handler. Swatches use "color list", presets use "text style", and
        // tab titles arrive as "text". Any other type is ignored.
        switch (actionItem.actionType) {
            case "font": //字体
                applyFont(actionItem.actionName);
                break;
            case "color list":
                applyColor(actionItem.iconResId);
                break;
            case "text style":
                applyTextStyle(actionItem);
                break;
            case "text":
                // Each tab shows only its own controls: color swatches with the main bar, the
                // spacing bar, or the alignment list.
                switch (actionItem.actionName) {
                    case "文本":
                        fl_color.setVisibility(View.VISIBLE);
                        seek_spacing.setVisibility(View.GONE);
                        alignmentGroup.setVisibility(View.GONE);
                        colorCategory = COLOR_TEXT;
                        mSeekBarName.setText("透明度");
                        float opacity = track.getOpacity();
                        // Opacity is scaled back to 0–100 and truncated, so 0.404 shows as 40.
                        mSeekBar.setProgress((int) (opacity * 100));
                        break;
                    case "描边":
                        fl_color.setVisibility(View.VISIBLE);
                        colorCategory = COLOR_STOKE;
                        mSeekBarName.setText("描边粗细度");
                        float strokeWidth = track.getStrokeWidth();
                        // This is the inverse of the listener's mapping: width 5 with a maximum of
                        // 20 shows as 25.
                        mSeekBar.setProgress((int) (strokeWidth / max_stroke_width * 100));
                        fl_color.setVisibility(View.VISIBLE);
                        seek_spacing.setVisibility(View.GONE);
                        alignmentGroup.setVisibility(View.GONE);
                        break;
                    case "字间距":
                        fl_color.setVisibility(View.GONE);
                        seek_spacing.setVisibility(View.VISIBLE);
                        alignmentGroup.setVisibility(View.GONE);
                        break;
                    case"对齐":
                        fl_color.setVisibility(View.GONE);
                        seek_spacing.setVisibility(View.GONE);
                        alignmentGroup.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }

    private void applyFont(String fontName) {
        // The map has no entry if the list request has not yet filled it, if it failed, or if the
        // server did not list the name; a null or empty URL selects the system font.
        String url = textUrlMap.get(fontName);
        if (TextUtils.isEmpty(url)) {
            track.setFontFile("/system/fonts/NotoSansCJK-Regular.ttc");
            updateSurface();
        } else {
            // outputFile is the directory that the archive unzips into, named by
            // OkHttpPool.getZipName from the URL. Its existence means the font is already local,
            // so it is downloaded only once.
            File outputFile = new File(downloadPath, OkHttpPool.getZipName(url));
            if (!outputFile.exists()) {
                OkHttpPool.download(url, downloadPath, new OkHttpPool.DownloadListener() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The archive is unpacked where it was downloaded, and only the track
                        // update is posted to the UI thread.
                        OkHttpPool.unZipFile(file, downloadPath, true);
                        mActivity.runOnUiThread(() -> {
                            track.setFontFile(outputFile.getAbsolutePath() + "/" + fontName + ".ttf");
                            updateSurface();
                        });
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });
            } else {
                // The font file is expected at <downloadPath>/<zip name>/<fontName>.ttf.
                track.setFontFile(outputFile.getAbsolutePath() + "/" + fontName + ".ttf");
                updateSurface();
            }
        }
    }

    private void applyColor(int iconResId) {
        // For swatch items, iconResId holds a color resource, which is resolved to an ARGB int
        // here.
        int colorInt = getResources().getColor(iconResId);
        if (colorCategory == COLOR_TEXT) {
            track.setFillColor(colorInt);
        } else {
            track.setStrokeColor(colorInt);
        }
        updateSurface();
    }

    private void applyTextStyle(ActionItem actionItem) {
        // The first preset has an empty srcPath, so picking it calls resetTextStyle instead of
        // loading a style.
        if (!TextUtils.isEmpty(actionItem.srcPath)) {
            track.setTextStyle(actionItem.srcPath);
        } else {
            track.resetTextStyle();
        }
        updateSurface();
    }

    private void showItem1() {
        itemArrayList = new ArrayList<>();
        itemArrayList.add(new ActionItem("系统", R.drawable.ziti_xt_nor));
        itemArrayList.add(new ActionItem("锐字真言体", R.drawable.ziti_rzzy_nor));
        itemArrayList.add(new ActionItem("庆科黄油体", R.drawable.ziti_qkhy_nor));
        itemArrayList.add(new ActionItem("快乐体", R.drawable.ziti_klt_nor));
        itemArrayList.add(new ActionItem("优设标题黑", R.drawable.ziti_ysbt_nor));

        // The font URL list is fetched off the UI thread. The lists below are bound right away and
        // do not wait for it.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String source_typeface_list = "/source/typeface/list";
                try {
                    // The map is cleared before the request, so a failed request leaves it empty
                    // and every font falls back to the system font.
                    textUrlMap.clear();
                    String url = "http://api.fontsource.example" + source_typeface_list;
                    String coreVersion = SXTemplate.getVECurrentVersion();
                    // A ".beta" suffix is removed from the engine version before it is sent as
                    // core_version.
                    if (coreVersion.contains(".beta")) {
                        coreVersion = coreVersion.replace(".beta", "");
                    }
                    String parmStr = "{\"page_size\":10000, \"core_version\":\"" + coreVersion + "\", \"app_version\":\"1.0.0\"}";
                    String res = OkHttpPool.request(url, parmStr);
                    OkHttpPool.CategoryModel categoryModel = OkHttpPool.GSON_INSTANCE.fromJson(res, OkHttpPool.CategoryModel.class);
                    OkHttpPool.ListData[] data = categoryModel.data.list;
                    // If the server returns the same font name twice, the later URL overwrites the
                    // earlier one.
                    for (int i = 0; i < data.length; i++) {
                        textUrlMap.put(data[i].name, data[i].url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TextStyleAdapter adapter = new TextStyleAdapter(mActivity, "text_style_name");
        adapter.updateData(itemArrayList);
        adapter.setActionClickListener(this);
        rv_1.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rv_1.setLayoutManager(linearLayoutManager);

        ArrayList<ActionItem> styleItemList = new ArrayList<>();
        // The empty entry comes first and works as the "no style" choice.
        styleItemList.add(new ActionItem("", "", "text style"));
        // The loop adds five presets, ts1 to ts5, each with a thumbnail from the assets and a
        // style path under Constants.resourcePath.
        for (int i = 1; i <= 5; i++) {
            String assetSrc = "file:///android_asset/assets/文字样式/ts" + i + ".png";
            String path = Constants.resourcePath + "/文字样式/ts" + i;
            styleItemList.add(new ActionItem(assetSrc, path, "text style"));
        }

        adapter = new TextStyleAdapter(mActivity, "text_style");
        adapter.updateData(styleItemList);
        adapter.setActionClickListener(this);
        rv_2.setAdapter(adapter);
        linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rv_2.setLayoutManager(linearLayoutManager);

        // These titles must match the case labels inside onActionClick's "text" branch, or the tab
        // does nothing.
        strList = new ArrayList<>();
        strList.add("文本");
        strList.add("描边");
        strList.add("字间距");
        strList.add("对齐");
        TitleAdapter adapterStr = new TitleAdapter(mActivity);
        adapterStr.updateData(strList);
        adapterStr.setActionClickListener(this);
        rv_3.setAdapter(adapterStr);
        linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rv_3.setLayoutManager(linearLayoutManager);

        ArrayList<ActionItem> bgItemArrayList = new ArrayList<>();
        // applyColor reads only the color resource; the "color0" and "color1" names play no part
        // in it.
        bgItemArrayList.add(new ActionItem("color0", R.color.bg_color_alpha, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_1, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_2, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_3, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_4, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_5, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_6, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_7, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_8, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_9, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_10, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_11, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_12, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_13, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_14, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_15, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_16, "color list"));
        bgItemArrayList.add(new ActionItem("color1", R.color.bg_color_17, "color list"));

        BackgroundAdapter bgAdapter = new BackgroundAdapter(mActivity, "color");
        bgAdapter.updateData(bgItemArrayList);
        bgAdapter.setActionClickListener(this);
        rv_4.setAdapter(bgAdapter);
        linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rv_4.setLayoutManager(linearLayoutManager);

        ArrayList<AlignmentAdapter.AlignmentData> list = new ArrayList<>();
        // These names must match the cases in onAlignmentClick; any other name falls to the
        // default and changes nothing.
        list.add(new AlignmentAdapter.AlignmentData("左对齐", R.drawable.icon_zuoduiqi));
        list.add(new AlignmentAdapter.AlignmentData("左右居中", R.drawable.icon_zhongduiqi));
        list.add(new AlignmentAdapter.AlignmentData("右对齐", R.drawable.icon_youduiqi));
        list.add(new AlignmentAdapter.AlignmentData("上对齐", R.drawable.icon_shushangduiqi));
        list.add(new AlignmentAdapter.AlignmentData("上下居中", R.drawable.icon_shuzhongduiqi));
        list.add(new AlignmentAdapter.AlignmentData("下对齐", R.drawable.icon_shuxiaduiqi));
        list_alignment.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        AlignmentAdapter adapter2 = new AlignmentAdapter();
        list_alignment.setAdapter(adapter2);
        adapter2.setData(list);
        adapter2.setListener(this);
    }

    /**
     * 对齐方式：横向对齐左对齐、右对齐、左右居中，纵向对齐上对齐、下对齐、上下居中
     */
    @Override
    public void onAlignmentClick(AlignmentAdapter.AlignmentData item) {
      // The horizontal labels set HORIZONTAL direction. The vertical labels set VERTICAL and use
      // LEFT, CENTER and RIGHT for top, middle and bottom.
      switch (item.name){
          case "左对齐":
              track.setDirection(SXTextDirectionType.HORIZONTAL);
              track.setAlignment(SXTextAlignmentType.LEFT);
              break;
          case "左右居中":
              track.setDirection(SXTextDirectionType.HORIZONTAL);
              track.setAlignment(SXTextAlignmentType.CENTER);
              break;
          case "右对齐":
              track.setDirection(SXTextDirectionType.HORIZONTAL);
              track.setAlignment(SXTextAlignmentType.RIGHT);
              break;
          case "上对齐":
              track.setDirection(SXTextDirectionType.VERTICAL);
              track.setAlignment(SXTextAlignmentType.LEFT);
              break;
          case "上下居中":
              track.setDirection(SXTextDirectionType.VERTICAL);
              track.setAlignment(SXTextAlignmentType.CENTER);
              break;
          case "下对齐":
              track.setDirection(SXTextDirectionType.VERTICAL);
              track.setAlignment(SXTextAlignmentType.RIGHT);
              break;
          default:

              break;
      }
        // The frame is redrawn even when the name matched no case.
        ActionManager.getInstance().getListener().updateCurrentFrame(()->((EditActivity) mActivity).onTextChanged());//对齐方式在渲染后回调
    }
}
