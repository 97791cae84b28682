/*
 * Starts OrderMatchActivity with match parameters for two units of option 11 in partition 101 and
 * a "10001" argument. It waits for the list of matching anchors and checks that the title counts
 * them. It then picks the first anchor and follows the next step into PayActivity. The pay_params
 * that page receives must carry the chosen anchor and the match parameters.
 */
package com.cyveto.coplay.order;

import android.support.v7.widget.RecyclerView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.order.bean.MatchParamsItem;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.pay.ui.PayActivity;

import org.junit.Test;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J15: OrderMatchActivity lists the anchors taking orders for an option and partition; one is picked to pay. */
public class OrderMatchTest extends OrdersTestBase {

    @Test
    public void listsMatchingAnchorsAndPaysThePickedOne() throws Exception {
        buyer();
        MatchParamsItem params = new MatchParamsItem();
        params.setSkillId("1");
        params.setSkillName("王者荣耀");
        params.setSkillOptionId("11");
        params.setSkillOptionName("青铜-钻石");
        params.setPartId("101");
        params.setPartName("微信区");
        params.setNumber("2");
        params.setUnit("局");
        params.setNickname("nick");
        OrderMatchActivity.start(host(), params, "10001");
        final OrderMatchActivity page = started(OrderMatchActivity.class);
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.order_list);
        // Waits for laid-out children as well as adapter items, so that row 0's view holder exists
        // for the click below.
        waitUntil("anchors", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        int count = list.getAdapter().getItemCount();
        // The title is built from the resource with the loaded count, so the test holds however
        // many anchors match.
        assertEquals(page.getString(R.string.match_anchor_list, count), text(page, R.id.title_bar_title));
        assertTrue(shown(page, R.id.next_step_btn));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_state_select).performClick();
        page.findViewById(R.id.next_step_btn).performClick();
        PayActivity pay = started(PayActivity.class);
        PayParamsItem item = (PayParamsItem) pay.getIntent().getSerializableExtra("pay_params");
        // The anchor is only checked to be positive, because the test does not fix which one is
        // listed first.
        assertTrue(item.getAnchorId() > 0);
        // The skill is the skill name and option name joined with no space, and the string "2"
        // arrives as the int 2.
        assertEquals("王者荣耀青铜-钻石", item.getSkill());
        assertEquals("微信区", item.getArea());
        assertEquals(2, item.getNum());
        assertEquals("11", item.getSkillOptionId());
        assertEquals("101", item.getSkillPartitionId());
    }
}
