/*
 * Lets the user tune one colour-adjustment effect, one attribute at a time, with a seek bar and a
 * horizontal row of attribute buttons. When no track is selected, it uses the selected main-track
 * effect, or adds a new three-second effect at the playhead if the layer limit allows. Otherwise
 * it reuses or creates an effect on the selected media track. initView picks the effect and calls
 * setSeekbar, which maps the attribute's stored value into seek-bar progress. Seek-bar moves map
 * progress back into the value range and write it to the effect, and each change redraws the
 * current frame.
 */
package com.quaveren.edit.adjust;

import android.os.Bundle;
import android.os.Handler;
import android.util.Range;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaveren.edit.R;
import com.quaveren.edit.adapter.AdjustAdapter;
import com.quaveren.edit.base.BaseFragment;
import com.quaveren.edit.data.ActionItem;
import com.quaveren.edit.listener.OnActionClickListener;
import com.quaveren.edit.manager.ActionManager;
import com.quaveren.edit.multitrack.TrackActionManager;
import com.quaveren.edit.utils.EffectUtils;
import com.quaveren.edit.utils.ToastUtil;
import com.quaveren.sxedit.SXEffect;
import com.quaveren.sxedit.SXGenericEffect;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXGenericEffectType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdjustFragment extends BaseFragment implements OnActionClickListener {
    private SeekBar seekBar;
    private TextView lowerText;
    private TextView upperText;
    private ArrayList<ActionItem> itemArrayList;
    private RecyclerView mItem1_recycler;
    /**
     * Filled once when the class loads, with one range for every ColorAdjustmentAttrs value, so
     * lookups by any attribute find an entry.
     */
    private static Map<SXGenericEffect.ColorAdjustmentAttrs, Range<Float>> valueRangeMap = new HashMap<>();

    static {
        SXGenericEffect.ColorAdjustmentAttrs [] all = SXGenericEffect.ColorAdjustmentAttrs.values();
        for (SXGenericEffect.ColorAdjustmentAttrs colorSetting : all) {
            float [] range = EffectUtils.getValueRangeForColorSetting(colorSetting);
            // Element 0 is the lower bound and element 1 the upper bound; Range.create throws if
            // the lower bound exceeds the upper.
            valueRangeMap.put(colorSetting, Range.create(range[0], range[1]));
        }
    }

    private SXGenericEffect colorAdjustEffect;
    private View btnApplyToAll;

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    protected int initRootView() {
        return R.layout.fragment_adjust;
    }

    /**
     * The attribute the seek bar edits; both setSeekbar and progressToValue read it, and it starts
     * as brightness.
     */
    private SXGenericEffect.ColorAdjustmentAttrs currentSetting = SXGenericEffect.ColorAdjustmentAttrs.BRIGHTNESS;

    /**
     * Set in initView when no track is selected; the main-track branch then applies and the
     * apply-to-all button is hidden.
     */
    private boolean isMainGroup = false;

    @Override
    protected void initView() {
        mItem1_recycler = mRootView.findViewById(R.id.item1_recycler);
        showItem1(R.drawable.icon_lvjing);
        seekBar = findViewById(R.id.seekBar);
        lowerText = findViewById(R.id.tv_seekbar_start);
        upperText = findViewById(R.id.tv_seekbar_end);
        btnApplyToAll = findViewById(R.id.apply_all);

        SXTrack track = TrackActionManager.getInstance().getCurrentSelectTrack();
        if (track == null) {
            isMainGroup = true;
            btnApplyToAll.setVisibility(View.GONE);
        }
        if (isMainGroup) {
            SXEffect effect = TrackActionManager.getInstance().getCurrentSelectEffect();
            if (effect == null) {
                //新增一个特效
                double timeLineCurTimeSec = ActionManager.getInstance().getListener().getCurrentTime();
                double durSec = 3; //3秒
                double startTime = timeLineCurTimeSec;
                colorAdjustEffect = ActionManager.getInstance().getListener().getMainTrack().addGenericEffect(SXGenericEffectType.COLOR_ADJUSTMENT, durSec, 0);
                colorAdjustEffect.setStartTime(startTime);

                //查询是否能加到主轨
                boolean canBe = TrackActionManager.getInstance().canBeAddEffect(colorAdjustEffect);

                if (canBe) {
                    TrackActionManager.getInstance().addEffect(colorAdjustEffect);
                    TrackActionManager.getInstance().onEffectSelect(colorAdjustEffect, false);
                } else {
                    //超过最大图层
                    ActionManager.getInstance().getListener().getMainTrack().removeGenericEffect(colorAdjustEffect.getEffectId());
                    colorAdjustEffect = null;

                    //提示超过最大图层
                    ToastUtil.showToast(getContext(), "已经超出最大层级，不能在当前位置添加");
                    // The hide request is posted so it runs on a later pass of the message loop,
                    // after initView has returned.
                    new Handler().post(() -> {
                        TrackActionManager.getInstance().hideDetailFragment();
                    });
                    // Returning here skips setSeekbar; colorAdjustEffect is null, and setSeekbar
                    // would return early anyway.
                    return;
                }

            } else {
                // The cast requires the currently selected main-track effect to be a generic
                // effect.
                colorAdjustEffect = (SXGenericEffect) effect;
            }
        } else {
            // Only the first colour-adjustment effect on the track is edited; a new one is created
            // only when the track has none.
            List<SXGenericEffect> effectList = ColorAdjustmentUtil.getColorAdjustEffects((SXMediaTrack) track);
            if (effectList != null && effectList.size() > 0) {
                colorAdjustEffect = effectList.get(0);
            } else {
                //新建效果
                SXMediaTrack mediaTrack = (SXMediaTrack) track;
                double durSec = 3; //3秒
                colorAdjustEffect = mediaTrack.addGenericEffect(SXGenericEffectType.COLOR_ADJUSTMENT, durSec, 0);
                // A new track effect follows the whole process, so its three-second duration is
                // set only at creation.
                colorAdjustEffect.setEffectFollowType(SXEffectTimeFollowType.FOLLOW_WHOLE_PROCESS);
            }
        }

        setSeekbar(currentSetting);
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back; the setProgress call in setSeekbar also fires this
                // callback, and without the check it would store a rounded value.
                if (fromUser) {
                    // With the range -1 to 1, max is 200, so progress 150 gives rate 0.75 and
                    // value -1 + 2 × 0.75 = 0.5.
                    colorAdjustEffect.setAttribute(currentSetting.name, progressToValue(((float) progress)/seekBar.getMax()));
                    ActionManager.getInstance().getListener().updateCurrentFrame();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.tv_bottom_right).setOnClickListener(view -> {
            // After the reset, setSeekbar reads the effect's values again so the bar matches them.
            colorAdjustEffect.resetAttributes();
            setSeekbar(currentSetting);
            ActionManager.getInstance().getListener().updateCurrentFrame();
        });
        findViewById(R.id.iv_submit).setOnClickListener((view)-> {
            TrackActionManager.getInstance().hideDetailFragment();
        });
        btnApplyToAll.setOnClickListener((v)-> {
            // Copies this effect's settings to every media track through the activity listener;
            // the button is hidden in the main-track case.
            ActionManager.getInstance().getListener().applyColorAdjustToAllMediaTrack(colorAdjustEffect);
            ActionManager.getInstance().getListener().updateCurrentFrame();
        });
    }

    private float progressToValue(float rate) {
        Range<Float> range = valueRangeMap.get(currentSetting);
        // Linear interpolation: rate 0 gives the lower bound and rate 1 the upper bound of the
        // current attribute's range.
        return range.getLower() + (range.getUpper() - range.getLower()) * rate;
    }


    @Override
    public void onActionClick(ActionItem item) {
        String actionType = item.actionType;
        // Only items tagged "resId" are handled, and they are matched by icon id, not by list
        // position, so the order in showItem1 can change freely.
        if (actionType.equals("resId")) {
            int resId = item.iconResId;
            switch (resId) {
                case R.drawable.icon_liangdu:
                    //亮度
                    setSeekbar(SXGenericEffect.ColorAdjustmentAttrs.BRIGHTNESS);
                    break;
                case R.drawable.icon_baoguangdu:
                    //曝光度
                    setSeekbar(SXGenericEffect.ColorAdjustmentAttrs.EXPOSURE);
                    break;
                case R.drawable.icon_baohedu:
                    //饱和度
                    setSeekbar(SXGenericEffect.ColorAdjustmentAttrs.SATURATION);
                    break;
                case R.drawable.icon_duibidu:
                    //对比度
                    setSeekbar(SXGenericEffect.ColorAdjustmentAttrs.CONTRAST);
                    break;
                case R.drawable.icon_ruihua:
                    //锐化
                    setSeekbar(SXGenericEffect.ColorAdjustmentAttrs.SHARPEN);
                    break;
                case R.drawable.icon_sexiang:
                    //色相
                    setSeekbar(SXGenericEffect.ColorAdjustmentAttrs.HUE);
                    break;
                case R.drawable.icon_yinying:
                    //阴影
                    setSeekbar(SXGenericEffect.ColorAdjustmentAttrs.SHADOW);
                    break;
                case R.drawable.icon_gaoguang:
                    //高光度
                    setSeekbar(SXGenericEffect.ColorAdjustmentAttrs.HIGHLIGHT);
                    break;
                default:
                    break;
            }
        }

    }

    private void setSeekbar(SXGenericEffect.ColorAdjustmentAttrs setting) {
        if (colorAdjustEffect == null) {
            return;
        }
        // currentSetting is stored first because progressToValue, used by later drags, reads it
        // and not the argument.
        currentSetting = setting;
        Range<Float> range = valueRangeMap.get(setting);

        //设置进度条的长度和自由移动的范围
        seekBar.setMax((int) ((range.getUpper() - range.getLower()) * 100));
        //设置当前值
        float value = colorAdjustEffect.getAttributeFloat(setting.name);
        // A stored value of 0 in the range -1 to 1 gives (0 − (−1)) × 100 = 100, the middle of the
        // bar.
        int progress = (int) ((value - range.getLower()) * 100);
        seekBar.setProgress(progress);

        //更新座标轴显示
        lowerText.setText("" + range.getLower());
        upperText.setText("" + range.getUpper());
    }

    private void showItem1(int iconResId) {
        // Eight attribute buttons, each tagged "resId" so that onActionClick handles them.
        itemArrayList = new ArrayList<>();
        itemArrayList.add(new ActionItem("亮度", R.drawable.icon_liangdu, "resId"));
        itemArrayList.add(new ActionItem("对比度", R.drawable.icon_duibidu, "resId"));
        itemArrayList.add(new ActionItem("饱和度", R.drawable.icon_baohedu, "resId"));
        itemArrayList.add(new ActionItem("锐化", R.drawable.icon_ruihua, "resId"));
        itemArrayList.add(new ActionItem("高光", R.drawable.icon_gaoguang, "resId"));
        itemArrayList.add(new ActionItem("阴影", R.drawable.icon_yinying, "resId"));
        itemArrayList.add(new ActionItem("曝光度", R.drawable.icon_baoguangdu, "resId"));
        itemArrayList.add(new ActionItem("色相", R.drawable.icon_sexiang, "resId"));
        AdjustAdapter adapter = new AdjustAdapter(mActivity);
        adapter.updateData(itemArrayList);
        adapter.setActionClickListener(this);
        mItem1_recycler.setAdapter(adapter);
        //水平滑动
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity,
                LinearLayoutManager.HORIZONTAL, false);
        mItem1_recycler.setLayoutManager(layoutManager);
    }
}
