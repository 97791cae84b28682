/*
 * Drives ChatActivity against a Peer account end to end: text with read receipts, the emoji panel,
 * and an image picked, previewed, sent, received and opened full size. The static helpers read
 * messages straight from the chat ListView's adapter. ChatRulesTest reuses openChat. firstElem
 * checks what reached the peer, using the JSON message list the peer returns. Each test logs in
 * through ChatTestSupport, and tearDown logs out after it.
 */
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessageStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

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
        // Ends the session so the next test's login starts without one.
        appLogout();
    }

    /**
     * Opens a C2C chat with the given identifier through the same extras the conversation list
     * uses.
     */
    static ChatActivity openChat(String identify) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", identify).putExtra("type", TIMConversationType.C2C);
        return start(ChatActivity.class, intent);
    }

    static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.chat_list);
    }

    /**
     * The newest message is the adapter's last item; an empty list gives index -1 and throws.
     */
    static ChatMessage last(Activity chat) {
        ListView list = list(chat);
        return (ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    /** The row of a shown message, or the first shown message that matches (null when none). */
    static ChatMessage find(Activity chat, Predicate<ChatMessage> match) {
        ListView list = list(chat);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatMessage message = (ChatMessage) list.getAdapter().getItem(i);
            if (match.test(message)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Matches by identity, so the caller must pass the same ChatMessage instance the adapter
     * holds; it throws AssertionError when that instance is not listed.
     */
    static View rowOf(Activity chat, ChatMessage message) {
        ListView list = list(chat);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == message) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("message not shown");
    }

    /** The first element of the given type in the messages from one user. */
    static JsonObject firstElem(JsonArray messages, String from, String type) {
        // Only each message's first element is checked, and its sender must match as well as its
        // type.
        for (JsonElement message : messages) {
            JsonObject m = message.getAsJsonObject();
            JsonObject elem = m.getAsJsonArray("elems").get(0).getAsJsonObject();
            if (from.equals(m.get("from").getAsString()) && type.equals(elem.get("type").getAsString())) {
                return elem;
            }
        }
        throw new AssertionError("no " + type + " message from " + from);
    }

    @Test
    public void textBothWaysWithReceipts() throws Exception {
        String me = id(appLoginNew());
        Peer peer = new Peer();
        ChatActivity chat = openChat(peer.id);
        TextView title = (TextView) chat.findViewById(R.id.title_bar_title);
        // The title is filled in later, so the test polls for the peer's name.
        waitFor("title", () -> peer.name.equals(title.getText().toString()));

        // Taken before sending and passed to messagesWith, so only messages after this point are
        // searched.
        long after = peer.lastSeq();
        String text = "hi " + UUID.randomUUID();
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        // Sending clears the input at once, before the server confirms.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        ChatMessage mine = last(chat);
        assertEquals(text, ((TextMessage) mine).getText());
        waitFor("sent", () -> mine.getTimMessage().status() == TIMMessageStatus.SendSucc);
        JsonObject got = firstElem(peer.messagesWith(me, after), me, "text");
        assertEquals(text, got.get("text").getAsString());
        // Until the peer reads it, the read-state label shows the unread text.
        assertEquals("未读", ((TextView) rowOf(chat, mine).findViewById(R.id.readState)).getText().toString());

        peer.read(me);
        // The peer's read mark reaches the chat and the same row's label switches to the read
        // text.
        waitFor("read receipt", () -> "已读".equals(((TextView) rowOf(chat, mine).findViewById(R.id.readState)).getText().toString()));

        String reply = "reply " + UUID.randomUUID();
        peer.sendText(me, reply);
        waitFor("reply", () -> find(chat, m -> m instanceof TextMessage && reply.equals(((TextMessage) m).getText())) != null);
        ChatMessage replied = find(chat, m -> m instanceof TextMessage && reply.equals(((TextMessage) m).getText()));
        View row = rowOf(chat, replied);
        // A received message uses the left panel, and the right panel is hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.leftPanel).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rightPanel).getVisibility());
        // The chat is on screen, so the reply is read at once and the other app gets the receipt.
        waitFor("receipt to the other app", () -> peer.readTime(me) >= replied.getTimMessage().timestamp());
    }

    @Test
    public void emojiPanelTypesIntoTheInput() throws Exception {
        appLoginNew();
        // No Peer is needed; the chat just needs a target id to open the panel.
        ChatActivity chat = openChat(ANCHOR_ID);
        View panel = chat.findViewById(R.id.chat_emoji_panel);
        assertEquals(View.GONE, panel.getVisibility());
        chat.findViewById(R.id.chat_emoji).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Idling lets layout run so that the pager's width can be compared with the panel's.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(panel.getWidth(), panel.findViewById(R.id.pager_emoticon_keyboard_panel).getWidth());

        GridView page = findGrid(panel);
        View item = page.getAdapter().getView(0, null, page);
        // Two clicks on the first emoji cell append it twice; the expected text is built from its
        // code point.
        item.performClick();
        item.performClick();
        String smile = new String(Character.toChars(128516));
        assertEquals(smile + smile, ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        // Tapping the input hides the emoji panel.
        chat.findViewById(R.id.chat_input).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Depth-first search in child order; returns the first GridView found, or null when there is
     * none.
     */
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

    /**
     * Native graphics mode lets the written PNG decode into a real 64 by 48 bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagePickedPreviewedSentAndViewed() throws Exception {
        String me = id(appLoginNew());
        Peer peer = new Peer();
        ChatActivity chat = openChat(peer.id);
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // The width of 64 written here is what the peer's image element must report later.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picked);

        chat.findViewById(R.id.chat_image).performClick();
        // The image button starts a GET_CONTENT pick for a result, and the chosen file's Uri is
        // fed back as that result.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The pick result makes the chat open ImagePreviewActivity for a result; it is started by
        // hand here.
        ShadowActivity.IntentForResult preview = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImagePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        ImagePreviewActivity previewActivity = start(ImagePreviewActivity.class, preview.intent);
        assertTrue(((TextView) previewActivity.findViewById(R.id.isOri)).getText().toString().startsWith("原图"));
        // The title bar button confirms the preview and finishes it, and its result intent is
        // passed back to the chat to send the image.
        previewActivity.findViewById(R.id.title_bar_more).performClick();
        assertTrue(previewActivity.isFinishing());
        // Taken after the preview but before the send, so the lookup below finds only the image.
        long after = peer.lastSeq();
        shadowOf(chat).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(previewActivity).getResultIntent());

        ChatMessage sent = last(chat);
        assertTrue(sent instanceof ImageMessage);
        waitFor("image sent", () -> sent.getTimMessage().status() == TIMMessageStatus.SendSucc);
        JsonObject elem = firstElem(peer.messagesWith(me, after), me, "image");
        assertEquals(64, elem.get("width").getAsInt());
        // The uploaded image is reachable at the image host's URL.
        assertTrue(elem.get("url").getAsString().startsWith("http://img.example/"));

        View bubble = rowOf(chat, sent).findViewById(R.id.rightMessage);
        bubble.performClick();
        // Tapping our own image bubble opens the full view.
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        start(ImageViewActivity.class, view);

        // The other app's image arrives, is downloaded into the chat cache and opens in full view.
        peer.send(me, elem);
        String url = elem.get("url").getAsString();
        // Matches only received images, where the first element's URL equals the one sent.
        Predicate<ChatMessage> theirs = m -> m instanceof ImageMessage && !m.isSelf()
                && url.equals(((TIMImageElem) m.getTimMessage().getElement(0)).getUrl());
        waitFor("image received", () -> find(chat, theirs) != null);
        View received = rowOf(chat, find(chat, theirs)).findViewById(R.id.leftMessage);
        received.performClick();
        // Polls because the full view starts only after the download. getNextStartedActivity
        // removes the intent it returns, so each poll looks at the next one.
        waitFor("full view", () -> {
            Intent next = shadowOf(chat).getNextStartedActivity();
            return next != null && ImageViewActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
