/*
 * Drives ReChargeActivity's coin top-up. A shared helper opens the page and waits for its four
 * packs. One test pays a pack through Alipay and checks that the balance text and the server coins
 * go up. The other covers an unpaid Alipay result, then the WeChat path, whose answer is fed by
 * hand to the listener held by PayListenerManager.
 */
package com.cyveto.coplay.order;

import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.pay.PayListenerManager;
import com.cyveto.coplay.pay.ui.ReChargeActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;

/** J17: ReChargeActivity tops up coins by Alipay through its stand-in; WeChat goes through WxPayer and its listener. */
public class RechargeTest extends OrdersTestBase {

    /**
     * Opens the page, waits for the four packs to load, and checks that the first pack, ¥6.00, is
     * preselected.
     */
    private static ReChargeActivity openWithPacks() throws Exception {
        ReChargeActivity.start(host());
        final ReChargeActivity page = started(ReChargeActivity.class);
        final ViewGroup packs = (ViewGroup) page.findViewById(R.id.choice_money_flexlayout);
        waitUntil("packs", () -> packs.getChildCount() == 4);
        assertEquals("实付：￥6.00", text(page, R.id.need_pay_money_tv));
        return page;
    }

    @Test
    public void aPaidTopUpCreditsThePackAndRefreshesTheBalance() throws Exception {
        TokenItem me = buyer();
        PayTask.setPaidForTest(true);
        final ReChargeActivity page = openWithPacks();
        // A fresh buyer with no top-up starts at a balance of 0.0.
        assertEquals("0.0", text(page, R.id.balance_tv));
        ((ViewGroup) page.findViewById(R.id.choice_money_flexlayout)).getChildAt(1).performClick();
        // The second pack, index 1, is ¥30.00.
        assertEquals("实付：￥30.00", text(page, R.id.need_pay_money_tv));
        page.findViewById(R.id.order_tv).performClick();
        waitUntil("balance", () -> text(page, R.id.balance_tv).equals("30.0"));
        assertEquals("充值成功", toast());
        // ¥30.00 credits 3000 coins, which the page shows as 30.0, a hundred coins to the yuan.
        assertEquals(3000, coins(me));
    }

    @Test
    public void anUnpaidTopUpIsCancelledAndWechatNeedsItsApp() throws Exception {
        TokenItem me = buyer();
        // PayTask now reports the payment as not made, so the top-up ends in the cancel toast.
        PayTask.setPaidForTest(false);
        ReChargeActivity page = openWithPacks();
        page.findViewById(R.id.order_tv).performClick();
        waitUntil("cancel", () -> toast().equals("充值已取消"));

        // WeChat is chosen, and the version toast shows the test environment cannot hand the
        // payment to a WeChat app.
        page.findViewById(R.id.wechat_pay_mothed_layout).performClick();
        page.findViewById(R.id.order_tv).performClick();
        waitUntil("wechat", () -> toast().equals(page.getString(R.string.please_check_right_wechat_version)));
        // WeChat's answer reaches the listener PayListenerManager keeps: a cancelled payment says so.
        PayResp cancelled = new PayResp();
        // In the WeChat SDK, -2 is the user-cancel code.
        cancelled.errCode = -2;
        PayListenerManager.getInstance().getWxPayResultCallback().onWechatResp(cancelled);
        waitUntil("wechat cancel", () -> toast().equals("充值已取消"));
        // Neither the cancelled Alipay top-up nor the WeChat one credits any coins.
        assertEquals(0, coins(me));
    }
}
