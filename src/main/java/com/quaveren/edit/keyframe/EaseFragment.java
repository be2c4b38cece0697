/*
 * Lists nine named eases in a horizontal RecyclerView and applies the tapped one to the current
 * keyframe of the main or pip track handler. A tap stores the name in currentActionName and sets
 * the keyframe's name and icon. It then redraws the matching track view and writes the mapped
 * interpolator through EditActivity.addKeyFrame at that keyframe's time. Apply-all copies the last
 * tapped name, icon and interpolator to every keyframe of the handler. Every button ends by hiding
 * this panel and reopening AddKeyFrameFragment for the same side.
 */
package com.quaveren.edit.keyframe;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.EditActivity;
import com.quaveren.edit.R;
import com.quaveren.edit.adapter.EaseAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.data.KeyFrameBean;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;

import java.util.ArrayList;

public class EaseFragment extends BaseFragment implements OnActionClickListener, View.OnClickListener {
    private static final String FROM_MAIN_OR_PIP = "fromMainOrPip";
    /**
     * Bundle key for the name to preselect in the list; getInstance may store null under it.
     */
    private static final String KEY_ACTION_NAME = "actionName";
    /**
     * mActionName holds the preselection and is set only when the passed name contains "出" or "入".
     */
    private String mActionName, fromMainOrPip;
    RecyclerView recycler;
    private ArrayList<ActionItem> itemArrayList;
    /**
     * Name of the last tapped ease, null until the first tap. applyAll and interpolatorType depend
     * on it.
     */
    String currentActionName;
    private KeyFrame keyFrameHandler;

