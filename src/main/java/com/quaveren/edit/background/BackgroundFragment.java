/*
 * Shows a horizontal strip of background choices for the editor canvas and applies the one tapped.
 * The host opens it with a "type" argument ("color", "style" or "blurred"). initView builds the
 * item list for that type and hands it to a BackgroundAdapter, which calls back onActionClick with
 * the tapped item. Color items set the edit manager's background color and redraw the current
 * frame. Style items either remove the background or start a media picker, and the submit button
 * reports completion to the fragment's own listener.
 */
package com.quaveren.edit.background;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.adapter.BackgroundAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.helper.MediaHelper;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.sxedit.SXEditManager;

import java.util.ArrayList;

public class BackgroundFragment extends BaseFragment<OnActionClickListener>
        implements OnActionClickListener {
    private RecyclerView mItem1_recycler;
    /**
     * Read once from the arguments and not changed afterwards; it picks both the items built in
     * showItem1 and the branch taken in onActionClick.
     */
    private String type;
    private ArrayList<ActionItem> itemArrayList;

    @Override
    protected void initArguments(Bundle bundle) {
        // The "type" argument must be present, because showItem1 switches on this string and a
        // switch on a null String throws NullPointerException.
        type = bundle.getString("type");
    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_background;
    }

    @Override
    protected void initView() {
        mItem1_recycler = mRootView.findViewById(R.id.item1_recycler);
        // Must run after the recycler lookup above, since showItem1 attaches the adapter and
        // layout manager to that view.
        showItem1(R.drawable.icon_lvjing);
    }

    @Override
    protected void initListener() {
        // An empty handler still makes the root view clickable, so taps on the panel's blank area
        // are consumed here instead of reaching views underneath.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mRootView.findViewById(R.id.iv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    // Builds a stand-alone item rather than one from the list; the receiver can
                    // tell it apart by the id set next.
                    ActionItem actionItem = new ActionItem("完成", R.drawable.icon_wancheng);
                    actionItem.id = "background_color_selected";
                    listener.onActionClick(actionItem);
                }
            }
        });
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        switch (actionItem.actionType) {
            case "resId":
                int actionName = actionItem.iconResId;
                break;
        }
        // Only the color and style panels act on a tap; for "blurred" the tap arrives but nothing
        // further happens.
        if ("color".equals(type)) {
            applyBgColor(actionItem);
        }else if ("style".equals(type)) {
            onStyleClick(actionItem);
        }
    }

    private void onStyleClick(ActionItem actionItem) {
        int iconResId = actionItem.iconResId;
        switch (iconResId){
            // The icon resource id doubles as the action key, so these cases must use the same
            // drawables that showItem1 puts in the style list.
            case R.drawable.icon_wu: {
                // Removing the background does not redraw by itself; updateCurrentFrame refreshes
                // the preview so the change shows at once.
                ActionManager.getInstance().getListener().removeBackground();
                ActionManager.getInstance().getListener().updateCurrentFrame();
                break;
            }
            case R.drawable.icon_add:
                MediaHelper.chooseOneVideoOrPicture(mActivity, 1005);
                // The detail panel is hidden right after the picker is started; nothing in this
                // fragment receives the picked file.
                TrackActionManager.getInstance().hideDetailFragment();
                break;
        }
    }

    private void applyBgColor(ActionItem actionItem) {
        // For color items iconResId holds a color resource rather than a drawable, so it is
        // resolved here to a packed ARGB int before it reaches the edit manager.
        int color = getResources().getColor(actionItem.iconResId);
        SXEditManager editManager = ActionManager.getInstance().getListener().getEditManager();
        editManager.setBackgroundColor(color);
        editManager.updateCurrentFrame();
    }

    private void showItem1(int iconResId) {
        // Rebuilt on each call; list order is the on-screen order, left to right.
        itemArrayList = new ArrayList<>();
        switch (type) {
            case "color":
                // The first swatch is bg_color_alpha and the next seventeen run bg_color_1 to
                // bg_color_17. The repeated text labels do no harm, because taps are routed by
                // iconResId.
                itemArrayList.add(new ActionItem("color0", R.color.bg_color_alpha, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_1, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_2, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_3, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_4, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_5, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_6, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_7, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_8, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_9, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_10, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_11, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_12, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_13, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_14, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_15, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_16, "resId"));
                itemArrayList.add(new ActionItem("color1", R.color.bg_color_17, "resId"));
                break;
            case "style":
                itemArrayList.add(new ActionItem("color0", R.drawable.icon_wu, "resId"));
                itemArrayList.add(new ActionItem("color1", R.drawable.icon_add, "resId"));
                break;
            case "blurred":
                itemArrayList.add(new ActionItem("color0", R.drawable.icon_wu, "resId"));
                break;
        }
        // This fragment registers itself as the adapter's click listener, which is how
        // onActionClick receives the tapped item.
        BackgroundAdapter adapter = new BackgroundAdapter(mActivity, type);
        adapter.updateData(itemArrayList);
        adapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mItem1_recycler.setLayoutManager(linearLayoutManager1);
    }
}
