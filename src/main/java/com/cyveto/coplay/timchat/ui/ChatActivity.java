/*
 * One-to-one chat screen driven by ChatPresenter, which delivers history pages and single messages
 * through the ChatView callbacks and sends what the user types or picks. Each TIMMessage is
 * wrapped by MessageFactory, given its predecessor through setPreviousMessage to decide the time
 * header, and kept in the messages list that ChatAdapter reads, so every change is followed by
 * notifyDataSetChanged. An image goes from the gallery through saveUri and ImagePreviewActivity
 * before it is sent. Messages are marked read on resume, on pause and on arrival while resumed;
 * receipts for this peer redraw the list.
 */
package com.cyveto.coplay.timchat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.emotion.EmojiPager;
import com.cyveto.coplay.emotion.EmoticonAdapter;
import com.cyveto.coplay.timchat.IMLoginManager;
import com.cyveto.coplay.timchat.adapter.ChatAdapter;
import com.cyveto.coplay.timchat.model.ChatMessage;
import com.cyveto.coplay.timchat.model.Conversation;
import com.cyveto.coplay.timchat.model.ImageMessage;
import com.cyveto.coplay.timchat.model.MessageFactory;
import com.cyveto.coplay.timchat.model.ProfileCache;
import com.cyveto.coplay.timchat.model.TextMessage;
import com.cyveto.coplay.timchat.utils.ChatFileUtil;
import com.cyveto.coplay.timchat.utils.ChatUtils;
import com.cyveto.coplay.timchat.utils.PushUtil;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.ToastUtil;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;
import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.ui.CommonTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat: the messages oldest first (older pages on pull), text with the emoji panel, gallery
 * images previewed before sending, and whether the peer has read what was sent.
 */
public class ChatActivity extends BaseActivity implements ChatView, TIMMessageReceiptListener, View.OnClickListener {
    /**
     * Request codes that tell the gallery pick and the preview apart in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_PREVIEW_IMAGE = 2;
    /**
     * The peer's identifier from the starting intent.
     */
    private String identify;
    private ChatPresenter presenter;
    private ChatAdapter adapter;
    /**
     * Oldest first: older pages are put in front, new and sent messages appended.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private EditText input;
    private View emojiPanel;
    private CommonTitleBar titleBar;
    /**
     * True between onResume and onPause; only then are incoming messages marked read as they
     * arrive.
     */
    private boolean isResumed;

