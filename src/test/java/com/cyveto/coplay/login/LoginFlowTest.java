/*
 * Runs the account entry flows through the app's own pages against the account server, which keeps
 * its users for as long as it runs. Each test takes a new mobile number from newMobile, reaches
 * the server directly through AccountTestSupport for preconditions and SMS codes, and follows the
 * pages the app starts with nextStarted. A result is judged by the page that comes next, by
 * LoginHelper's login state, or by a later direct server call that only succeeds if the change was
 * saved. LoginHelper is logged out before and after each test because its state survives the
 * test's app.
 */
package com.cyveto.coplay.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.login.utils.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static com.cyveto.coplay.login.AccountTestSupport.click;
import static com.cyveto.coplay.login.AccountTestSupport.hasCode;
import static com.cyveto.coplay.login.AccountTestSupport.newMobile;
import static com.cyveto.coplay.login.AccountTestSupport.nextStarted;
import static com.cyveto.coplay.login.AccountTestSupport.open;
import static com.cyveto.coplay.login.AccountTestSupport.register;
import static com.cyveto.coplay.login.AccountTestSupport.smsCode;
import static com.cyveto.coplay.login.AccountTestSupport.thirdPartyLogin;
import static com.cyveto.coplay.login.AccountTestSupport.tokenGet;
import static com.cyveto.coplay.login.AccountTestSupport.type;
import static com.cyveto.coplay.login.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24-J27: login entry, password login and SMS register, password reset, phone binding, each
 * through the app's pages against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * A plain activity used only as the caller of the pages' static start methods, whose intents
     * nextStarted then returns.
     */
    private final Activity host = AccountTestSupport.host();

    /** LoginHelper caches the login in static fields, which outlive a test's app. */
    @Before
    @After
    public void loggedOut() {
        LoginHelper.logout();
    }

    /**
     * Typing the whole number in one step would skip the first-character change, so the first
     * digit is entered on its own first.
     */
    private static void enterPhone(LoginActivity login, String mobile) {
        // The first character swaps in the go button; later text is checked as a number.
        type(login, R.id.telephone_area, mobile.substring(0, 1));
        type(login, R.id.telephone_area, mobile);
    }

    @Test
    public void j24_loginEntry() throws Exception {
        // A new number goes to the register mode and gets a code.
        String mobile = newMobile();
        // A new login page for each case, since clicking go finishes the page that was used.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enterPhone(login, mobile);
        click(login, R.id.go_btn);
        Intent next = nextStarted("the register page");
        assertEquals(TelephoneLoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The type_value extra chooses the page's mode: false for register and true for login, as
        // checked in the second case.
        assertFalse(next.getBooleanExtra("type_value", true));
        // Going to the register page also makes the server send a six-character code to the new
        // number.
        assertEquals(6, smsCode(mobile).length());
        assertTrue(login.isFinishing());

        // A registered number goes to the login mode.
        String known = newMobile();
        // Registering through the server first makes this number known, so go leads to the login
        // mode instead.
        register(known, "pass_1234");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enterPhone(login, known);
        click(login, R.id.go_btn);
        assertTrue(nextStarted("the login page").getBooleanExtra("type_value", false));

        // The agreement opens in the web page.
        click(login, R.id.user_protocol);
        assertEquals(WebActivity.class.getName(), nextStarted("the agreement").getComponent().getClassName());

        // QQ login through ShareSDK makes a user that still needs a phone number.
        ShareSDK.setAuthorizedAccountForTest(QQ.NAME, "qq" + newMobile(), "qq-token", "QQ user");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.iv_qq);
        next = nextStarted("the bind page");
        assertEquals(TelephoneBindActivity.class.getName(), next.getComponent().getClassName());
        // The QQ user counts as logged in, but the stored reason "mobile" means a phone number
        // still has to be bound, which is why the bind page follows.
        assertTrue(LoginHelper.isLoggedIn());
        assertEquals("mobile", LoginHelper.getLoginValue("value_reason"));

        // WeChat needs its client; an authorisation WeChat refuses is reported.
        LoginHelper.logout();
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(page, R.id.iv_wechat);
        // Without the com.tencent.mm package the click only shows a toast; after it is installed
        // the same click goes on to authorisation.
        assertEquals(page.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        click(page, R.id.iv_wechat);
        // The refusal is reported asynchronously, so the test polls the latest toast; afterwards
        // no login may remain.
        waitUntil("the refusal", () -> page.getString(R.string.login_third_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginHelper.isLoggedIn());
    }

    @Test
    public void j25_smsRegisterThenPasswordLogin() throws Exception {
        String mobile = newMobile();
        // The register page is opened directly here, so the code that the login page would request
        // is requested first.
        AccountTestSupport.get("/us/v1/android/resource/check?action=smscode&mobile=" + mobile);
        TelephoneLoginRegisterActivity.start(host, mobile, false);
        TelephoneLoginRegisterActivity page = open(nextStarted("the register page"));

        // Resend works only after the 60 s countdown, and sends a new code.
        String first = smsCode(mobile);
        assertFalse(page.findViewById(R.id.wait_time).isEnabled());
        // Moves the main looper's clock past the 60-second countdown instead of waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(page.findViewById(R.id.wait_time).isEnabled());
        click(page, R.id.wait_time);
        // Polls because the resend reaches the server in the background; a different code proves a
        // new one was sent.
        waitUntil("a new code", () -> !smsCode(mobile).equals(first));

        // In register mode the telephone_area field holds the SMS code, and in login mode it holds
        // the password.
        type(page, R.id.telephone_area, smsCode(mobile));
        type(page, R.id.login_password_area, "pass_1234");
        click(page, R.id.register_go_btn);
        // A new account has no profile yet, so the profile page follows.
        assertEquals(FinishDataActivity.class.getName(), nextStarted("the profile page").getComponent().getClassName());
        assertTrue(LoginHelper.isLoggedIn());
        // The register page closes itself after handing over to the profile page.
        assertTrue(page.isFinishing());

        LoginHelper.logout();
        TelephoneLoginRegisterActivity.start(host, mobile, true);
        page = open(nextStarted("the login page"));
        type(page, R.id.telephone_area, "pass_1234");
        click(page, R.id.go_btn);
        // A password login starts no page here, so the login state itself is polled.
        waitUntil("the password login", LoginHelper::isLoggedIn);
    }

    @Test
    public void j26_resetPassword() throws Exception {
        String mobile = newMobile();
        register(mobile, "pass_1234");
        // The number must already be registered, or there would be no password to reset.
        FindPasswordActivity.start(host, mobile);
        FindPasswordActivity page = open(nextStarted("the reset page"));
        click(page, R.id.retry_send_identify);
        // The reset page sends its code in the background, so the test polls the server until a
        // code exists.
        waitUntil("a code", () -> hasCode(mobile));
        type(page, R.id.sms_identify_area, smsCode(mobile));
        type(page, R.id.login_password_area, "newpass_99");
        click(page, R.id.go_btn);
        // A successful reset also logs the user in.
        waitUntil("the reset login", LoginHelper::isLoggedIn);
        assertTrue(page.isFinishing());
        // The server now takes the new password.
        tokenGet(mobile, "newpass_99", null);
    }

    @Test
    public void j27_bindPhone() throws Exception {
        // A WeChat account made on the server has no phone number, which is the state the bind
        // page expects.
        TokenItem item = thirdPartyLogin("wechat", "wx" + newMobile());
        LoginHelper.saveTokenItem(item);
        TelephoneBindActivity.start(host);
        TelephoneBindActivity page = open(nextStarted("the bind page"));
        String mobile = newMobile();
        type(page, R.id.telephone_area, mobile);
        click(page, R.id.wait_time);
        waitUntil("a code", () -> hasCode(mobile));
        type(page, R.id.identify_code_area, smsCode(mobile));
        type(page, R.id.login_password_area, "pass_1234");
        click(page, R.id.go_btn);
        // Bound, but the profile is still missing.
        assertEquals(FinishDataActivity.class.getName(), nextStarted("the profile page").getComponent().getClassName());
        assertTrue(page.isFinishing());
        // The bound number now logs in with the password set during binding.
        tokenGet(mobile, "pass_1234", null);

        // Leaving the bind page logs out.
        TelephoneBindActivity.start(host);
        page = open(nextStarted("the bind page again"));
        // Leaving the bind page without binding drops the third-party login.
        page.onBackPressed();
        assertFalse(LoginHelper.isLoggedIn());
    }
}
