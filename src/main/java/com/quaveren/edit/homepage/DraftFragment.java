/*
 * Shows the DraftData rows saved in the LitePal database, last row first, and lets the user open,
 * copy, rename and delete them. Each onResume reloads every row and builds a new DraftAdapter,
 * which reports taps back through the OnDraftItemClick methods. onEditClick records editPosition
 * and opens MainActivity's bottom menu. That menu's copy, rename and delete views share this
 * fragment's onClick, so those actions apply to the row whose edit button was tapped last. The
 * rename and delete confirmations are overlays in this fragment's layout, shown and hidden by
 * visibility. The host activity must be MainActivity, since its shared views are reached through
 * casts.
 */
package com.quaveren.edit.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.MainActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.DraftAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.TrackActionBean;
import com.quaveren.edit.utils.OkHttpPool;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.edit.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

public class DraftFragment extends BaseFragment implements View.OnClickListener, DraftAdapter.OnDraftItemClick {
    private RecyclerView recyclerView;
    private DraftAdapter adapter;
    private TextView tvEdit;
    private TextView tvDraft;
    private TextView tvCancel;
    private ConstraintLayout draft_cl;
    private TextView tvTips;
    private LinearLayout btnSetting;
    /**
     * Rows in display order, last database row first; after deletes it is taken back from
     * adapter.getDataList() so that indexes here match the adapter's positions.
     */
    private List<DraftData> dataList;

    private ConstraintLayout renameView;
    private ConstraintLayout deleteSingleConfirmCl;
    private ConstraintLayout deleteMultiConfirmCl;
    private ConstraintLayout resourceLostCl;
    private EditText etRename;
    private ImageView ivRenameClose;
    private TextView tvRenameConfirm;
    private TextView tvDeleteSingleCancel;
    private TextView tvDeleteSingleConfirm;
    private TextView tvDeleteMultiCancel;
    private TextView tvDeleteMultiConfirm;
    private TextView tvResourceConfirm;
    /**
     * Index into dataList of the row whose edit button was tapped last; set by onEditClick and
     * read by the copy, rename and single-delete actions, and never cleared afterwards.
     */
    private int editPosition;