    public static void start(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        DisplayUtil.setStatusBarPadding(findViewById(R.id.chat_title));
        identify = getIntent().getStringExtra("identify");
        TIMConversationType type = (TIMConversationType) getIntent().getSerializableExtra("type");
        // A missing type falls back to a one-to-one conversation.
        if (type == null) {
            type = TIMConversationType.C2C;
        }
        titleBar = (CommonTitleBar) findViewById(R.id.chat_title);
        listView = (ListView) findViewById(R.id.chat_list);
        // The adapter reads this same list, so the list must not be replaced, only changed in
        // place.
        adapter = new ChatAdapter(this, messages);
        listView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The oldest shown message is the anchor for the older page; null when nothing is
                // shown yet.
                presenter.getMessage(messages.isEmpty() ? null : messages.get(0).getTimMessage());
            }
        });
        input = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(this);
        findViewById(R.id.chat_emoji).setOnClickListener(this);
        findViewById(R.id.chat_image).setOnClickListener(this);
        input.setOnClickListener(this);
        emojiPanel = findViewById(R.id.chat_emoji_panel);
        ((ViewGroup) emojiPanel).addView(new EmojiPager(this, new EmoticonAdapter.OnEmoticonItemClickListener() {
            @Override
            public void onEmoticonItemClicked(String type, Object data) {
                // The emoji item's data is a Unicode code point; toChars gives two chars for one
                // above U+FFFF, for example 0x1F600.
                String emoji = new String(Character.toChars((Integer) data));
                // Replaces the selection, or inserts at the cursor when both ends are equal; a -1
                // selection is clamped to 0, putting the emoji at the start.
                input.getText().replace(Math.max(input.getSelectionStart(), 0),
                        Math.max(input.getSelectionEnd(), 0), emoji);
            }
        }));
        showTitle();
        presenter = new ChatPresenter(this, identify, type);
        // Removed again in onDestroy; the two must stay paired.
        IMLoginManager.getInstance().addReceiptListener(this);
        // Started last, after the list, adapter and title exist, because its callbacks use them.
        presenter.start();
    }

    /**
     * Customer service has a fixed title; a user's nickname comes from ProfileCache. The profiles of both sides
     * (names, avatars) are fetched when missing.
     */
    private void showTitle() {
        boolean customer = Conversation.ChatUserType.customer == ChatUtils.getUserType(identify);
        if (customer) {
            titleBar.setTitleText(getString(R.string.msg_customer));
        }
        List<String> missing = new ArrayList<>();
        // Checks the peer and the logged-in user, whose profiles give the title and the avatars of
        // both sides.
        for (String id : new String[]{identify, TIMManager.getInstance().getLoginUser()}) {
            TIMUserProfile profile = ProfileCache.getInstance().getProfile(id);
            if (TextUtils.isEmpty(id)) {
                continue;
            } else if (profile == null) {
                // All missing profiles are fetched in one request.
                missing.add(id);
            } else if (id.equals(identify) && !customer) {
                titleBar.setTitleText(profile.getNickName());
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        TIMFriendshipManager.getInstance().getUsersProfile(missing, new TIMValueCallBack<List<TIMUserProfile>>() {
            // On failure the title and avatars stay as they are.
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                for (TIMUserProfile item : profiles) {
                    ProfileCache.getInstance().putProfile(item.getIdentifier(), item);
                    if (item.getIdentifier().equals(identify) && !customer) {
                        titleBar.setTitleText(item.getNickName());
                    }
                }
                // Redraws rows so avatars are read again from the now filled ProfileCache.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Tells PushUtil which conversation is on screen; cleared again in onPause.
        PushUtil.setChattingIdentify(identify);
        presenter.readMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        PushUtil.setChattingIdentify(null);
        presenter.readMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
        IMLoginManager.getInstance().removeReceiptListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_send:
                String text = input.getText().toString();
                // Whitespace-only input is not sent; other text is sent untrimmed.
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                presenter.sendMessage(new TextMessage(text).getTimMessage());
                input.setText("");
                break;
            case R.id.chat_emoji:
                emojiPanel.setVisibility(emojiPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.chat_input:
                emojiPanel.setVisibility(View.GONE);
                break;
            // The picked content goes to onActivityResult with REQUEST_PICK_IMAGE.
            case R.id.chat_image:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or preview does nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE && data.getData() != null) {
            // Copies the picked content to a file; null means it could not be read.
            String path = ChatFileUtil.saveUri(this, data.getData());
            if (path == null) {
                ToastUtil.showToastResId(this, R.string.chat_image_preview_load_err);
                return;
            }
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
        } else if (requestCode == REQUEST_PREVIEW_IMAGE) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                // Without an "isOri" extra the flag is false and ImageMessage sends a shrunk copy.
                presenter.sendMessage(new ImageMessage(path, data.getBooleanExtra("isOri", false)).getTimMessage());
            }
        }
    }

    @Override
    public void showMessage(TIMMessage message) {
        ChatMessage chatMessage = MessageFactory.getMessage(message);
        if (chatMessage == null) {
            return;
        }
        // New messages are appended, so the previous one is the current last. Example: last at
        // 1000 s, new at 1400 s, gap 400 over TIME_GAP 300, so the time is shown.
        chatMessage.setPreviousMessage(messages.isEmpty() ? null : messages.get(messages.size() - 1).getTimMessage());
        messages.add(chatMessage);
        adapter.notifyDataSetChanged();
        // Scrolls to the newest row.
        listView.setSelection(adapter.getCount() - 1);
        // Only a peer's message while the screen is in front marks the conversation read.
        if (isResumed && !message.isSelf()) {
            presenter.readMessages();
        }
    }

    @Override
    public void showMessage(List<TIMMessage> list) {
        refreshLayout.setRefreshing(false);
        boolean firstPage = messages.isEmpty();
        int added = 0;
        // The page is newest first: each item is put at the front and its predecessor is the next,
        // older item. For [m3, m2, m1] the list becomes m1, m2, m3, then the rows shown before; m1
        // gets no predecessor and shows its time.
        for (int i = 0; i < list.size(); i++) {
            ChatMessage chatMessage = MessageFactory.getMessage(list.get(i));
            if (chatMessage == null) {
                continue;
            }
            chatMessage.setPreviousMessage(i + 1 < list.size() ? list.get(i + 1) : null);
            messages.add(0, chatMessage);
            added++;
        }
        // The message that was oldest now follows the newest of this page.
        if (added > 0 && messages.size() > added) {
            messages.get(added).setPreviousMessage(list.get(0));
        }
        adapter.notifyDataSetChanged();
        // The first page scrolls to the bottom; an older page keeps the row that was at the top in
        // view.
        listView.setSelection(firstPage ? adapter.getCount() - 1 : added);
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        // Only redraws; the list itself is not changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearAllMessage() {
        // After this the next pull refresh asks with a null anchor.
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(this, message);
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // Redraws so the row shows the message's new status (progress, error or read state).
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        adapter.notifyDataSetChanged();
        ToastUtil.showToastResId(this, R.string.chat_send_fail);
    }

    @Override
    public void onRecvReceipt(List<TIMMessageReceipt> list) {
        for (TIMMessageReceipt receipt : list) {
            // Receipts for other conversations are ignored; each matching receipt triggers a
            // redraw.
            if (TextUtils.equals(identify, receipt.getConversation().getPeer())) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
