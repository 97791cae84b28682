package com.cyveto.coplay.timchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyveto.coplay.bean.TokenItem;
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
 * session when the server answers 10004 for the sig, and the notification of new messages (IMCHAT action).
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    @After
    public void tearDown() {
        appLogout();
    }

    @Test
    public void loginThenLogout() throws Exception {
        appLogin(BUYER_MOBILE);
        assertEquals(BUYER_ID, TIMManager.getInstance().getLoginUser());
        assertEquals(BUYER_ID, UserInfo.getInstance().getId());

        LoginHelper.logout();
        waitFor("IM logout", () -> !IMLoginManager.getInstance().isLoggedIn());
        assertEquals("", TIMManager.getInstance().getLoginUser());
        assertNull(UserInfo.getInstance().getId());
    }

    @Test
    public void launchLogsInWithTheStoredSig() throws Exception {
        TokenItem item = token(BUYER_MOBILE);
        LoginHelper.saveLoginValue("user_id", BUYER_ID);
        LoginHelper.saveLoginValue("value_sig", item.getSig());
        IMLoginManager.getInstance().login2();
        waitFor("IM login", () -> IMLoginManager.getInstance().isLoggedIn());
        assertEquals(BUYER_ID, TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void wrongSigIsRefused() throws Exception {
        LoginHelper.saveLoginValue("user_id", BUYER_ID);
        LoginHelper.saveLoginValue("value_sig", "not-a-sig");
        IMLoginManager.getInstance().login2();
        waitFor("login error", () -> UserInfo.getInstance().getId() == null);
        assertFalse(IMLoginManager.getInstance().isLoggedIn());
        assertEquals("", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void expiredSigEndsTheSessionAndTheAppLogin() throws Exception {
        TokenItem item = appLogin(BUYER_MOBILE);
        assertTrue(LoginHelper.isLoggedIn());
        data("/stub/v1/token/expire", json("sig", item.getSig()));
        waitFor("sig expired", () -> !IMLoginManager.getInstance().isLoggedIn());
        assertFalse(LoginHelper.isLoggedIn());
        assertNull(UserInfo.getInstance().getId());
    }

    @Test
    public void messagesFromOthersNotifyWithTheChatAction() throws Exception {
        appLogin(BUYER_MOBILE);
        Peer anchor = new Peer(ANCHOR_MOBILE);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String text = "ping " + UUID.randomUUID();
        anchor.sendText(BUYER_ID, text);
        waitFor("notification", () -> shadowOf(manager).getAllNotifications().size() > 0
                && text.equals(shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.cyveto.coplay.IMCHAT", intent.getAction());
        assertEquals(LogoActivity.class.getName(), intent.getComponent().getClassName());

        // No notification for the chat on screen.
        manager.cancelAll();
        ChatTest.openChat(ANCHOR_ID);
        String shown = "shown " + UUID.randomUUID();
        anchor.sendText(BUYER_ID, shown);
        waitFor("message", () -> lastText(ANCHOR_ID).equals(shown));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
