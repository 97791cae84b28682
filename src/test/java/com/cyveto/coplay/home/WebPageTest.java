/*
 * Opens the in-app web page on a fixed URL and checks its title, the URL it loads and the cookies
 * it sets. Page script is imitated by fromPage, which finds the JavaScript interface the
 * Robolectric shadow recorded for the web view and calls its send method with a bridge message.
 * Each message names a handler (login, jumpTo, share), and the test checks the activity or dialog
 * that follows. A last test logs in while the page is open and polls the web view's last evaluated
 * script for the loginCallback call that carries the token.
 */
package com.cyveto.coplay.home;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.web.WebViewItem;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static com.cyveto.coplay.home.HomeTestSupport.loginSeed;
import static com.cyveto.coplay.home.HomeTestSupport.nextStarted;
import static com.cyveto.coplay.home.HomeTestSupport.open;
import static com.cyveto.coplay.home.HomeTestSupport.startedClass;
import static com.cyveto.coplay.home.HomeTestSupport.texts;
import static com.cyveto.coplay.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the in-app web page, its JS bridge (login, share, jumpTo, loginCallback) and its cookies. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * Loaded by every test here, and also the URL that RecommendTest expects its html slide to
     * open.
     */
    private static final String URL = "https://app.example/app/coupon_rule.html";

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetLogin();
        HomeTestSupport.clearStarted();
    }

    /**
     * The page takes its URL and title from one serialized WebViewItem extra; open builds and
     * resumes the activity from the intent.
     */
    private static WebActivity openPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("webview_item", new WebViewItem(URL, "优惠规则"));
        return open(intent);
    }

    private static BridgeWebView webView(WebActivity page) {
        return (BridgeWebView) page.findViewById(R.id.common_webview);
    }

    /** What the page's script does: hands a bridge message to the app's JavaScript interface. */
    private static void fromPage(WebView webView, String message) throws Exception {
        // The shadow keeps the object the page registered under BridgeWebView.JS_INTERFACE; if it
        // is null, the bridge was never set up and every bridge check below would be meaningless.
        Object port = shadowOf(webView).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        assertNotNull(port);
        Method send = port.getClass().getMethod("send", String.class);
        // The interface object's class may not be public, so the method is made accessible before
        // it is invoked reflectively.
        send.setAccessible(true);
        send.invoke(port, message);
        // The condition is already true, so the wait makes a single pass; it is used here to let
        // work that the bridge posted run before the caller asserts.
        waitUntil("bridge message", () -> true);
    }

    @Test
    public void pageLoadsWithTitleAndCookies() throws Exception {
        WebActivity page = openPage();
        assertTrue(texts(page.findViewById(R.id.editTitle)).contains("优惠规则"));
        // Robolectric does not fetch the page; the shadow only records the URL passed to loadUrl.
        assertEquals(URL, shadowOf(webView(page)).getLastLoadedUrl());
        // The cookies are read for the service host, not for the page's own host, so they must
        // have been set for that domain.
        String cookies = CookieManager.getInstance().getCookie("service.example");
        assertTrue(cookies, cookies.contains("coplay_version=1.0"));
        assertTrue(cookies, cookies.contains("coplay_cid="));
    }

    @Test
    public void bridgeOpensLoginShareAndJumps() throws Exception {
        WebActivity page = openPage();
        BridgeWebView webView = webView(page);
        // A bridge message is JSON with handlerName and data; for jumpTo below, data is itself a
        // JSON string, which is why its quotes are escaped twice.
        fromPage(webView, "{\"handlerName\":\"login\",\"data\":\"\"}");
        assertEquals("com.cyveto.coplay.login.LoginActivity", startedClass(nextStarted("login page")));

        // jumpTo chooses its target by type: ex_user opens the anchor page with data.id as
        // type_anchor_id, news opens a new web page on data.url, and order opens the order page.
        fromPage(webView, "{\"handlerName\":\"jumpTo\",\"data\":\"{\\\"type\\\":\\\"ex_user\\\",\\\"data\\\":{\\\"id\\\":10001}}\"}");
        Intent next = nextStarted("anchor page");
        assertEquals("com.cyveto.coplay.anchor.AnchorDetailActivity", startedClass(next));
        assertEquals(10001L, next.getLongExtra("type_anchor_id", 0));

        fromPage(webView, "{\"handlerName\":\"jumpTo\",\"data\":\"{\\\"type\\\":\\\"news\\\",\\\"data\\\":{\\\"url\\\":\\\"https://app.example/news/1.html\\\"}}\"}");
        next = nextStarted("news page");
        assertEquals(WebActivity.class.getName(), startedClass(next));
        assertEquals("https://app.example/news/1.html", ((WebViewItem) next.getSerializableExtra("webview_item")).getUrl());

        fromPage(webView, "{\"handlerName\":\"jumpTo\",\"data\":\"{\\\"type\\\":\\\"order\\\",\\\"data\\\":{\\\"anchor_id\\\":10001,\\\"skill_id\\\":1,\\\"quantity\\\":2}}\"}");
        assertEquals("com.cyveto.coplay.order.PlaceOrderActivity", startedClass(nextStarted("order page")));

        // The share handler starts no activity; it shows a dialog, so the latest shown dialog is
        // checked instead.
        fromPage(webView, "{\"handlerName\":\"share\",\"data\":\"\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** After a login the page gets loginCallback with the token, and the token cookie is set. */
    @Test
    public void loginIsReportedToThePage() throws Exception {
        WebActivity page = openPage();
        // The login happens after the page is open, so the page must react to the login itself
        // rather than read it when it starts.
        TokenItem token = loginSeed("13800000001");
        waitUntil("login callback", () -> {
            // Polls the last script the web view evaluated until it calls loginCallback, because
            // the callback arrives after the login has been stored.
            String script = shadowOf(webView(page)).getLastEvaluatedJavascript();
            return script != null && script.contains("loginCallback");
        });
        // The same script must carry the token string returned by the login.
        assertTrue(shadowOf(webView(page)).getLastEvaluatedJavascript().contains(token.getToken()));
        String cookies = CookieManager.getInstance().getCookie("service.example");
        assertTrue(cookies, cookies.contains("coplay_utoken=" + token.getToken()));
    }
}
