/*
 * Builds the home create screen, where three tiles open the camera, the editor or the template
 * page. Meanwhile a background task fetches the template categories and then each category's items
 * from the server. The worker fills categoryString, categoryArrayList, itemArrayList and
 * itemString, then posts codes to handler, which builds the sections or shows error toasts on its
 * own thread. The progress bar is turned on right after the task is queued. handler turns it off
 * for INIT_RECYCLER, NETWORK_ERROR and DOWNLOAD_FINISH.
 */
package com.quaveren.edit.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.MainActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.camera.CameraActivity;
import com.quaveren.edit.standardtemplate.TemplatePreviewActivity;
import com.quaveren.edit.utils.AppExecutors;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ScreenUtil;
import com.quaveren.edit.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateFragment extends BaseFragment implements View.OnClickListener {


    private CardView cvEdit;
    private FrameLayout container;

    public CreateFragment() {

    }

    public static CreateFragment newInstance() {
        CreateFragment fragment = new CreateFragment();
        return fragment;
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_create;
    }


    @Override
    protected void initArguments(Bundle bundle) {

    }

    /**
     * Intent extra key for the selected template item; KEY_FOLDER below is the key for its folder
     * path.
     */
    private static final String DEMO_VIDEO = "DEMO_VIDEO";
    /**
     * Message codes for handler's switch; each must stay distinct.
     */
    private static final int INIT_RECYCLER = 1001;
    private static final int NETWORK_ERROR = 1002;

    private static final int DOWNLOAD_FINISH = 1003;
    private static final String KEY_FOLDER = "KEY_FOLDER";
    private String downloadPath;

    @Override
    protected void initView() {
        // Folder in app-specific external storage; handler joins it with a template's zip name
        // when a download finishes.
        downloadPath = getActivity().getExternalFilesDir("resource").getAbsolutePath() + "/StandardTemplate";

        cvEdit = mRootView.findViewById(R.id.cv_edit);
        cvEdit.setOnClickListener(this);
        mRootView.findViewById(R.id.template_edit).setOnClickListener(this);
        mRootView.findViewById(R.id.cv_paishe).setOnClickListener(this);

        container = (FrameLayout) mRootView.findViewById(R.id.container);


        // Fetch the categories and the templates of each category off the main thread
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The raw response is kept as is so the template page can parse it again.
                    categoryString = OkHttpPool.request("http://api.example/source/category/list", "{\"type\":1}");

                    OkHttpPool.CategoryModel categoryModel = OkHttpPool.GSON_INSTANCE.fromJson(categoryString, OkHttpPool.CategoryModel.class);
                    // A non-zero errno aborts the whole fetch after one error toast, and no
                    // category items are requested.
                    if (categoryModel.errno != 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = NETWORK_ERROR;
                        msg.obj = "Unexpected code " + categoryModel.errno;
                        handler.sendMessage(msg);
                        return;
                    }


                    // Arrays.asList gives a fixed-size list backed by the array, so entries cannot
                    // be added or removed later.
                    categoryArrayList = Arrays.asList(categoryModel.data.list);
                    OkHttpPool.ListData[] categoryData = categoryModel.data.list;

                    // Both lists are cleared first so that index i of itemArrayList and itemString
                    // lines up with categoryData[i].
                    itemArrayList.clear();
                    itemString.clear();
                    for (int i = 0; i < categoryData.length; i++) {

                        // Requests run one after another, one per category, so load time grows
                        // with the category count. The id is spliced into the JSON body as a raw
                        // number.
                        String itemResponseString = OkHttpPool.request("http://api.example/source/sources/list", "{\"type\": 1, \"category_id\":" + categoryData[i].id + "}");

                        OkHttpPool.CategoryModel listItemModel = OkHttpPool.GSON_INSTANCE.fromJson(itemResponseString, OkHttpPool.CategoryModel.class);

                        // A failed category is skipped rather than aborting. An empty list stands
                        // in for its items so later entries keep their position relative to
                        // categoryArrayList.
                        if (listItemModel.errno == 0) {

                            itemString.add(itemResponseString);

                            itemArrayList.add(Arrays.asList(listItemModel.data.list));


                        } else {
                            itemArrayList.add(new ArrayList<>());
                            itemString.add("{\"errno\":0,\"data\":{\"list\":[]}}");
                            Message msg = handler.obtainMessage();
                            msg.what = NETWORK_ERROR;
                            msg.obj = "Unexpected code " + listItemModel.errno;
                            handler.sendMessage(msg);
                        }

                    }

                    // Each category adds exactly one entry to itemArrayList, so this test fails
                    // only when there are no categories, and then no message is sent.
                    if (categoryArrayList.size() > 0 && itemArrayList.size() > 0) {
                        handler.sendEmptyMessage(INIT_RECYCLER);
                    }

                } catch (IOException | RuntimeException e) {
                    // Network errors as well as a parse failure or a null data field are reported
                    // here, so the progress bar is hidden.
                    Message msg = handler.obtainMessage();
                    msg.what = NETWORK_ERROR;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });

        ((MainActivity) mActivity).showProgressBar(true);

    }

    /**
     * Adds one 260dp-high section for each category named either of the two strings. Other
     * categories are skipped but still count in the index, so each section is placed by its
     * category's position. For example, matches at i=1 and i=3 get top margins of 260dp and 780dp.
     */
    private void initRecycler() {
        HomePageRecyclerItem homePageRecycler;
        for (int i = 0; i < categoryArrayList.size(); i++) {
            if ("动感卡点".equals(categoryArrayList.get(i).name) || "时尚潮流".equals(categoryArrayList.get(i).name)) {
                homePageRecycler = new HomePageRecyclerItem(mActivity);
                homePageRecycler.setUpRecycler(itemArrayList.get(i));
                homePageRecycler.setCategoryText(categoryArrayList.get(i).name);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.INSTANCE.dp2px(260));
                lp.topMargin = ScreenUtil.INSTANCE.dp2px(260) * i;
                container.addView(homePageRecycler, lp);
                homePageRecycler.addListener(item -> {
                    // Items without a url are ignored; otherwise the item itself goes to the
                    // preview as the DEMO_VIDEO extra.
                    if (item.url != null) {
                        Intent intent = new Intent(getActivity(), TemplatePreviewActivity.class);
                        intent.putExtra(DEMO_VIDEO, item);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }
    }


    /**
     * Parallel to categoryArrayList: entry i holds the items of category i, or an empty list if
     * that category's request failed.
     */
    private List<List<OkHttpPool.ListData>> itemArrayList = new ArrayList<>();
    private List<OkHttpPool.ListData> categoryArrayList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_RECYCLER:
                    initRecycler();
                    ((MainActivity) mActivity).showProgressBar(false);
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    ((MainActivity) mActivity).showProgressBar(false);
                    break;
                case DOWNLOAD_FINISH:
                    ToastUtil.showToast(getActivity(), "下载完成。");
                    ((MainActivity) mActivity).showProgressBar(false);
                    Intent intent = new Intent(getActivity(), TemplatePreviewActivity.class);
                    OkHttpPool.ListData demoData = (OkHttpPool.ListData) msg.obj;
                    // The folder path is downloadPath plus the zip name derived from the item's
                    // url, and it is sent along with the item itself.
                    intent.putExtra(KEY_FOLDER, downloadPath + "/" + OkHttpPool.getZipName(demoData.url));
                    intent.putExtra(DEMO_VIDEO, demoData);
                    getActivity().startActivity(intent);
                    break;
            }
        }
    };


    /**
     * Null until the category request returns.
     */
    public String categoryString;
    /**
     * Raw item responses in category order, placeholders included; this same list object is handed
     * to the template page.
     */
    public ArrayList<String> itemString = new ArrayList<>();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_paishe:
                startActivity(new Intent(mActivity, CameraActivity.class));
                break;
            case R.id.cv_edit:
                startActivity(new Intent(mActivity, EditActivity.class));
                break;

            case R.id.template_edit:
                ((MainActivity) mActivity).goToTemplateFragment(categoryString, itemString);
                break;
        }
    }

    @Override
    protected void initListener() {

    }


    @Override
    protected void onLazyLoad() {

    }
}
