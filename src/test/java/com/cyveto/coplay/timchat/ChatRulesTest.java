package com.cyveto.coplay.timchat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.adapter.ChatAdapter;
import com.cyveto.coplay.timchat.adapter.ConversationAdapter;
import com.cyveto.coplay.timchat.model.ChatMessage;
import com.cyveto.coplay.timchat.model.Conversation;
import com.cyveto.coplay.timchat.model.TextMessage;
import com.cyveto.coplay.timchat.ui.ChatActivity;
import com.cyveto.coplay.timchat.ui.OrderMsgActivity;
import com.cyveto.coplay.timchat.utils.ChatUtils;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.TimTestMessages;
import com.tencent.qcloud.sdk.IMConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static com.cyveto.coplay.timchat.ChatTestSupport.*;
import static com.cyveto.coplay.timchat.ConversationListTest.rowOf;
import static com.cyveto.coplay.timchat.ConversationListTest.showList;
import static com.cyveto.coplay.timchat.ConversationListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat rules: message ordering and time display, unread counts, and the special accounts (order notices,
 * customer service, system notices).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @After
    public void tearDown() {
        appLogout();
    }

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
        appLogin(BUYER_MOBILE);
        Peer anchor = new Peer(ANCHOR_MOBILE);
        for (int i = 0; i < 21; i++) {
            anchor.sendText(BUYER_ID, "filler " + i);
        }
        ChatActivity chat = ChatTest.openChat(ANCHOR_ID);
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        String tag = UUID.randomUUID().toString();
        anchor.sendText(BUYER_ID, "1 " + tag);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("2 " + tag);
        chat.findViewById(R.id.chat_send).performClick();
        waitFor("sent", () -> conversation(ANCHOR_ID).getLastMsg().getMsgId().length() > 0);
        anchor.sendText(BUYER_ID, "3 " + tag);
        waitFor("three messages", () -> texts(list).contains("3 " + tag));

        // Reopened, the newest page comes from the stored conversation in server order, oldest first.
        ChatActivity again = ChatTest.openChat(ANCHOR_ID);
        ListView page = (ListView) again.findViewById(R.id.chat_list);
        List<String> shown = texts(page);
        assertEquals(20, shown.size());
        assertEquals(Arrays.asList("1 " + tag, "2 " + tag, "3 " + tag), shown.subList(17, 20));
        long previous = 0;
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            long time = ((ChatMessage) page.getAdapter().getItem(i)).getTimMessage().timestamp();
            assertTrue(time >= previous);
            previous = time;
        }

        // Pulling shows the older page in front of the shown messages.
        Object oldestShown = page.getAdapter().getItem(0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) again.findViewById(R.id.chat_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        List<TIMMessage> older = new ArrayList<>();
        conversation(ANCHOR_ID).getMessage(20, ((ChatMessage) oldestShown).getTimMessage(), new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> value) {
                older.addAll(value);
            }
        });
        assertTrue(older.size() > 0);
        assertEquals(20 + older.size(), page.getAdapter().getCount());
        assertEquals(oldestShown, page.getAdapter().getItem(older.size()));
    }

    @Test
    public void timeShowsOnFirstMessageAndAfterFiveMinutes() {
        long now = TimeUtils.currentTimeSeconds();
        List<ChatMessage> messages = new ArrayList<>();
        long[] times = {now - 1000, now - 700, now - 399, now - 10};
        for (long time : times) {
            ChatMessage message = new TextMessage(TimTestMessages.text(ANCHOR_ID, false, time, "t" + time));
            message.setPreviousMessage(messages.isEmpty() ? null : messages.get(messages.size() - 1).getTimMessage());
            messages.add(message);
        }
        // 300 s apart shows no time, 301 s apart does.
        assertTrue(messages.get(0).hasTime());
        assertFalse(messages.get(1).hasTime());
        assertTrue(messages.get(2).hasTime());
        assertTrue(messages.get(3).hasTime());

        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        ChatAdapter adapter = new ChatAdapter(context, messages);
        View first = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.systemMessage).getVisibility());
        assertEquals(TimeUtils.getChatTimeStr(times[0]), text(first, R.id.systemMessage));
        assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.systemMessage).getVisibility());
    }

    private static Conversation at(final long time) {
        return new Conversation() {
            {
                identifier = "time" + time;
                conversationType = TIMConversationType.C2C;
            }

            @Override
            public void load(Context context) {
            }

            @Override
            public long getUnreadCount() {
                return 0;
            }

            @Override
            public String getLastMessage() {
                return "";
            }

            @Override
            public long getTimestamp() {
                return time;
            }
        };
    }

    @Test
    public void conversationTimeIsRelativeForAWeekThenADate() {
        long now = TimeUtils.currentTimeSeconds();
        long old = now - 30 * 86400L;
        long older = now - 400 * 86400L;
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        ConversationAdapter adapter = new ConversationAdapter(context,
                Arrays.asList(at(now - 30), at(now - 150), at(now - 7200), at(now - 3 * 86400L), at(old), at(older)));
        String[] expected = {"刚刚", "2分钟前", "2小时前", "3天前",
                TimeUtils.formatTime(old * 1000L, sameYear(old) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm"),
                TimeUtils.formatTime(older * 1000L, "yyyy-MM-dd HH:mm")};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(adapter.getView(i, null, null), R.id.message_time));
        }
    }

    private static boolean sameYear(long seconds) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000L);
        return time.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    @Test
    public void unreadCountsPeerMessagesUntilReadAndTheReadMarkStays() throws Exception {
        appLogin(BUYER_MOBILE);
        Peer other = new Peer("13900000002");
        String start = "start " + UUID.randomUUID();
        other.sendText(BUYER_ID, start);
        waitFor("history", () -> lastText(other.id).equals(start));
        conversation(other.id).setReadMessage();
        assertEquals(0, conversation(other.id).getUnreadMessageNum());

        HostActivity host = start(HostActivity.class, null);
        ListView list = showList(host, false);
        for (int i = 0; i < 3; i++) {
            other.sendText(BUYER_ID, "u" + i);
        }
        waitFor("3 unread", () -> conversation(other.id).getUnreadMessageNum() == 3);
        waitFor("badge 3", () -> "3".equals(badge(list, other.id)));
        for (int i = 0; i < 9; i++) {
            other.sendText(BUYER_ID, "v" + i);
        }
        waitFor("badge 12", () -> "12".equals(badge(list, other.id)));
        for (int i = 0; i < 88; i++) {
            other.sendText(BUYER_ID, "w" + i);
        }
        waitFor("badge 99+", () -> "99+".equals(badge(list, other.id)));

        // My own messages never count.
        conversation(other.id).sendMessage(new TextMessage("mine").getTimMessage(), noop());
        waitFor("sent", () -> conversation(other.id).getLastMsg().getMsgId().length() > 0);
        assertEquals(100, conversation(other.id).getUnreadMessageNum());

        // Opening the chat reads them: the badge goes, the other app gets the receipt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", other.id).putExtra("type", TIMConversationType.C2C);
        long opened = TimeUtils.currentTimeSeconds();
        ActivityController<ChatActivity> chat = open(ChatActivity.class, intent);
        assertEquals(0, conversation(other.id).getUnreadMessageNum());
        waitFor("receipt", () -> other.readTime(BUYER_ID) >= opened - 1);
        chat.pause().stop().destroy();
        host.getSupportFragmentManager().getFragments().get(0).onResume();
        waitFor("badge gone", () -> badge(list, other.id) == null);

        // The read mark is kept on the device: after a new login only newer messages count.
        appLogout();
        appLogin(BUYER_MOBILE);
        other.sendText(BUYER_ID, "after login");
        waitFor("after login", () -> conversation(other.id).getUnreadMessageNum() == 1);
    }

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
        int row = rowOf(list, peer);
        if (row < 0) {
            return null;
        }
        View view = list.getAdapter().getView(row, null, list);
        TextView unread = (TextView) view.findViewById(R.id.unread_num);
        return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : null;
    }

    @Test
    public void specialAccountsAreTheOrderCustomerAndNoticeAccounts() throws Exception {
        IMConstant.orderUserId = "90001";
        IMConstant.systemUserId = "90002";
        IMConstant.customerUserIds = "[90003, 90004]";
        assertEquals(Arrays.asList("90003", "90004"), ChatUtils.getCustomerIds());
        assertEquals(Conversation.ChatUserType.order, ChatUtils.getUserType("90001"));
        assertEquals(Conversation.ChatUserType.customer, ChatUtils.getUserType("90004"));
        assertEquals(Conversation.ChatUserType.user, ChatUtils.getUserType(ANCHOR_ID));
        assertTrue(ChatUtils.isSpecialIdentifier("90002"));
        assertFalse(ChatUtils.isSpecialIdentifier(ANCHOR_ID));
        IMConstant.customerUserIds = "90003";
        assertFalse(ChatUtils.isCustomerIdentifier("90004"));
    }

    @Test
    public void specialRowsComeFirstAndOpenTheirScreens() throws Exception {
        appLogin(ANCHOR_MOBILE);
        Peer buyer = new Peer(BUYER_MOBILE);
        Peer other = new Peer("13900000004");
        buyer.sendText(ANCHOR_ID, "older " + UUID.randomUUID());
        Thread.sleep(1100);
        other.sendText(ANCHOR_ID, "newer " + UUID.randomUUID());
        waitFor("both", () -> conversation(BUYER_ID).getLastMsg() != null && conversation(other.id).getLastMsg() != null
                && conversation(other.id).getLastMsg().timestamp() > conversation(BUYER_ID).getLastMsg().timestamp());

        HostActivity host = start(HostActivity.class, null);
        ListView list = showList(host, true);
        assertEquals(0, rowOf(list, "90001"));
        assertEquals(1, rowOf(list, "90003"));
        assertTrue(rowOf(list, other.id) < rowOf(list, BUYER_ID));
        assertEquals(-1, rowOf(list, "90002"));

        View customer = list.getAdapter().getView(1, null, list);
        assertEquals("客服", text(customer, R.id.name));
        if (conversation("90003").getLastMsg() == null) {
            assertEquals("有问题请联系客服", text(customer, R.id.last_message));
        }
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
        host.getSupportFragmentManager().getFragments().get(0).onResume();
        assertEquals(question, text(list.getAdapter().getView(1, null, list), R.id.last_message));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(OrderMsgActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        List<Conversation> sorted = new ArrayList<>();
        Collections.addAll(sorted, (Conversation) list.getAdapter().getItem(0), (Conversation) list.getAdapter().getItem(2));
        assertEquals(1, sorted.get(0).compareTo(sorted.get(1)));
    }
}
