/*
 * Runs the chat rules end to end through the app's screens: paging and ordering in ChatActivity,
 * unread badges in ChatFragment, and the placement and click targets of the special accounts'
 * rows. Messages from the other side come from Peer instances, and waitFor polls until IM state or
 * the rendered rows catch up. Rows are read by calling the adapter's getView directly, not through
 * a layout pass. tearDown logs out after every test, and the unread test also logs out and back in
 * partway through.
 */
package com.cyveto.coplay.timchat;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.timchat.model.ChatMessage;
import com.cyveto.coplay.timchat.model.Conversation;
import com.cyveto.coplay.timchat.model.TextMessage;
import com.cyveto.coplay.timchat.ui.ChatActivity;
import com.cyveto.coplay.timchat.ui.ChatFragment;
import com.cyveto.coplay.timchat.ui.OrderMsgActivity;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static com.cyveto.coplay.timchat.ChatTestSupport.*;
import static com.cyveto.coplay.timchat.ConversationListTest.rowOf;
import static com.cyveto.coplay.timchat.ConversationListTest.listOf;
import static com.cyveto.coplay.timchat.ConversationListTest.showChats;
import static com.cyveto.coplay.timchat.ConversationListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat rules against the stand-in server: message ordering, unread counts, and the special accounts' rows
 * (order notices, customer service, system notices). ChatDisplayRulesTest has the time display.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /**
     * Ends the session so the next test's login starts without one.
     */
    @After
    public void tearDown() {
        appLogout();
    }

    /**
     * Returns one entry per adapter position, with an empty string for non-text items, so each
     * index matches its position in the list.
     */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            texts.add(item instanceof TextMessage ? ((TextMessage) item).getText() : "");
        }
        return texts;
    }

    @Test
    public void messagesKeepServerOrderOldestFirstAndOlderPagesGoInFront() throws Exception {
        String me = id(appLoginNew());
        Peer peer = new Peer();
        // 21 filler messages plus the three tagged ones make 24, more than one page of 20, so an
        // older page exists to pull.
        for (int i = 0; i < 21; i++) {
            peer.sendText(me, "filler " + i);
        }
        ChatActivity chat = ChatTest.openChat(peer.id);
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // A random tag keeps this run's messages apart from messages left by earlier runs.
        String tag = UUID.randomUUID().toString();
        peer.sendText(me, "1 " + tag);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("2 " + tag);
        chat.findViewById(R.id.chat_send).performClick();
        // Waiting for a server message id before the peer sends message 3 keeps the order at 1, 2,
        // 3.
        waitFor("sent", () -> conversation(peer.id).getLastMsg().getMsgId().length() > 0);
        peer.sendText(me, "3 " + tag);
        waitFor("three messages", () -> texts(list).contains("3 " + tag));

        // Reopened, the newest page comes from the stored conversation in server order, oldest first.
        ChatActivity again = ChatTest.openChat(peer.id);
        ListView page = (ListView) again.findViewById(R.id.chat_list);
        List<String> shown = texts(page);
        // Only the newest 20 of the 24 messages load, so the three tagged messages take positions
        // 17 to 19.
        assertEquals(20, shown.size());
        assertEquals(Arrays.asList("1 " + tag, "2 " + tag, "3 " + tag), shown.subList(17, 20));
        // Timestamps must not decrease down the list; equal seconds are allowed.
        long previous = 0;
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            long time = ((ChatMessage) page.getAdapter().getItem(i)).getTimMessage().timestamp();
            assertTrue(time >= previous);
            previous = time;
        }

        // Pulling shows the older page in front of the shown messages.
        Object oldestShown = page.getAdapter().getItem(0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) again.findViewById(R.id.chat_refresh);
        // Reads SwipeRefreshLayout's private mListener by reflection to start the refresh without
        // a gesture; renaming that field in the support library breaks this line.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        List<TIMMessage> older = new ArrayList<>();
        // Asks for up to 20 messages before the oldest shown one, the page the refresh should have
        // added. The asserts right after rely on onSuccess having already run.
        conversation(peer.id).getMessage(20, ((ChatMessage) oldestShown).getTimMessage(), new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> value) {
                older.addAll(value);
            }
        });
        assertTrue(older.size() > 0);
        // The older page goes in front: the count grows by its size, and the former first item
        // moves to index older.size().
        assertEquals(20 + older.size(), page.getAdapter().getCount());
        assertEquals(oldestShown, page.getAdapter().getItem(older.size()));
    }

    @Test
    public void unreadCountsPeerMessagesUntilReadAndTheReadMarkStays() throws Exception {
        // The token is kept so the same account can log in again near the end.
        TokenItem mine = appLoginNew();
        String me = id(mine);
        Peer other = new Peer();
        HostActivity host = start(HostActivity.class, null);
        ChatFragment chats = showChats(host, false);
        ListView list = listOf(chats);
        for (int i = 0; i < 3; i++) {
            other.sendText(me, "u" + i);
        }
        // Waits first on the IM unread count, then on the rendered badge, so a failure shows which
        // side lagged.
        waitFor("3 unread", () -> conversation(other.id).getUnreadMessageNum() == 3);
        waitFor("badge 3", () -> "3".equals(badge(list, other.id)));
        for (int i = 0; i < 9; i++) {
            other.sendText(me, "v" + i);
        }
        // 3 + 9 = 12 unread.
        waitFor("badge 12", () -> "12".equals(badge(list, other.id)));
        // 12 + 88 = 100 unread, which the badge shows as 99+.
        for (int i = 0; i < 88; i++) {
            other.sendText(me, "w" + i);
        }
        waitFor("badge 99+", () -> "99+".equals(badge(list, other.id)));

        // My own messages never count.
        conversation(other.id).sendMessage(new TextMessage("mine").getTimMessage(), noop());
        waitFor("sent", () -> conversation(other.id).getLastMsg().getMsgId().length() > 0);
        // The count is still 100 after our own message.
        assertEquals(100, conversation(other.id).getUnreadMessageNum());

        // Opening the chat reads them: the badge goes, the other app gets the receipt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", other.id).putExtra("type", TIMConversationType.C2C);
        // Taken before the chat opens; the receipt check below accepts a read time up to 1 s
        // earlier than this.
        long opened = TimeUtils.currentTimeSeconds();
        ActivityController<ChatActivity> chat = open(ChatActivity.class, intent);
        assertEquals(0, conversation(other.id).getUnreadMessageNum());
        waitFor("receipt", () -> other.readTime(me) >= opened - 1);
        // The chat is torn down and onResume is called by hand so that the fragment reloads its
        // rows.
        chat.pause().stop().destroy();
        chats.onResume();
        waitFor("badge gone", () -> badge(list, other.id) == null);

        // The read mark is kept on the device: after a new login only newer messages count.
        appLogout();
        appLogin(mine);
        other.sendText(me, "after login");
        waitFor("after login", () -> conversation(other.id).getUnreadMessageNum() == 1);
    }

    /**
     * The send result is ignored; callers wait on getLastMsg for a message id instead.
     */
    private static TIMValueCallBack<TIMMessage> noop() {
        return new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMMessage value) {
            }
        };
    }

    /** The unread badge of a peer's row, null when hidden. */
    private static String badge(ListView list, String peer) {
        // A negative row means the peer has no row, which is reported like a hidden badge.
        int row = rowOf(list, peer);
        if (row < 0) {
            return null;
        }
        View view = list.getAdapter().getView(row, null, list);
        TextView unread = (TextView) view.findViewById(R.id.unread_num);
        // A hidden badge gives null even if its TextView still holds text.
        return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : null;
    }

    @Test
    public void specialRowsComeFirstAndOpenTheirScreens() throws Exception {
        String me = id(appLoginNew());
        Peer first = new Peer();
        Peer other = new Peer();
        first.sendText(me, "older " + UUID.randomUUID());
        // More than a second apart, so other's last message gets a strictly later timestamp, as
        // the waitFor below requires.
        Thread.sleep(1100);
        other.sendText(me, "newer " + UUID.randomUUID());
        waitFor("both", () -> conversation(first.id).getLastMsg() != null && conversation(other.id).getLastMsg() != null
                && conversation(other.id).getLastMsg().timestamp() > conversation(first.id).getLastMsg().timestamp());

        HostActivity host = start(HostActivity.class, null);
        ChatFragment chats = showChats(host, true);
        ListView list = listOf(chats);
        // Expected order: the order account first, then customer service, then user rows with the
        // newest message first. The system notice account 90002 gets no row.
        assertEquals(0, rowOf(list, "90001"));
        assertEquals(1, rowOf(list, "90003"));
        assertTrue(rowOf(list, other.id) < rowOf(list, first.id));
        assertEquals(-1, rowOf(list, "90002"));

        View customer = list.getAdapter().getView(1, null, list);
        assertEquals("客服", text(customer, R.id.name));
        // The placeholder text is checked only while the customer conversation has no message,
        // since the account may already hold some.
        if (conversation("90003").getLastMsg() == null) {
            assertEquals("有问题请联系客服", text(customer, R.id.last_message));
        }
        // The click starts ChatActivity through the host; the shadow captures the intent, and the
        // test starts the activity by hand.
        list.performItemClick(customer, 1, 1);
        Intent chatIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        ChatActivity chat = start(ChatActivity.class, chatIntent);
        assertEquals("客服", ((TextView) chat.findViewById(R.id.title_bar_title)).getText().toString());

        // A message to customer service lands in the customer row, not in a user row.
        String question = "question " + UUID.randomUUID();
        ((EditText) chat.findViewById(R.id.chat_input)).setText(question);
        chat.findViewById(R.id.chat_send).performClick();
        waitFor("sent", () -> conversation("90003").getLastMsg().getMsgId().length() > 0);
        // onResume is called by hand so the fragment rebuilds its rows before row 1 is read again.
        chats.onResume();
        assertEquals(question, text(list.getAdapter().getView(1, null, list), R.id.last_message));

        // The order row opens OrderMsgActivity rather than a chat.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(OrderMsgActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        List<Conversation> sorted = new ArrayList<>();
        Collections.addAll(sorted, (Conversation) list.getAdapter().getItem(0), (Conversation) list.getAdapter().getItem(2));
        // compareTo of the order row against the user row at position 2 returns exactly 1.
        assertEquals(1, sorted.get(0).compareTo(sorted.get(1)));
    }
}
