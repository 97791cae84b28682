/*
 * Drives PlaceOrderActivity with its three wheels (skill, option, count) and its partition picker.
 * With no anchor the skills come from the general list and the next button opens
 * OrderMatchActivity with a MatchParamsItem. With an anchor the wheels are filled from that
 * anchor's products and preset from the PayParamsItem, and the next button opens PayActivity
 * instead. A PayFinishEvent posted on EventBus then closes the page.
 */
package com.cyveto.coplay.order;

import android.app.Dialog;

import com.cyveto.coplay.R;
import com.cyveto.coplay.datepickerview.OptionsPickerView;
import com.cyveto.coplay.datepickerview.view.WheelSkill.WheelType;
import com.cyveto.coplay.order.bean.MatchParamsItem;
import com.cyveto.coplay.pay.bean.PayFinishEvent;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.pay.ui.PayActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J14: placing an order on PlaceOrderActivity, with no anchor (to matching) and with one (to payment). */
public class PlaceOrderTest extends OrdersTestBase {

    @Test
    public void wheelsAndPartitionPickerLeadToMatching() throws Exception {
        buyer();
        // A null item means there is no anchor, so the page loads every skill and ends in
        // matching.
        PlaceOrderActivity.start(host(), null);
        final PlaceOrderActivity page = started(PlaceOrderActivity.class);
        // The wheels fill asynchronously, so the test waits for three skills before it touches the
        // option and count wheels.
        waitUntil("skills", () -> page.wheelSkill.getWheel(WheelType.SKILL).getItemsCount() == 3);
        assertEquals(3, page.wheelSkill.getWheel(WheelType.OPTION).getItemsCount());
        // Moving the option wheel one step selects the second option, which the match parameters
        // below carry as id "12", 星耀.
        page.wheelSkill.getWheel(WheelType.OPTION).scrollBy(1);
        // Two steps put the count wheel at index 2, which is sent as number "3", so the index is
        // the count minus one.
        page.wheelSkill.getWheel(WheelType.COUNT).scrollBy(2);
        // Before the picker is used, the partition is the first area, 微信区.
        assertEquals("微信区", text(page, R.id.skill_area_view));

        page.findViewById(R.id.skill_area_mask).performClick();
        // The picker is the most recent dialog; one step moves it from 微信区 to QQ区, whose id "102"
        // reaches the match parameters.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((OptionsPickerView<?>) picker).getWheel().scrollBy(1);
        picker.findViewById(R.id.picker_submit).performClick();
        assertEquals("QQ区", text(page, R.id.skill_area_view));
        ((android.widget.EditText) page.findViewById(R.id.skill_nickname_view)).setText("峡谷老司机");
        page.findViewById(R.id.skill_next).performClick();

        OrderMatchActivity match = started(OrderMatchActivity.class);
        MatchParamsItem params = (MatchParamsItem) match.getIntent().getSerializableExtra("params");
        assertEquals("10001", match.getIntent().getStringExtra("style"));
        assertEquals("王者荣耀", params.getSkillName());
        assertEquals("12", params.getSkillOptionId());
        assertEquals("星耀", params.getSkillOptionName());
        assertEquals("102", params.getPartId());
        assertEquals("3", params.getNumber());
        assertEquals("峡谷老司机", params.getNickname());
    }

    @Test
    public void withAnAnchorItsProductsPrefillTheWheelsAndLeadToPayment() throws Exception {
        buyer();
        // The item names the anchor and the skill, option, partition and count the wheels should
        // start on.
        PayParamsItem item = new PayParamsItem();
        item.setAnchorId(ANCHOR);
        item.setSkillId(1);
        item.setSkillOptionId("11");
        item.setSkillPartitionId("102");
        item.setNum(2);
        PlaceOrderActivity.start(host(), item);
        final PlaceOrderActivity page = started(PlaceOrderActivity.class);
        // The anchor sells 王者荣耀 (青铜-钻石 in two areas, 星耀) and 语音聊天.
        waitUntil("products", () -> page.wheelSkill.getWheel(WheelType.SKILL).getItemsCount() == 2);
        assertEquals(2, page.wheelSkill.getWheel(WheelType.OPTION).getItemsCount());
        // Two rounds are preset as count index 1, the same minus-one offset that turned index 2
        // into "3" above.
        assertEquals(1, page.wheelSkill.getWheel(WheelType.COUNT).getCurrentItem());
        assertEquals("QQ区", text(page, R.id.skill_area_view));
        // With an anchor, the same next button leads to payment instead of matching.
        page.findViewById(R.id.skill_next).performClick();

        PayActivity pay = started(PayActivity.class);
        PayParamsItem params = (PayParamsItem) pay.getIntent().getSerializableExtra("pay_params");
        assertEquals(ANCHOR, params.getAnchorId());
        assertEquals("王者荣耀", params.getSkill());
        assertEquals("11", params.getSkillOptionId());
        assertEquals("102", params.getSkillPartitionId());
        assertEquals(2, params.getNum());

        // A finished payment closes the order page.
        EventBus.getDefault().post(new PayFinishEvent());
        // Finishing the page proves it was registered on EventBus while it stayed open.
        assertTrue(page.isFinishing());
    }
}
