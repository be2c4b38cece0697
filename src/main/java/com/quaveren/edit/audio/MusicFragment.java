/*
 * Shows a list of audio items under a row of category tabs, using the sticker layout. initView
 * fills a horizontal title list and the first item list. Tab clicks come back to onActionClick,
 * which rebuilds the item list. The submit button reports a completion item to the listener
 * supplied through BaseFragment.
 */
package com.quaveren.edit.audio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.adapter.MusicAdapter;
import com.quaveren.edit.adapter.TitleAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;

import java.util.ArrayList;

/**
 * 音效 Fragment
 **/
public class MusicFragment extends BaseFragment<OnActionClickListener> implements OnActionClickListener {

    private ImageView iv_submit;
    private RecyclerView mTitle_recycler;
    private RecyclerView mItem1_recycler;
    private ArrayList<String> titleList;
    private ArrayList<ActionItem> itemArrayList;


    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_sticker;
    }

    @Override
    protected void initView() {
        mTitle_recycler = (RecyclerView) mRootView.findViewById(R.id.title_recycler);
        mItem1_recycler = (RecyclerView) mRootView.findViewById(R.id.item1_recycler);
        iv_submit = (ImageView) mRootView.findViewById(R.id.iv_submit);

        // Each of the four category names is added twice, so the tab row holds eight entries; the
        // click handler matches by name, so both copies behave the same.
        titleList = new ArrayList<>();
        titleList.add("收藏");
        titleList.add("综艺");
        titleList.add("笑声");
        titleList.add("BGM");

        titleList.add("收藏");
        titleList.add("综艺");
        titleList.add("笑声");
        titleList.add("BGM");


        TitleAdapter titleAdapter = new TitleAdapter(mActivity);
        titleAdapter.updateData(titleList);
        // Tab clicks are routed back to this fragment's onActionClick.
        titleAdapter.setActionClickListener(this);
        mTitle_recycler.setAdapter(titleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mTitle_recycler.setLayoutManager(layoutManager);

        // Fills the item list once so it already has content before any tab is clicked.
        showItem1("");

    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initListener() {

        iv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no listener was attached; otherwise it sends a completion item
                // tagged with the id "sticker_selected".
                if (listener != null) {
                    ActionItem complete = new ActionItem("完成", R.drawable.icon_wancheng);
                    complete.id = "sticker_selected";
                    listener.onActionClick(complete);
                }
            }
        });
        // Consumes taps on the panel so they do not reach views behind it.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        // Both adapters call back here, but only items whose actionType is "text" are handled.
        // Every tab name leads to the same showItem1("") call, so switching tabs rebuilds an
        // identical list.
        switch (actionItem.actionType) {
            case "text":
                switch (actionItem.actionName) {
                    case "收藏":
                        showItem1("");
                        break;
                    case "综艺":
                        showItem1("");
                        break;
                    case "笑声":
                        showItem1("");
                        break;
                    case "BGM":
                        showItem1("");
                        break;
                }
                break;
        }
    }

    private void showItem1(String text) {
        // Each call builds a new list of nine identical items, with the given text passed into
        // every item. It also creates a new adapter and layout manager, replacing whatever the
        // recycler showed before.
        itemArrayList = new ArrayList<>();
        itemArrayList.add(new ActionItem("贴纸1", text, "resId"));
        itemArrayList.add(new ActionItem("贴纸1", text, "resId"));
        itemArrayList.add(new ActionItem("贴纸1", text, "resId"));
        itemArrayList.add(new ActionItem("贴纸1", text, "resId"));
        itemArrayList.add(new ActionItem("贴纸1", text, "resId"));
        itemArrayList.add(new ActionItem("贴纸1", text, "resId"));
        itemArrayList.add(new ActionItem("贴纸1", text, "resId"));
        itemArrayList.add(new ActionItem("贴纸1", text, "resId"));
        itemArrayList.add(new ActionItem("贴纸1", text, "resId"));
        MusicAdapter itemAdapter = new MusicAdapter(mActivity);
        itemAdapter.updateData(itemArrayList);
        itemAdapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(itemAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mItem1_recycler.setLayoutManager(layoutManager);
    }
}
