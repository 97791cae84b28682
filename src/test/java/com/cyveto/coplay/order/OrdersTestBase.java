package com.cyveto.coplay.order;

import com.alipay.sdk.app.PayTask;
import com.cyveto.coplay.login.utils.LoginHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order tests run on Robolectric and leave no login and no paid-payments switch behind. */
@RunWith(RobolectricTestRunner.class)
public abstract class OrdersTestBase {

    @After
    public void reset() {
        PayTask.setPaidForTest(false);
        LoginHelper.logout();
    }
}
