/*
 * Exercises the IM session through the app's own entry points: LoginHelper for login and logout,
 * and IMLoginManager.login, which reads the stored user_id and value_sig, for a launch. Each test
 * polls with waitFor until background IM callbacks reach the main looper, then checks three views
 * of the session together: IMLoginManager.isLoggedIn, TIMManager's login user (empty string when
 * out) and UserInfo's id (null when out). Server events, such as expiring the sig or logging the
 * same account in again, are triggered through HTTP endpoints and must end the app login as well.
 */
package com.cyveto.coplay.timchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.login.AccountTestSupport;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.timchat.model.UserInfo;
import com.cyveto.coplay.timchat.ui.LogoActivity;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static com.cyveto.coplay.timchat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J36: IM login with the sig the app's server issued (at login and at launch), logout, the end of the
 * session when the server answers 10004 for the sig or a login of the same user elsewhere forces it offline,
 * and the notification of new messages (IMCHAT action).
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    @After
    public void tearDown() {
        // Closes opened activities and ends any login still active, so each test begins logged
        // out.
        appLogout();
    }

    @Test
    public void loginThenLogout() throws Exception {
        String me = id(appLoginNew());
        assertEquals(me, TIMManager.getInstance().getLoginUser());
        assertEquals(me, UserInfo.getInstance().getId());

        LoginHelper.logout();
        waitFor("IM logout", () -> !IMLoginManager.getInstance().isLoggedIn());
        assertEquals("", TIMManager.getInstance().getLoginUser());
        assertNull(UserInfo.getInstance().getId());
    }

    @Test
    public void launchLogsInWithTheStoredSig() throws Exception {
        // newUser registers on the server only; the app itself is not logged in, so the launch
        // path must work from the two stored values alone.
        TokenItem item = newUser();
        LoginHelper.saveLoginValue("user_id", id(item));
        LoginHelper.saveLoginValue("value_sig", item.getSig());
        IMLoginManager.getInstance().login();
        waitFor("IM login", () -> IMLoginManager.getInstance().isLoggedIn());
        assertEquals(id(item), TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void wrongSigIsRefused() throws Exception {
        // A real user id paired with a bad sig; the refusal shows up as UserInfo's id being
        // cleared.
        LoginHelper.saveLoginValue("user_id", id(newUser()));
        LoginHelper.saveLoginValue("value_sig", "not-a-sig");
        IMLoginManager.getInstance().login();
        waitFor("login error", () -> UserInfo.getInstance().getId() == null);
        assertFalse(IMLoginManager.getInstance().isLoggedIn());
        assertEquals("", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void expiredSigEndsTheSessionAndTheAppLogin() throws Exception {
        TokenItem item = appLoginNew();
        assertTrue(LoginHelper.isLoggedIn());
        // Expiring the sig on the server must reach the app and clear the IM session and
        // LoginHelper's login together.
        data("/stub/v1/token/expire", json("sig", item.getSig()));
        waitFor("sig expired", () -> !IMLoginManager.getInstance().isLoggedIn());
        assertFalse(LoginHelper.isLoggedIn());
        assertNull(UserInfo.getInstance().getId());
    }

    @Test
    public void loginOnAnotherDeviceForcesThisOneOffline() throws Exception {
        String mobile = AccountTestSupport.newMobile();
        appLogin(AccountTestSupport.register(mobile, "pass_1234"));
        // A second token for the same mobile, then an IM login with it, takes over the account,
        // which must push this session offline.
        TokenItem other = AccountTestSupport.tokenGet(mobile, "pass_1234", null);
        data("/im/v1/login", json("identifier", id(other), "sig", other.getSig()));
        waitFor("forced offline", () -> !IMLoginManager.getInstance().isLoggedIn());
        assertFalse(LoginHelper.isLoggedIn());
        assertNull(UserInfo.getInstance().getId());
        assertEquals("", TIMManager.getInstance().getLoginUser());
    }

    private static Notification notification(NotificationManager manager, String text) {
        // Matches a posted notification by its exact content text; null when none, so waitFor can
        // poll it. String.valueOf turns a missing text into "null", which no random text equals.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void messagesFromOthersNotifyWithTheChatAction() throws Exception {
        String me = id(appLoginNew());
        Peer peer = new Peer();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The random suffix keeps this notification apart from any other test's or run's.
        String text = "ping " + UUID.randomUUID();
        peer.sendText(me, text);
        waitFor("notification", () -> notification(manager, text) != null);
        Notification notification = notification(manager, text);
        // The saved intent of the content PendingIntent shows where a tap leads: LogoActivity with
        // the IMCHAT action.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.cyveto.coplay.IMCHAT", intent.getAction());
        assertEquals(LogoActivity.class.getName(), intent.getComponent().getClassName());

        // No notification for the chat on screen.
        manager.cancelAll();
        // Notifications were cleared first, so only one posted while this chat is open could match
        // below.
        ChatTest.openChat(peer.id);
        String shown = "shown " + UUID.randomUUID();
        peer.sendText(me, shown);
        // Waiting until the message is the conversation's last text proves it arrived before
        // asserting that no notification came.
        waitFor("message", () -> lastText(peer.id).equals(shown));
        assertNull(notification(manager, shown));
    }
}
