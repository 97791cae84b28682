/*
 * Checks chat display rules without any network. It builds TextMessage chains with chosen
 * timestamps to see which ones show a time header, and renders ChatAdapter and ConversationAdapter
 * rows to read their time texts. It also writes the static IMConstant account ids and reads how
 * ChatUtils classifies identifiers. Each test makes its own messages or conversations, but the
 * last test leaves the IMConstant fields changed when it ends.
 */
package com.cyveto.coplay.timchat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.adapter.ChatAdapter;
import com.cyveto.coplay.timchat.adapter.ConversationAdapter;
import com.cyveto.coplay.timchat.model.ChatMessage;
import com.cyveto.coplay.timchat.model.Conversation;
import com.cyveto.coplay.timchat.model.TextMessage;
import com.cyveto.coplay.timchat.utils.ChatUtils;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TimTestMessages;
import com.tencent.qcloud.sdk.IMConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chat rules that need no server: when a message shows its time, how the conversation list shows times,
 * and which IM accounts are special (order notices, customer service, system notices).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDisplayRulesTest {
    /**
     * Sender of every built message and the ordinary-user id in the account test; it differs from
     * all the special ids set there.
     */
    private static final String PEER = "10001";

    /**
     * Reads the text of a view in a rendered row; it throws if the id is missing or the view is
     * not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void timeShowsOnFirstMessageAndAfterFiveMinutes() {
        long now = TimeUtils.currentTimeSeconds();
        List<ChatMessage> messages = new ArrayList<>();
        // Gaps between neighbours are 300 s (1000 to 700), 301 s (700 to 399) and 389 s (399 to
        // 10). So message 1 sits exactly on the limit and messages 2 and 3 are past it.
        long[] times = {now - 1000, now - 700, now - 399, now - 10};
        for (long time : times) {
            ChatMessage message = new TextMessage(TimTestMessages.text(PEER, false, time, "t" + time));
            // hasTime compares a message with the TIM message linked here; the first one gets null
            // and shows its time.
            message.setPreviousMessage(messages.isEmpty() ? null : messages.get(messages.size() - 1).getTimMessage());
            messages.add(message);
        }
        // 300 s apart shows no time, 301 s apart does.
        assertTrue(messages.get(0).hasTime());
        assertFalse(messages.get(1).hasTime());
        assertTrue(messages.get(2).hasTime());
        assertTrue(messages.get(3).hasTime());

        Context context = RuntimeEnvironment.getApplication();
        // Rows are inflated from the application context, so the app theme is applied to it before
        // the adapter is built.
        context.setTheme(R.style.AppTheme);
        ChatAdapter adapter = new ChatAdapter(context, messages);
        // Rows are built with no recycled view and no parent; the time header is the systemMessage
        // view, formatted by TimeUtils.getChatTimeStr.
        View first = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.systemMessage).getVisibility());
        assertEquals(TimeUtils.getChatTimeStr(times[0]), text(first, R.id.systemMessage));
        assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.systemMessage).getVisibility());
    }

    /**
     * Gives a C2C conversation that differs only by its timestamp in seconds: a per-time
     * identifier, no unread messages, an empty last message and a load that does nothing.
     */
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
        // 30 days back is beyond the one-week relative range; 400 days back always falls in an
        // earlier calendar year.
        long old = now - 30 * 86400L;
        long older = now - 400 * 86400L;
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        ConversationAdapter adapter = new ConversationAdapter(context,
                Arrays.asList(at(now - 30), at(now - 150), at(now - 7200), at(now - 3 * 86400L), at(old), at(older)));
        // The ages give 30 s for the just-now label, 150 s for 2 minutes (2.5 rounded down), 7200
        // s for 2 hours and 3 days for 3 days. Older times get an absolute date, and the year
        // appears only when it is not the current year.
        String[] expected = {"刚刚", "2分钟前", "2小时前", "3天前",
                TimeUtils.formatTime(old * 1000L, sameYear(old) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm"),
                TimeUtils.formatTime(older * 1000L, "yyyy-MM-dd HH:mm")};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(adapter.getView(i, null, null), R.id.message_time));
        }
    }

    /**
     * Compares calendar years in the default time zone, the same way the expected date pattern is
     * chosen.
     */
    private static boolean sameYear(long seconds) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000L);
        return time.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    @Test
    public void specialAccountsAreTheOrderCustomerAndNoticeAccounts() {
        // These static ids persist after the test and are seen by any later code that reads
        // IMConstant.
        IMConstant.orderUserId = "90001";
        IMConstant.systemUserId = "90002";
        // A bracketed, comma-separated string; getCustomerIds returns the ids without brackets or
        // spaces.
        IMConstant.customerUserIds = "[90003, 90004]";
        assertEquals(Arrays.asList("90003", "90004"), ChatUtils.getCustomerIds());
        assertEquals(Conversation.ChatUserType.order, ChatUtils.getUserType("90001"));
        assertEquals(Conversation.ChatUserType.customer, ChatUtils.getUserType("90004"));
        assertEquals(Conversation.ChatUserType.user, ChatUtils.getUserType(PEER));
        assertTrue(ChatUtils.isSpecialIdentifier("90002"));
        assertFalse(ChatUtils.isSpecialIdentifier(PEER));
        // A bare single id is also accepted as the list, and 90004 then stops counting as customer
        // service.
        IMConstant.customerUserIds = "90003";
        assertFalse(ChatUtils.isCustomerIdentifier("90004"));
    }
}
