/*
 * Lets the user choose a skill, an option, a count from one to five and, where offered, a
 * partition, then hands the choice to the payment screen or the match screen. loadSkills fetches
 * the data on a network callback and posts a message with what code 0, 1 or 2 through handler;
 * handlerCallback then fills the three wheels and the partition row. When pay_params is present,
 * the skills come from one anchor's product list and their partitions are grouped per skill and
 * option in partitionsByOption; otherwise a general skill list is loaded and partitions come from
 * each skill's own extra data. The selection lives in skillIndex, optionIndex, countIndex,
 * partitionIndex and selectedPartition, which the wheel listener, the partition picker and the
 * next button all read and reset.
 */
package com.cyveto.coplay.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ProductItem;
import com.cyveto.coplay.bean.SkillItem;
import com.cyveto.coplay.bean.SkillItems;
import com.cyveto.coplay.bean.urls.ProductListUrlItem;
import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.datepickerview.OptionsPickerView;
import com.cyveto.coplay.datepickerview.view.WheelSkill;
import com.cyveto.coplay.datepickerview.view.WheelSkill.WheelType;
import com.cyveto.coplay.datepickerview.view.WheelView.DividerType;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.order.bean.MatchParamsItem;
import com.cyveto.coplay.pay.bean.PayFinishEvent;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.pay.ui.PayActivity;
import com.cyveto.sports.common.base.ApiUrls;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DeviceUtils;
import com.cyveto.sports.common.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlaceOrderActivity extends BaseActivity implements OnClickListener, IHandlerMessage {

    /**
     * Three linked wheels for skill, option and count; its listener keeps the index fields below
     * in step with what is shown.
     */
    WheelSkill wheelSkill;
    private View skillAreaLayout;
    TextView skillAreaView;
    private EditText nicknameView;
    private View nextButton;
    private OptionsPickerView<String> pickerView;
    /**
     * Skills shown in the first wheel; null until a load succeeds, and every index below points
     * into this list or its members.
     */
    List<SkillItem> skills;
    int skillIndex;
    int optionIndex;
    /**
     * Zero-based position on the count wheel, whose entries run from 1 to 5, so the ordered
     * quantity is countIndex + 1.
     */
    int countIndex;
    /**
     * Partitions keyed by "skillId_optionId", for example "12_3" for skill 12 and option 3; only
     * built for the anchor product list and left null for the general list, which makes
     * getPartitions read the skill's own extra data instead.
     */
    HashMap<String, List<SkillItem.Partition>> partitionsByOption;
    /**
     * Carries the load results from the network callbacks to handlerCallback.
     */
    Handler handler;
    SkillItem.Partition selectedPartition;
    int partitionIndex;
    /**
     * Set only when the screen was opened with pay_params; it chooses the product-list request and
     * is filled in and passed on to PayActivity.
     */
    private PayParamsItem payParams;

    /**
     * Does nothing when context is null; the extra is only added for non-null payParams, so
     * onCreate can tell the two modes apart with hasExtra.
     */
    public static void start(Context context, PayParamsItem payParams) {
        if (context != null) {
            Intent intent = new Intent(context, PlaceOrderActivity.class);
            if (payParams != null) {
                intent.putExtra("pay_params", payParams);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so that a PayFinishEvent can close this
        // screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_place_order);
        setErrorRootView(findViewById(R.id.activity_error_layout));
        skillAreaLayout = findViewById(R.id.skill_area_layout);
        skillAreaView = (TextView) findViewById(R.id.skill_area_view);
        nicknameView = (EditText) findViewById(R.id.skill_nickname_view);
        nextButton = findViewById(R.id.skill_next);

        LinearLayout layout = (LinearLayout) findViewById(R.id.wheelskill);
        wheelSkill = new WheelSkill(layout);
        wheelSkill.init();
        wheelSkill.initWheelViews();
        wheelSkill.setBackgroundColor(getResources().getColor(R.color.transparent));
        wheelSkill.setDividerType(DividerType.NONE);
        wheelSkill.applyDividerType();
        wheelSkill.setTextColorOut(getResources().getColor(R.color._999999));
        wheelSkill.setTextColorCenter(getResources().getColor(R.color._0e0f1a));
        wheelSkill.setCenterLabel(true);
        // Each wheel change resets the indices that depend on it, so later reads of skills,
        // options and partitions stay within the current lists.
        wheelSkill.setOnItemSelectedListener(new WheelSkill.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelType wheelType, int position) {
                // A new skill brings its own options and unit, so option, count and partition all
                // go back to the first entry and the two lower wheels are refilled.
                if (wheelType == WheelType.SKILL) {
                    skillIndex = position;
                    if (skills != null) {
                        optionIndex = 0;
                        countIndex = 0;
                        partitionIndex = 0;
                        List<String> optionStrs = new ArrayList<>();
                        List<String> countStrs = new ArrayList<>();
                        SkillItem item = skills.get(skillIndex);
                        for (SkillItem.Option option : item.getOptions()) {
                            optionStrs.add(option.getName());
                        }
                        // Count entries are the numbers 1 to 5 joined with the skill's unit, for
                        // example "3" plus the unit at position 2.
                        for (int i = 1; i <= 5; i++) {
                            countStrs.add(i + item.getUnit());
                        }
                        wheelSkill.setItems(WheelType.OPTION, optionStrs, optionIndex);
                        wheelSkill.setItems(WheelType.COUNT, countStrs, countIndex);
                        updatePartitionView();
                    }
                } else if (wheelType == WheelType.OPTION) {
                    optionIndex = position;
                    // Changing the option resets the count wheel and countIndex to its first
                    // entry.
                    wheelSkill.resetWheel(WheelType.COUNT);
                    countIndex = 0;
                    // Partitions only depend on the option when they were grouped per option, so
                    // the partition row is refreshed only in that case.
                    if (partitionsByOption != null) {
                        partitionIndex = 0;
                        updatePartitionView();
                    }
                } else if (wheelType == WheelType.COUNT) {
                    countIndex = position;
                }
            }
        });
        nextButton.setOnClickListener(this);
        findViewById(R.id.skill_area_mask).setOnClickListener(this);

        handler = new WeakHandler<>(this);
        // Read before loadSkills because payParams decides which request is sent.
        if (getIntent().hasExtra("pay_params")) {
            payParams = (PayParamsItem) getIntent().getSerializableExtra("pay_params");
        }
        loadSkills();
    }

    /**
     * Repeats the whole load, for example after the error view was shown.
     */
    @Override
    protected final void onRetry() {
        loadSkills();
    }

    /**
     * Shows loading, then issues one of two requests; both callbacks report only through handler
     * messages, 0 for an error, 1 for an empty result and 2 for ready data.
     */
    private void loadSkills() {
        showLoading();
        if (payParams != null) {
            long anchorId = payParams.getAnchorId();
            // Product list restricted to the anchor's user id.
            HttpUrl url = HttpUrl.parse(ApiUrls.productContentListUrl).newBuilder().addQueryParameter("user_id", String.valueOf(anchorId)).build();
            Request request = new Request.Builder().get().url(url).build();
            RequestUtils.enqueue(request, new DefaultCallback() {
                @Override
                public BaseNet<ProductListUrlItem> parseResponse(String res) throws Exception {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseNet<ProductListUrlItem>>() {
                    }.getType();
                    BaseNet<ProductListUrlItem> itemBaseNet = gson.fromJson(res, type);
                    return itemBaseNet;
                }

                // This path passes only the code in arg1 and leaves obj empty.
                @Override
                public void onErrorCode(int code) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = code;
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(Object result) {
                    ProductListUrlItem data = (ProductListUrlItem) result;
                    if (data == null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        // Merge products by skill, collecting its options and the partitions of each skill/option pair
                        skills = new ArrayList<>();
                        partitionsByOption = new HashMap<>();
                        HashMap<Long, SkillItem> skillIdMap = new HashMap<>();
                        HashMap<Long, List<Long>> skillOptionIdMapTemp = new HashMap<>();
                        for (ProductItem productItem : data.getProducts()) {
                            SkillItem skillItem = productItem.getSkill();
                            if (!skillIdMap.containsKey(skillItem.getId())) {
                                skillIdMap.put(skillItem.getId(), skillItem);
                                List<Long> options = new ArrayList<>();
                                skillOptionIdMapTemp.put(skillItem.getId(), options);
                                List<SkillItem.Option> optionList = skillItem.getOptions();
                                List<SkillItem.Partition> partitions = skillItem.getExtra() == null ? null : skillItem.getExtra().getPartition();
                                if (optionList != null && optionList.size() > 0 && partitions != null && partitions
                                        .size() > 0) {
                                    SkillItem.Option option = optionList.get(0);
                                    options.add(option.getId());
                                    String key = skillItem.getId() + "_" + option.getId();
                                    if (partitionsByOption.containsKey(key)) {
                                        partitionsByOption.get(key).add(partitions.get(0));
                                    } else {
                                        List<SkillItem.Partition> list = new ArrayList<>();
                                        partitionsByOption.put(key, list);
                                        list.add(partitions.get(0));
                                    }
                                }
                                // The skill is listed even when it has no options or partitions.
                                skills.add(skillItem);
                            } else {
                                // Later products of the same skill contribute only their first
                                // option and first partition; a new option id is appended to the
                                // options of the SkillItem kept from the first product, so that
                                // one item gathers all options.
                                List<SkillItem.Option> optionList = skillItem.getOptions();
                                if (optionList != null && optionList.size() > 0) {
                                    SkillItem.Option option = optionList.get(0);
                                    if (!skillOptionIdMapTemp.get(skillItem.getId()).contains(option.getId())) {
                                        skillOptionIdMapTemp.get(skillItem.getId()).add(option.getId());
                                        skillIdMap.get(skillItem.getId()).getOptions().add(option);
                                    }

                                    List<SkillItem.Partition> partitions = skillItem.getExtra() == null ? null : skillItem.getExtra().getPartition();
                                    if (partitions != null && partitions.size() > 0) {
                                        // Partitions of repeated skill and option pairs pile up
                                        // under the same key, giving one list entry per product.
                                        String key = skillItem.getId() + "_" + option.getId();
                                        if (partitionsByOption.containsKey(key)) {
                                            partitionsByOption.get(key).add(partitions.get(0));
                                        } else {
                                            List<SkillItem.Partition> list = new ArrayList<>();
                                            list.add(partitions.get(0));
                                            partitionsByOption.put(key, list);
                                        }
                                    }
                                }
                            }
                        }
                        // Sent after the whole product list is merged, so handlerCallback sees
                        // complete skills and partitionsByOption.
                        Message msg = Message.obtain();
                        msg.what = 2;
                        handler.sendMessage(msg);

                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            Request request = new Request.Builder().get()
                    .url("https://api.example/us/v1/android/skill/content/list")
                    .build();

            final DataCallback callback = new DataCallback() {
                @Override
                public BaseNet<SkillItems> parseResponse(String res) throws Exception {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseNet<SkillItems>>() {
                    }.getType();
                    BaseNet<SkillItems> itemBaseNet = gson.fromJson(res, type);
                    return itemBaseNet;
                }

                @Override
                public void onError(NetError error) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = error;
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(Object result) {
                    SkillItems data = (SkillItems) result;
                    if (data == null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        // In this mode partitionsByOption stays null and each skill carries its
                        // own partitions.
                        skills = data.getSkills();
                        Message msg = Message.obtain();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }

            };
            RequestUtils.enqueue(request, callback);
        }
    }

    /**
     * Returns null before any skills are loaded; otherwise gives the current skill's partitions,
     * from the per-option map when it exists, else from the skill's extra data. A pair with no
     * stored partitions also yields null.
     */
    final List<SkillItem.Partition> getPartitions() {
        List<SkillItem.Partition> partitions;
        if (skills == null) {
            partitions = null;
        } else {
            SkillItem skillItem = skills.get(skillIndex);
            if (partitionsByOption == null) {
                partitions = skillItem.getExtra() == null ? null : skillItem.getExtra().getPartition();
            } else {
                SkillItem.Option option = skillItem.getOptions().get(optionIndex);
                String key = skillItem.getId() + "_" + option.getId();
                partitions = partitionsByOption.get(key);
            }
        }
        return partitions;
    }


    /**
     * Clears selectedPartition first, then sets it to the entry at partitionIndex and shows its
     * name; the row is hidden when the skill has no extra data or no or empty partitions, leaving
     * selectedPartition null.
     */
    final void updatePartitionView() {
        SkillItem skillItem = skills.get(skillIndex);
        selectedPartition = null;
        // The extra-data check also applies in product mode, where partitions are taken from the
        // map.
        if (skillItem.getExtra() == null || getPartitions() == null) {
            skillAreaLayout.setVisibility(View.GONE);
        } else {
            List<SkillItem.Partition> partitions = getPartitions();
            if (partitions.size() > 0) {
                skillAreaLayout.setVisibility(View.VISIBLE);
                selectedPartition = partitions.get(partitionIndex);
                skillAreaView.setText(selectedPartition.getName());
            } else {
                skillAreaLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a picker over the current partitions; the tap area only exists while the
            // partition row is visible.
            case R.id.skill_area_mask:
                DeviceUtils.hideKeyboard(this, nicknameView);
                // The picker is built once and reused; its items are reloaded on every open
                // because they depend on the current skill and option.
                if (pickerView == null) {
                    OptionsPickerView.Builder build = new OptionsPickerView.Builder(this, new
                            OptionsPickerView
                            .OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1) {
                                    LogUtils.debug("PlaceOrderActivity", "jd initOptionsView() options1=" +
                                            options1);
                                    // Keeps the index and the selected partition in step so
                                    // updatePartitionView and the next button use the user's
                                    // choice.
                                    partitionIndex = options1;
                                    selectedPartition = getPartitions().get(options1);
                                    skillAreaView.setText(selectedPartition.getName());
                                }
                            }).applyDefaults()
                            .applyStyle()
                            .setTextColorCenter(getResources().getColor(R.color._333333))
                            .setDividerColor(getResources().getColor(R.color._cccccc))
                            .setSubmitColor(getResources().getColor(R.color._007aff))
                            .setCancelColor(getResources().getColor(R.color._007aff));
                    pickerView = new OptionsPickerView<>(build);
                }
                List<String> partitionStrs = new ArrayList<>();
                List<SkillItem.Partition> partitions = getPartitions();
                for (SkillItem.Partition partition : partitions) {
                    partitionStrs.add(partition.getName());
                }
                pickerView.setPicker(partitionStrs);
                // Starts the picker on the partition currently shown.
                int pos = partitions.indexOf(selectedPartition);
                pickerView.setSelectOptions(pos);
                pickerView.show();
                break;

            case R.id.skill_next:
                // Ignored until skills have loaded.
                if (skills != null) {
                    DeviceUtils.hideKeyboard(this, nicknameView);
                    SkillItem skillItem = skills.get(skillIndex);
                    // Option and partition fields stay empty strings when the skill has no options
                    // or no partition is selected.
                    String optionIdStr = "";
                    String optionNameStr = "";
                    String partitionIdStr = "";
                    String partitionNameStr = "";
                    String numberStr = "";
                    String nicknameStr = "";
                    nicknameStr = nicknameView.getEditableText().toString().trim();
                    // Wheel position 0 means one unit, so position 2 orders 3.
                    numberStr = String.valueOf(countIndex + 1);
                    String unitStr = skillItem.getUnit();
                    if (skillItem.getOptions().size() > 0) {
                        SkillItem.Option op = skillItem.getOptions().get(optionIndex);
                        optionIdStr = String.valueOf(op.getId());
                        optionNameStr = op.getName();
                    }
                    if (selectedPartition != null) {
                        partitionIdStr = String.valueOf(selectedPartition.getId());
                        partitionNameStr = selectedPartition.getName();
                    }
                    // In payment mode the existing payParams is updated in place and forwarded,
                    // keeping values set by the caller such as the anchor and skill ids.
                    if (payParams != null) {
                        payParams.setSkill(skillItem.getName());
                        payParams.setNum(countIndex + 1);
                        payParams.setArea(optionNameStr);
                        payParams.setSkillOptionId(optionIdStr);
                        payParams.setSkillPartitionId(partitionIdStr);
                        payParams.setNickname(nicknameStr);
                        payParams.setUnit(unitStr);
                        PayActivity.start(this, payParams);
                    } else {
                        // Without payParams a fresh match request is built from the same
                        // selection, with ids turned into strings.
                        MatchParamsItem params = new MatchParamsItem();
                        params.setNumber(numberStr);
                        params.setPartId(partitionIdStr);
                        params.setPartName(partitionNameStr);
                        params.setSkillId(String.valueOf(skillItem.getId()));
                        params.setSkillName(skillItem.getName());
                        params.setSkillOptionId(optionIdStr);
                        params.setSkillOptionName(optionNameStr);
                        params.setNickname(nicknameStr);
                        params.setUnit(unitStr);
                        OrderMatchActivity.start(PlaceOrderActivity.this, params, skillItem.getStyle());
                    }

                }
                break;

        }
    }

    @Override
    public void handlerCallback(Message msg) {
        // Runs the results posted by loadSkills: 0 for a network error, 1 for empty data, 2 for
        // data ready to show.
        switch (msg.what) {
            case 0:
                NetError error = (NetError) msg.obj;
                NetErrorHandler.handleError(this, error);
            case 1:
                showDefaultError();
                break;
            case 2:
                clearStatusViews();
                // A successful but empty skill list is shown as the default error.
                if (skills == null || skills.size() == 0) {
                    showDefaultError();
                    return;
                }
                // Restores a previous selection from payParams; skill, count and option are set
                // first because getPartitions below reads skillIndex and optionIndex.
                if (payParams != null) {
                    for (SkillItem skill : skills) {
                        // If no skill id matches, skillIndex keeps its current value.
                        if (skill.getId() == payParams.getSkillId()) {
                            skillIndex = skills.indexOf(skill);
                            break;
                        }
                    }
                    // A stored number of 3 gives countIndex 2; zero or less leaves countIndex
                    // unchanged.
                    if (payParams.getNum() > 0) {
                        countIndex = payParams.getNum() - 1;
                    }
                    SkillItem skill = skills.get(skillIndex);
                    if (!TextUtils.isEmpty(payParams.getSkillOptionId())) {
                        for (SkillItem.Option option : skill.getOptions()) {
                            // Option and partition ids are stored as strings in payParams, so the
                            // loaded numeric ids are turned into strings for the comparison.
                            if (payParams.getSkillOptionId().equals(String.valueOf(option.getId()))) {
                                optionIndex = skill.getOptions().indexOf(option);
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(payParams.getSkillPartitionId())) {
                        List<SkillItem.Partition> partitions = getPartitions();
                        if (partitions != null) {
                            for (SkillItem.Partition partition : partitions) {
                                if (payParams.getSkillPartitionId().equals(String.valueOf(partition.getId()))) {
                                    partitionIndex = partitions.indexOf(partition);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Wheels are filled with the current indices, so a restored selection is shown
                // directly.
                List<String> skillList = new ArrayList<>();
                List<String> optionList = new ArrayList<>();
                List<String> countList = new ArrayList<>();
                for (SkillItem item : skills) {
                    skillList.add(item.getName());
                }
                SkillItem skill = skills.get(skillIndex);
                for (SkillItem.Option option : skill.getOptions()) {
                    optionList.add(option.getName());
                }
                for (int i = 1; i <= 5; i++) {
                    countList.add(i + skill.getUnit());
                }
                wheelSkill.setItems(WheelType.SKILL, skillList, skillIndex);
                wheelSkill.setItems(WheelType.OPTION, optionList, optionIndex);
                wheelSkill.setItems(WheelType.COUNT, countList, countIndex);
                updatePartitionView();
                break;
        }
    }

    /**
     * Payment done elsewhere ends this screen too.
     */
    @Subscribe
    public void onEventMainThread(PayFinishEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