    public static EaseFragment getInstance(String fromMainOrPip, String actionName) {
        EaseFragment fragment = new EaseFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ACTION_NAME, actionName);
        args.putString(FROM_MAIN_OR_PIP, fromMainOrPip);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int initRootView() {
        return R.layout.fragment_ease;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
            // Cancel and submit both just return, because each tap has already written its change.
            case R.id.iv_submit:
                backToAddKeyFrameFragment();
                break;
            // Apply-all writes to every keyframe first and only then returns.
            case R.id.tv_applyall:
                applyAll();
                backToAddKeyFrameFragment();
                break;
        }
    }

    private void applyAll() {
        // nothing chosen yet, nothing to apply
        if (currentActionName == null) {
            return;
        }
        for (KeyFrameBean allKeyFrame : keyFrameHandler.getAllKeyFrame()) {
            allKeyFrame.actionName = currentActionName;
            // Keyframe icons come in an a and a b variant. Plain and "硬切" icons are swapped for
            // the "缓动" icon of the same variant, and any other icon is left as it is.
            switch (allKeyFrame.resId) {
                case R.drawable.icon_guanjianzhen_a:
                case R.drawable.icon_yingqie_a:
                    allKeyFrame.resId = R.drawable.icon_huandong_a;
                    break;
                case R.drawable.icon_guanjianzhen_b:
                case R.drawable.icon_yingqie_b:
                    allKeyFrame.resId = R.drawable.icon_huandong_b;
                    break;
            }
            // Only the interpolator that matches currentActionName is set at each time; the
            // keyframe's values stay.
            ((EditActivity) mActivity).setKeyFrameInterpolator(allKeyFrame.time, interpolatorType());
        }
        // Redraws whichever view holds the keyframes, so the new icons appear.
        if ("main".equals(fromMainOrPip)) {
            ((EditActivity) mActivity).videoTrackView.invalidate();
        } else if ("pip".equals(fromMainOrPip)) {
            ((EditActivity) mActivity).trackGroupView.invalidate();
        }
    }

    private void backToAddKeyFrameFragment() {
        ((EditActivity) mActivity).hideEaseFragment();
        ((EditActivity) mActivity).showAddKeyFrameFragment(fromMainOrPip);
    }


    @Override
    protected void initArguments(Bundle arguments) {
        String actionName = arguments.getString(KEY_ACTION_NAME);
        // Only curve names, which contain "出" or "入", are preselected. A keyframe named "硬切", "缓动"
        // or "关键帧" therefore opens with nothing selected.
        if (actionName != null && (actionName.contains("出") || actionName.contains("入"))) {
            mActionName = actionName;
        }
        fromMainOrPip = arguments.getString(FROM_MAIN_OR_PIP);
    }

    @Override
    protected void initView() {
        recycler = (RecyclerView) mRootView.findViewById(R.id.ease_recycler);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.iv_submit).setOnClickListener(this);
        findViewById(R.id.tv_applyall).setOnClickListener(this);

        // showItem runs before keyFrameHandler is set, which works because the handler is first
        // read in the click callbacks.
        showItem();
        if ("main".equals(fromMainOrPip)) {
            keyFrameHandler = ((EditActivity) mActivity).videoTrackView;
        } else if ("pip".equals(fromMainOrPip)) {
            keyFrameHandler = ((EditActivity) mActivity).trackGroupView.getPipTrack();
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onLazyLoad() {
    }

    private void showItem() {
        itemArrayList = new ArrayList<>();
        itemArrayList.add(new ActionItem("缓入", R.drawable.icon_qxbs_huanru));
        itemArrayList.add(new ActionItem("缓出", R.drawable.icon_qxbs_huanchu));
        itemArrayList.add(new ActionItem("缓入缓出", R.drawable.icon_qxbs_huanruhuanchu));
        itemArrayList.add(new ActionItem("弹入", R.drawable.icon_qxbs_tanru));
        itemArrayList.add(new ActionItem("弹出", R.drawable.icon_qxbs_tanchu));
        itemArrayList.add(new ActionItem("弹入弹出", R.drawable.icon_qxbs_tanrutanchu));
        itemArrayList.add(new ActionItem("蹦入", R.drawable.icon_qxbs_bengru));
        itemArrayList.add(new ActionItem("蹦出", R.drawable.icon_qxbs_bengchu));
        itemArrayList.add(new ActionItem("蹦入蹦出", R.drawable.icon_qxbs_bengrubenchu));
        EaseAdapter easeAdapter = new EaseAdapter(mActivity);
        easeAdapter.updateData(itemArrayList);
        // Preselects the ease passed in, so reopening the panel shows what was applied.
        if (mActionName != null) {
            easeAdapter.setSelectedItemName(mActionName);
        }
        easeAdapter.setActionClickListener(this);
        recycler.setAdapter(easeAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);//布局管理类
        recycler.setLayoutManager(layoutManager);//给recyclerView设置新的管理器
    }

    @Override
    public void onActionClick(ActionItem actionItem) {
        currentActionName = actionItem.actionName;
        // With no current keyframe the name is only remembered, and a later apply-all can still
        // use it.
        if (keyFrameHandler.getCurrentKeyFrame() != null) {
            keyFrameHandler.getCurrentKeyFrame().actionName = currentActionName;
            // The b icon variant is always set here, whatever variant the keyframe had before.
            keyFrameHandler.getCurrentKeyFrame().resId = R.drawable.icon_huandong_b;
            if ("main".equals(fromMainOrPip)) {
                ((EditActivity) mActivity).videoTrackView.invalidate();
            } else if ("pip".equals(fromMainOrPip)) {
                ((EditActivity) mActivity).trackGroupView.invalidate();
            }
            // Writes the interpolator at the keyframe's time through EditActivity, the same call
            // AddKeyFrameFragment uses for "硬切" and "缓动".
            addKeyFrame(keyFrameHandler.getCurrentKeyFrame().time);
        }
    }

    /**
     * Names outside the nine listed write nothing.
     */
    private void addKeyFrame(long time) {
        SXProgressInterpolatorType type = interpolatorType();
        if (type != null) {
            ((EditActivity) mActivity).addKeyFrame(time, type);
        }
    }

    /**
     * currentActionName must not be null here, since a switch on a null String throws. Names
     * outside the nine listed give null.
     */
    private SXProgressInterpolatorType interpolatorType() {
        // Names pair up by suffix: those with only "入" map to IN, only "出" to OUT, and both to
        // IN_OUT. The first character picks SINE for "缓", ELASTIC for "弹" and BOUNCE for "蹦".
        switch (currentActionName) {
            case "缓入":
                return SXProgressInterpolatorType.SINE_IN;
            case "缓出":
                return SXProgressInterpolatorType.SINE_OUT;
            case "缓入缓出":
                return SXProgressInterpolatorType.SINE_IN_OUT;
            case "弹入":
                return SXProgressInterpolatorType.ELASTIC_IN;
            case "弹出":
                return SXProgressInterpolatorType.ELASTIC_OUT;
            case "弹入弹出":
                return SXProgressInterpolatorType.ELASTIC_IN_OUT;
            case "蹦入":
                return SXProgressInterpolatorType.BOUNCE_IN;
            case "蹦出":
                return SXProgressInterpolatorType.BOUNCE_OUT;
            case "蹦入蹦出":
                return SXProgressInterpolatorType.BOUNCE_IN_OUT;
        }
        return null;
    }
}
