package com.cyveto.coplay.timchat;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.model.Conversation;
import com.cyveto.coplay.timchat.model.ProfileCache;
import com.cyveto.coplay.timchat.ui.ChatActivity;
import com.cyveto.coplay.timchat.ui.ChatFragment;
import com.cyveto.coplay.timchat.ui.OrderMsgActivity;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import static com.cyveto.coplay.timchat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J37: the conversation list fills from the IM stand-in: the order and customer service rows, a user row
 * with the profile's name, the last message and the unread count; a tap opens the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    @After
    public void tearDown() {
        appLogout();
    }

    static ListView showList(HostActivity host, boolean isTaker) {
        ChatFragment fragment = ChatFragment.newInstance(isTaker);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return (ListView) fragment.getView().findViewById(R.id.conversation_list);
    }

    static int rowOf(ListView list, String identifier) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (identifier.equals(((Conversation) list.getAdapter().getItem(i)).getIdentifier())) {
                return i;
            }
        }
        return -1;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsRowsAndOpensThem() throws Exception {
        appLogin(BUYER_MOBILE);
        Peer anchor = new Peer(ANCHOR_MOBILE);
        String first = "hello " + UUID.randomUUID();
        anchor.sendText(BUYER_ID, first);
        waitFor("first message", () -> lastText(ANCHOR_ID).equals(first));
        conversation(ANCHOR_ID).setReadMessage();

        HostActivity host = start(HostActivity.class, null);
        ListView list = showList(host, false);
        String second = "again " + UUID.randomUUID();
        anchor.sendText(BUYER_ID, second);
        anchor.sendText(BUYER_ID, second);
        waitFor("user row", () -> {
            int row = rowOf(list, ANCHOR_ID);
            return row >= 0 && ProfileCache.getInstance().hasProfile(ANCHOR_ID)
                    && ((Conversation) list.getAdapter().getItem(row)).getUnreadCount() == 2;
        });

        assertEquals(0, rowOf(list, "90001"));
        assertEquals(1, rowOf(list, "90003"));
        View orderRow = list.getAdapter().getView(0, null, list);
        assertEquals("订单消息", text(orderRow, R.id.name));
        View customerRow = list.getAdapter().getView(1, null, list);
        assertEquals("客服", text(customerRow, R.id.name));

        int row = rowOf(list, ANCHOR_ID);
        View userRow = list.getAdapter().getView(row, null, list);
        assertEquals(ANCHOR_NAME, text(userRow, R.id.name));
        assertEquals(second, text(userRow, R.id.last_message));
        assertEquals("2", text(userRow, R.id.unread_num));
        assertEquals(View.VISIBLE, userRow.findViewById(R.id.unread_num).getVisibility());
        assertEquals("刚刚", text(userRow, R.id.message_time));

        list.performItemClick(userRow, row, row);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ANCHOR_ID, chat.getStringExtra("identify"));

        list.performItemClick(orderRow, 0, 0);
        Intent order = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderMsgActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("90001", order.getStringExtra("identify"));
    }

    @Test
    public void takerListHasABackButton() throws Exception {
        appLogin(ANCHOR_MOBILE);
        HostActivity host = start(HostActivity.class, null);
        ListView list = showList(host, true);
        View back = ((View) list.getParent()).findViewById(R.id.chat_list_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(host.isFinishing());
    }
}
