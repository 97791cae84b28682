package com.cyveto.coplay.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.cyveto.coplay.App;
import com.cyveto.coplay.bean.PushData;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.timchat.ui.LogoActivity;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.cyveto.coplay.home.HomeTestSupport.loginNewQqUser;
import static com.cyveto.coplay.home.HomeTestSupport.loginSeed;
import static com.cyveto.coplay.home.HomeTestSupport.nextStarted;
import static com.cyveto.coplay.home.HomeTestSupport.startedClass;
import static com.cyveto.coplay.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 launch and J10 deep links, and the launch routing rules: from LogoActivity, the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetLogin();
        HomeTestSupport.clearStarted();
    }

    private static LogoActivity launch(Intent intent) {
        if (intent.getData() == null) {
            intent.setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
        } else { // a link resolves through the manifest's intent filter, as when opened from outside the app
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo;
            assertEquals(LogoActivity.class.getName(), info.name);
            intent.setClassName(info.packageName, info.name);
        }
        return Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
    }

    /** J1: the splash fetches server time and settings, then a normal start opens the main screen. */
    @Test
    public void normalStartFetchesConfigAndOpensMain() throws Exception {
        final LogoActivity logo = launch(new Intent(Intent.ACTION_MAIN));
        Intent next = nextStarted("main screen");
        assertEquals(MainActivity.class.getName(), startedClass(next));
        assertTrue(logo.isFinishing());
        waitUntil("settings stored", () -> PrefsUtil.getString(App.getContext(), "wallet_image") != null);
        assertEquals("http://img.example/wallet/banner.png", PrefsUtil.getString(App.getContext(), "wallet_image"));
        assertEquals("html", PrefsUtil.getString(App.getContext(), "activity_type"));
        assertEquals("1", PrefsUtil.getString(App.getContext(), "activity_id"));
        assertEquals("https://download.example/update/app.xml", PrefsUtil.getString(App.getContext(), "app_check_url"));
        waitUntil("server time", () -> PrefsUtil.getLongOrDefault(App.getContext(), "server_time_diff", 99999L) != 99999L);
        assertTrue(Math.abs(PrefsUtil.getLong(App.getContext(), "server_time_diff")) < 60);
    }

    /** J1: leaving the splash and coming back opens the main screen once. */
    @Test
    public void splashLeftAndResumedOpensMainOnce() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
        Robolectric.buildActivity(LogoActivity.class, intent).setup().pause().resume();
        assertEquals(MainActivity.class.getName(), startedClass(nextStarted("main screen")));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** J1: a logged-in user's info is fetched again at launch and stored. */
    @Test
    public void launchRefreshesTheUsersInfo() throws Exception {
        loginSeed("13800000001");
        LoginHelper.saveLoginValue("user_name", "stale");
        launch(new Intent(Intent.ACTION_MAIN));
        waitUntil("user info", () -> "测试用户".equals(LoginHelper.getLoginValue("user_name")));
        assertEquals(MainActivity.class.getName(), startedClass(nextStarted("main screen")));
    }

    /** Routing: a logged-in user without a mobile (identify "0", reason "mobile") must bind one. */
    @Test
    public void userWithoutMobileIsSentToBindIt() throws Exception {
        loginNewQqUser();
        assertEquals("0", LoginHelper.getLoginValue("value_identify"));
        assertEquals("mobile", LoginHelper.getLoginValue("value_reason"));
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("com.cyveto.coplay.login.TelephoneBindActivity", startedClass(nextStarted("bind page")));
    }

    /** Routing: a PUSH launch with a valid PushData goes where the push says, an invalid one home. */
    @Test
    public void pushLaunchRoutesThePush() throws Exception {
        PushData push = new PushData();
        push.setType("user");
        push.setTitle("小鹿上线了");
        PushData.PushExtra extra = new PushData.PushExtra();
        extra.setId("10001");
        push.setData(extra);
        LogoActivity logo = launch(new Intent("com.cyveto.coplay.PUSH").putExtra("data", push));
        Intent next = nextStarted("anchor page");
        assertEquals("com.cyveto.coplay.anchor.AnchorDetailActivity", startedClass(next));
        assertEquals(10001L, next.getLongExtra("type_anchor_id", 0));
        assertTrue(logo.isFinishing());

        PushData invalid = new PushData();
        invalid.setType("user");
        invalid.setData(new PushData.PushExtra());
        launch(new Intent("com.cyveto.coplay.PUSH").putExtra("data", invalid));
        assertEquals(MainActivity.class.getName(), startedClass(nextStarted("main screen")));
    }

    /** Routing: a chat push opens the main screen on its chat tab. */
    @Test
    public void chatPushOpensTheChatTab() throws Exception {
        launch(new Intent("com.cyveto.coplay.IMCHAT"));
        Intent next = nextStarted("main screen");
        assertEquals(MainActivity.class.getName(), startedClass(next));
        assertEquals("tabChat", next.getStringExtra("skipAction"));
    }

    /** J10: an "h5" link opens the in-app web page with the link's url and title. */
    @Test
    public void h5LinkOpensTheWebPage() throws Exception {
        Uri uri = Uri.parse("https://app.example/link/h5?url="
                + Uri.encode("https://app.example/app/coupon_rule.html") + "&title=" + Uri.encode("优惠规则"));
        LogoActivity logo = launch(new Intent(Intent.ACTION_VIEW, uri));
        Intent next = nextStarted("web page");
        assertEquals("com.cyveto.coplay.common.WebActivity", startedClass(next));
        WebViewItem item = (WebViewItem) next.getSerializableExtra("webview_item");
        assertEquals("https://app.example/app/coupon_rule.html", item.getUrl());
        assertEquals("优惠规则", item.getTitle());
        assertTrue(logo.isFinishing());
    }

    /** J10: a "user" link opens that anchor's profile. */
    @Test
    public void userLinkOpensTheAnchor() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/link/user?id=10002")));
        Intent next = nextStarted("anchor page");
        assertEquals("com.cyveto.coplay.anchor.AnchorDetailActivity", startedClass(next));
        assertEquals(10002L, next.getLongExtra("type_anchor_id", 0));
    }

    /** Routing: a link the router doesn't know, or one without scene data, ends on the main screen. */
    @Test
    public void unknownLinkFallsBackToMain() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/link/shop?id=3")));
        assertEquals(MainActivity.class.getName(), startedClass(nextStarted("main screen")));
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/link/h5")));
        assertEquals(MainActivity.class.getName(), startedClass(nextStarted("main screen after 3 s")));
    }
}