    public static DraftFragment newInstance() {
        return new DraftFragment();
    }

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_draft;
    }

    @Override
    protected void initView() {
        tvTips = mRootView.findViewById(R.id.draft_tips);
        btnSetting = mRootView.findViewById(R.id.btn_setting);
        tvDraft = mRootView.findViewById(R.id.tv_draft_cancel);
        tvEdit = mRootView.findViewById(R.id.tv_draft_edit);
        draft_cl = mRootView.findViewById(R.id.draft_cl);
        recyclerView = mRootView.findViewById(R.id.recycler);
        tvCancel = mRootView.findViewById(R.id.tv_draft_cancel);
        renameView = mRootView.findViewById(R.id.rename_view);
        etRename = mRootView.findViewById(R.id.et_rename);
        tvRenameConfirm = mRootView.findViewById(R.id.confirm);
        ivRenameClose=mRootView.findViewById(R.id.rename_close);
        deleteSingleConfirmCl=mRootView.findViewById(R.id.delete_single_confirm_view);
        tvDeleteSingleCancel=mRootView.findViewById(R.id.delete_single_cancel);
        tvDeleteSingleConfirm=mRootView.findViewById(R.id.delete_single_confirm);
        deleteMultiConfirmCl=mRootView.findViewById(R.id.delete_multi_confirm_view);
        tvDeleteMultiCancel=mRootView.findViewById(R.id.delete_multi_cancel);
        tvDeleteMultiConfirm=mRootView.findViewById(R.id.delete_multi_confirm);
        resourceLostCl=mRootView.findViewById(R.id.resource_lost_view);
        tvResourceConfirm=mRootView.findViewById(R.id.resource_lost_confirm);
    }

    /**
     * Runs on every onResume after checkHistory, so each return to the screen gets a new adapter
     * and layout manager filled with the list just loaded, with this fragment as the adapter's
     * callback.
     */
    private void initRecycler() {
        adapter = new DraftAdapter(mActivity);
        adapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.updateData(dataList);
    }

    /**
     * Beside its own buttons, the fragment takes the clicks of MainActivity's delete icon and its
     * rename, copy and delete menu views, and onClick tells them apart by view id.
     */
    @Override
    protected void initListener() {
        tvEdit.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        tvDraft.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        ivRenameClose.setOnClickListener(this);
        tvRenameConfirm.setOnClickListener(this);
        tvDeleteSingleCancel.setOnClickListener(this);
        tvDeleteSingleConfirm.setOnClickListener(this);
        // The overlay backgrounds get listeners too, so a tap outside a dialog closes it; onClick
        // handles this in the same case as the matching cancel button.
        deleteSingleConfirmCl.setOnClickListener(this);
        tvDeleteMultiCancel.setOnClickListener(this);
        tvDeleteMultiConfirm.setOnClickListener(this);
        deleteMultiConfirmCl.setOnClickListener(this);
        tvResourceConfirm.setOnClickListener(this);

        ((MainActivity) mActivity).ivDelete.setOnClickListener(this);
        ((MainActivity) mActivity).tvRename.setOnClickListener(this);
        ((MainActivity) mActivity).tvCopy.setOnClickListener(this);
        ((MainActivity) mActivity).tvDelete.setOnClickListener(this);
    }

    @Override
    protected void onLazyLoad() {

    }

    /**
     * true shows only the tips text; false hides the tips and shows the list together with
     * draft_cl.
     */
    private void emptyUi(boolean isEmpty) {
        if (isEmpty) {
            tvTips.setVisibility(View.VISIBLE);
            draft_cl.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvTips.setVisibility(View.GONE);
            draft_cl.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads every DraftData row and reverses the list, so rows returned as A, B, C are shown as C,
     * B, A; an empty result switches to the empty layout.
     */
    private void checkHistory() {
        dataList = LitePal.findAll(DraftData.class);
        Collections.reverse(dataList);
        if (dataList.size() > 0) {
            emptyUi(false);
        } else {
            emptyUi(true);
        }
    }

    /**
     * checkHistory has to run before initRecycler because the new adapter is filled from dataList,
     * so rows saved while the screen was hidden appear when it resumes.
     */
    @Override
    public void onResume() {
        checkHistory();
        initRecycler();
        super.onResume();
    }

    /**
     * Takes the adapter's current list as dataList and redraws every row.
     */
    public void updateDataSet() {
        dataList = adapter.getDataList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting:
                mActivity.startActivity(new Intent(mActivity,SettingActivity.class));
                break;
            // Enters selection mode: it swaps the edit label for cancel, puts every row into edit
            // state and shows MainActivity's delete icon; the cancel case reverses all three.
            case R.id.tv_draft_edit:
                tvEdit.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                adapter.editAll(true);
                ((MainActivity) mActivity).showDeleteIcon(true);
                break;
            case R.id.tv_draft_cancel:
                tvEdit.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.GONE);
                adapter.editAll(false);
                ((MainActivity) mActivity).showDeleteIcon(false);
                break;
            // Copies every stored field except the database id into a new object, so save()
            // inserts a separate row. The name gets a _copy suffix, so Trip becomes Trip_copy, and
            // the update time is set to now. Inserting at index 0 keeps the copy at the top,
            // matching the last-first order.
            case R.id.copy:
                ((MainActivity) mActivity).showBottomMenu(false);
                DraftData oriData = dataList.get(editPosition);
                DraftData data = new DraftData();
                data.setCoverPath(oriData.getCoverPath());
                data.setName(oriData.getName() + "_copy");
                data.setUpdateTime("更新于" + Utils.getTimeStamp());
                data.setSize(oriData.getSize());
                data.setDuration(oriData.getDuration());
                data.setSxJson(oriData.getSxJson());
                data.setBgGroupId(oriData.getBgGroupId());
                data.setMainCompId(oriData.getMainCompId());
                data.setMainCompTrackId(oriData.getMainCompTrackId());
                data.setMainTrackGroupId(oriData.getMainTrackGroupId());
                data.setAudioGroupIds(oriData.getAudioGroupIds());
                data.setTextStickerGroupIds(oriData.getTextStickerGroupIds());
                data.setPipGroupIds(oriData.getPipGroupIds());
                data.setEffectInfo(oriData.getEffectInfo());
                data.setFilterOrAdjustInfo(oriData.getFilterOrAdjustInfo());
                data.setVideoTrackKeyFrameInfo(oriData.getVideoTrackKeyFrameInfo());
                data.setPipTrackKeyFrameInfo(oriData.getPipTrackKeyFrameInfo());
                data.save();
                dataList.add(0,data);
                adapter.notifyDataSetChanged();
                break;
            // The multi-delete confirmation opens only when the adapter has at least one checked
            // row; with none checked, the tap does nothing.
            case R.id.iv_delete:
                if (adapter.getCheckedList().size()>0){
                    deleteMultiConfirmCl.setVisibility(View.VISIBLE);
                }
                break;
            // Tapping the overlay background or its cancel button closes the dialog without
            // deleting anything.
            case R.id.delete_multi_confirm_view:
            case R.id.delete_multi_cancel:
                deleteMultiConfirmCl.setVisibility(View.GONE);
                break;
            case R.id.delete_single_confirm_view:
            case R.id.delete_single_cancel:
                deleteSingleConfirmCl.setVisibility(View.GONE);
                break;
            // Closes the bottom menu and opens the rename overlay, prefilled with the current name
            // of the selected row.
            case R.id.rename:
                ((MainActivity) mActivity).showBottomMenu(false);
                renameView.setVisibility(View.VISIBLE);
                etRename.setText(dataList.get(editPosition).getName());
                break;
            case R.id.confirm:
                // An empty name shows a toast and returns, leaving the overlay and keyboard open
                // so the user can type again.
                if (TextUtils.isEmpty(etRename.getText().toString())){
                    ToastUtil.showToast(mActivity,"请输入草稿名称");
                    return;
                }
                dataList.get(editPosition).setName(etRename.getText().toString());
                dataList.get(editPosition).setUpdateTime("更新于" + Utils.getTimeStamp());
                // update(id) writes the new name and time to the database row with this id, and
                // only that list item is redrawn.
                dataList.get(editPosition).update(dataList.get(editPosition).getId());
                adapter.notifyItemChanged(editPosition);
                renameView.setVisibility(View.GONE);
                // Hiding the overlay does not close the soft keyboard, so it is hidden here;
                // HIDE_NOT_ALWAYS leaves it open if it was forced open.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etRename.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.rename_close:
                renameView.setVisibility(View.GONE);
                imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etRename.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // Only shows the confirmation; the row is removed in the delete_single_confirm case.
            case R.id.delete:
                ((MainActivity) mActivity).showBottomMenu(false);
                deleteSingleConfirmCl.setVisibility(View.VISIBLE);
                break;
            case R.id.delete_single_confirm:
                // The adapter removes the row at editPosition and dataList is then taken back from
                // it so later positions line up; an empty list switches to the empty layout and
                // hides the delete icon.
                adapter.delete(editPosition);
                ((MainActivity) mActivity).showBottomMenu(false);
                dataList = adapter.getDataList();
                if (dataList.size() == 0) {
                    emptyUi(true);
                    // 底部编辑隐藏(适用于单个删除的时候)
                    ((MainActivity) mActivity).showDeleteIcon(false);
                }
                deleteSingleConfirmCl.setVisibility(View.GONE);
                ToastUtil.showToast(mActivity,"已删除");
                break;
            case R.id.delete_multi_confirm:
                // Removes every checked row through the adapter and resets the delete icon to
                // icon_shanchu_b, the image onChecked uses when nothing is checked.
                adapter.deleteSelectItems();
                ((MainActivity) mActivity).ivDelete.setImageResource(R.drawable.icon_shanchu_b);
                dataList = adapter.getDataList();
                if (dataList.size() == 0) {
                    emptyUi(true);
                    ((MainActivity) mActivity).showDeleteIcon(false);
                }
                deleteMultiConfirmCl.setVisibility(View.GONE);
                ToastUtil.showToast(mActivity,"已删除");
                break;
            // Dismisses the overlay that onContentClick shows when a draft's files are missing.
            case R.id.resource_lost_confirm:
                resourceLostCl.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Parses the row's sxJson into a TrackActionBean and checks each resource. If any resource has
     * a non-empty path whose file no longer exists, the resource-lost overlay appears and the
     * editor is not opened. Resources with an empty path are skipped. Otherwise EditActivity
     * starts with the whole DraftData under the key DraftData.
     */
    @Override
    public void onContentClick(int position) {
        TrackActionBean bean = OkHttpPool.GSON_INSTANCE.fromJson(dataList.get(position).getSxJson(), TrackActionBean.class);
        for (TrackActionBean.Resources resources : bean.resources) {
            if (!TextUtils.isEmpty(resources.path) && !new File(resources.path).exists()) {
                resourceLostCl.setVisibility(View.VISIBLE);
                return;
            }
        }
        Intent intent = new Intent(mActivity, EditActivity.class);
        intent.putExtra("DraftData", dataList.get(position));
        mActivity.startActivity(intent);
    }

    /**
     * The delete icon shows icon_shanchu_a while at least one row is checked and icon_shanchu_b
     * when none is; only the size of checkedList matters.
     */
    @Override
    public void onChecked(boolean isChecked, List<DraftData> checkedList) {
        if (checkedList.size()>0){
            ((MainActivity) mActivity).ivDelete.setImageResource(R.drawable.icon_shanchu_a);
        }else{
            ((MainActivity) mActivity).ivDelete.setImageResource(R.drawable.icon_shanchu_b);
        }
    }

    /**
     * Remembers which row the bottom-menu actions apply to, then shows the menu.
     */
    @Override
    public void onEditClick(int position) {
        editPosition=position;
        ((MainActivity) mActivity).showBottomMenu(true);
    }
}
