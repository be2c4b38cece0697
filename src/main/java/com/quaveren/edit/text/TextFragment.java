/*
 * Runs the text-editing panel for the selected text track. The panel has an input box, a
 * horizontal row of four titles, and a content area. The content area shows the soft keyboard, a
 * 4-column bubble grid, or a style or animation child fragment. Every edit in the input box is
 * written to the track and followed by a frame update. The fragment is the click listener for both
 * the title adapter and the bubble adapter. onActionClick sends items whose actionType is "text"
 * by their label and every other item to applyBubble. The host activity must be an EditActivity,
 * because the frame-update callbacks cast mActivity to it.
 */
package com.quaveren.edit.text;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.Constants;
import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.BubbleAdapter;
import com.quaveren.edit.adapter.TitleAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.listener.OnFragmentActionListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXTextTrack;
import com.quaveren.sxedit.SXTrack;

import java.util.ArrayList;

public class TextFragment extends BaseFragment<OnActionClickListener> implements OnActionClickListener, OnFragmentActionListener {
    /**
     * Used in both the asset preview path and the resource path of each bubble item, so the two
     * paths stay in the same folder.
     */
    private final String folderName = "文字气泡";

    private RecyclerView mTitle_recycler;
    private RecyclerView rv_item;
    private ImageView iv_submit;
    private FrameLayout fl_content;
    private EditText et_input;
    private ArrayList<String> titleList;
    private ArrayList<ActionItem> itemArrayList;
    /**
     * The track all edits go to; it is set in initView and replaced in onTrackSelect.
     */
    private SXTextTrack textTrack;

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_text;
    }

    @Override
    protected void initView() {
        mTitle_recycler = (RecyclerView) mRootView.findViewById(R.id.title_recycler);
        rv_item = (RecyclerView) mRootView.findViewById(R.id.rv_item);
        iv_submit = (ImageView) mRootView.findViewById(R.id.iv_submit);
        fl_content = (FrameLayout) mRootView.findViewById(R.id.fl_content);
        et_input = (EditText) mRootView.findViewById(R.id.et_input);

        // The order matters: indexes 0–3 line up with the "type" argument read below, and the
        // labels must match the cases in onActionClick.
        titleList = new ArrayList<>();
        titleList.add("键盘");
        titleList.add("样式");
        titleList.add("气泡");
        titleList.add("动画");
        TitleAdapter titleAdapter = new TitleAdapter(mActivity);
        titleAdapter.updateData(titleList);
        titleAdapter.setActionClickListener(this);
        mTitle_recycler.setAdapter(titleAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mTitle_recycler.setLayoutManager(linearLayoutManager);

        // The cast requires a text track to be selected before this view is built; any other track
        // type throws ClassCastException here.
        textTrack = (SXTextTrack) TrackActionManager.getInstance().getCurrentSelectTrack();
        et_input.setText(textTrack.getContent());
        // Puts the cursor after the last character, e.g. a four-character content leaves the
        // cursor at index 4.
        Selection.setSelection(et_input.getText(), textTrack.getContent().length());

        // Type 0 opens the keyboard; any other value only marks the title at that index, e.g. 2
        // marks the third title; TextMenu passes 0 to 3.
        int type = getArguments().getInt("type", 0);
        if (type == 0) {
            //0, 键盘
            final TextFragment fragment = this;
            // The keyboard request is posted to the input's message queue to run 500 ms later
            // instead of immediately.
            et_input.postDelayed(() -> fragment.showKeyboard(), 500);
        } else {
            //其他项
            titleAdapter.setSelectedPosition(type);
        }
    }

    @Override
    protected void initListener() {
        iv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, then closes the detail panel on a later pass of the
                // message queue through a zero-delay post.
                hideSoftInput();
                final TextFragment fragment = TextFragment.this;
                fragment.et_input.postDelayed(() -> TrackActionManager.getInstance().hideDetailFragment(), 0);
            }
        });

        // The empty listener makes the root view clickable, so taps on empty parts of the panel
        // stop at the root.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box never stores an empty string: deleting the last character gives
                // length 0, so the track gets this placeholder, the same text TextMenu gives new
                // tracks.
                String content = "输入文字";
                if (s.length() != 0) {
                    content = s.toString();
                }

                textTrack.setContent(content);
                // Passes the same content to the track manager so its copy of the track text
                // matches the track.
                TrackActionManager.getInstance().onTrackTextChanged(textTrack.getTrackId(), content);
                // The activity is told of the change only after the current frame has been
                // updated.
                ActionManager.getInstance().getListener().updateCurrentFrame(new SXEditManager.UpdateListener() {
                    @Override
                    public void onUpdateFinish() {
                        ((EditActivity) mActivity).onTextChanged();
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onLazyLoad() {

    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onActionClick(ActionItem item) {
        // Clicks arrive from both the title adapter and the bubble adapter, which is why
        // non-"text" items fall through to applyBubble.
        switch (item.actionType) {
            case "text":
                String actionName = item.actionName;
                switch (actionName) {
                    case "键盘":
                        // Only the bubble grid is hidden here; showKeyboard hides the fragment
                        // container itself.
                        rv_item.setVisibility(View.GONE);
                        showKeyboard();
                        break;
                    case "样式":
                        hideSoftInput();
                        showTextStyleFragment();
                        break;
                    case "气泡":
                        hideSoftInput();
                        showItem1();
                        break;
                    case "动画":
                        hideSoftInput();
                        showTextAnimFragment();
                        break;
                }
                break;
            default:
                applyBubble(item);
                break;
        }
    }

    private void showKeyboard() {
        fl_content.setVisibility(View.GONE);
        et_input.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(et_input, InputMethodManager.SHOW_IMPLICIT);
    }

    private void applyBubble(ActionItem item) {
        // An empty srcPath marks the first "none" entry built in showItem1 and removes the bubble;
        // any other item passes its actionType to setBubble.
        if (TextUtils.isEmpty(item.srcPath)){
            textTrack.removeBubble();
        } else {
            String actionType = item.actionType;
            textTrack.setBubble(actionType);
        }
        ActionManager.getInstance().getListener().updateCurrentFrame(() -> ((EditActivity) mActivity).onTextChanged());
    }

    private void showItem1() {
        rv_item.setVisibility(View.VISIBLE);
        fl_content.setVisibility(View.GONE);
        // The list is rebuilt each time the bubble title is chosen.
        itemArrayList = new ArrayList<>();
        //无气泡
        itemArrayList.add(new ActionItem("无", "", ""));
        // With "none" at index 0, the item for file i lands at index i, giving 19 items; in 4
        // columns that is five rows, the last holding three.
        for (int i = 1; i <= 18; i++) {
            itemArrayList.add(new ActionItem("气泡", "file:///android_asset/assets/" + folderName + "/qipao" + i + ".png", Constants.resourcePath + "/" + folderName + "/qipao" + i));
        }

        BubbleAdapter adapter = new BubbleAdapter(mActivity);
        adapter.updateData(itemArrayList);
        adapter.setActionClickListener(this);
        rv_item.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 4);
        rv_item.setLayoutManager(gridLayoutManager);
        // With no track or no bubble on it, nothing in the grid is marked.
        if (null == textTrack || null == textTrack.getBubbleResource()) {
            return;
        }
        String resourcePath = textTrack.getBubbleResource().getResourcePath();
        // Marks the first item whose actionType equals the track's bubble resource path; if none
        // matches, nothing is marked.
        for (int i = 0; i < itemArrayList.size(); i++) {
            if (itemArrayList.get(i).actionType.equals(resourcePath)) {
                adapter.setSelectedPosition(i);
                return;
            }
        }
    }

    private void showTextStyleFragment() {
        rv_item.setVisibility(View.GONE);
        fl_content.setVisibility(View.VISIBLE);
        // A new child fragment is built on every call rather than reused.
        TextStyleFragment styleFragment = new TextStyleFragment();
        // Each call shows a new child fragment in fl_content in place of the one before.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, styleFragment).commit();
        getChildFragmentManager().beginTransaction().show(styleFragment);
    }

    private void showTextAnimFragment() {
        rv_item.setVisibility(View.GONE);
        fl_content.setVisibility(View.VISIBLE);
        AnimaTextFragment animFragment = new AnimaTextFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, animFragment).commit();
        getChildFragmentManager().beginTransaction().show(animFragment);
    }

    @Override
    public void onTrackSelect(SXTrack track, boolean init) {
        // With init true, a text track becomes the edit target and a track of another type is
        // ignored; with init false the panel closes.
        if (init) {
            // type 2 is a text track
            if (track.getType() == SXTrack.SX_TRACK_TYPE_TEXT) {
                textTrack = (SXTextTrack) track;
                // Resets the input box to the new track's content.
                et_input.setText(textTrack.getContent());
            }
        } else {
            TrackActionManager.getInstance().hideDetailFragment();
        }
    }

    @Override
    public void onTrackRemove(SXTrack track) {
        
    }
}
