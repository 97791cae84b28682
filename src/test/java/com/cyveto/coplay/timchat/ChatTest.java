package com.cyveto.coplay.timchat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.model.ChatMessage;
import com.cyveto.coplay.timchat.model.ImageMessage;
import com.cyveto.coplay.timchat.model.TextMessage;
import com.cyveto.coplay.timchat.ui.ChatActivity;
import com.cyveto.coplay.timchat.ui.ImagePreviewActivity;
import com.cyveto.coplay.timchat.ui.ImageViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessageStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;

import javax.imageio.ImageIO;

import static com.cyveto.coplay.timchat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J38: a chat between the app's user and another app: text both ways with read receipts, the emoji panel,
 * an image picked, previewed and sent, and its full view.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void tearDown() {
        appLogout();
    }

    static ChatActivity openChat(String identify) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", identify).putExtra("type", TIMConversationType.C2C);
        return start(ChatActivity.class, intent);
    }

    static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.chat_list);
    }

    static ChatMessage last(Activity chat) {
        ListView list = list(chat);
        return (ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    static View lastRow(Activity chat) {
        ListView list = list(chat);
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void textBothWaysWithReceipts() throws Exception {
        appLogin(BUYER_MOBILE);
        Peer anchor = new Peer(ANCHOR_MOBILE);
        ChatActivity chat = openChat(ANCHOR_ID);
        TextView title = (TextView) chat.findViewById(R.id.title_bar_title);
        waitFor("title", () -> ANCHOR_NAME.equals(title.getText().toString()));

        long after = anchor.lastSeq();
        String text = "hi " + UUID.randomUUID();
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        assertEquals(text, ((TextMessage) last(chat)).getText());
        waitFor("sent", () -> last(chat).getTimMessage().status() == TIMMessageStatus.SendSucc);
        JsonArray got = anchor.messagesWith(BUYER_ID, after);
        assertEquals(1, got.size());
        assertEquals(text, got.get(0).getAsJsonObject().getAsJsonArray("elems").get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("未读", ((TextView) lastRow(chat).findViewById(R.id.readState)).getText().toString());

        anchor.read(BUYER_ID);
        waitFor("read receipt", () -> "已读".equals(((TextView) lastRow(chat).findViewById(R.id.readState)).getText().toString()));

        String reply = "reply " + UUID.randomUUID();
        anchor.sendText(BUYER_ID, reply);
        waitFor("reply", () -> last(chat) instanceof TextMessage && reply.equals(((TextMessage) last(chat)).getText()));
        View row = lastRow(chat);
        assertEquals(View.VISIBLE, row.findViewById(R.id.leftPanel).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rightPanel).getVisibility());
        // The chat is on screen, so the reply is read at once and the other app gets the receipt.
        waitFor("receipt to the other app", () -> anchor.readTime(BUYER_ID) >= last(chat).getTimMessage().timestamp());
    }

    @Test
    public void emojiPanelTypesIntoTheInput() throws Exception {
        appLogin(BUYER_MOBILE);
        ChatActivity chat = openChat(ANCHOR_ID);
        View panel = chat.findViewById(R.id.chat_emoji_panel);
        assertEquals(View.GONE, panel.getVisibility());
        chat.findViewById(R.id.chat_emoji).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();

        GridView page = findGrid(panel);
        View item = page.getAdapter().getView(0, null, page);
        item.performClick();
        item.performClick();
        String smile = new String(Character.toChars(128516));
        assertEquals(smile + smile, ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        chat.findViewById(R.id.chat_input).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void imagePickedPreviewedSentAndViewed() throws Exception {
        appLogin(BUYER_MOBILE);
        Peer anchor = new Peer(ANCHOR_MOBILE);
        ChatActivity chat = openChat(ANCHOR_ID);
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picked);

        chat.findViewById(R.id.chat_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult preview = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImagePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        ImagePreviewActivity previewActivity = start(ImagePreviewActivity.class, preview.intent);
        assertTrue(((TextView) previewActivity.findViewById(R.id.isOri)).getText().toString().startsWith("原图"));
        previewActivity.findViewById(R.id.title_bar_more).performClick();
        assertTrue(previewActivity.isFinishing());
        long after = anchor.lastSeq();
        shadowOf(chat).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(previewActivity).getResultIntent());

        assertTrue(last(chat) instanceof ImageMessage);
        waitFor("image sent", () -> last(chat).getTimMessage().status() == TIMMessageStatus.SendSucc);
        JsonObject elem = anchor.messagesWith(BUYER_ID, after).get(0).getAsJsonObject()
                .getAsJsonArray("elems").get(0).getAsJsonObject();
        assertEquals("image", elem.get("type").getAsString());
        assertEquals(64, elem.get("width").getAsInt());
        assertTrue(elem.get("url").getAsString().startsWith("http://img.example/"));

        View bubble = lastRow(chat).findViewById(R.id.rightMessage);
        bubble.performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        start(ImageViewActivity.class, view);

        // The other app's image arrives, is downloaded into the chat cache and opens in full view.
        anchor.send(BUYER_ID, elem);
        waitFor("image received", () -> last(chat) instanceof ImageMessage && !last(chat).isSelf());
        View received = lastRow(chat).findViewById(R.id.leftMessage);
        received.performClick();
        waitFor("full view", () -> {
            Intent next = shadowOf(chat).getNextStartedActivity();
            return next != null && ImageViewActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
