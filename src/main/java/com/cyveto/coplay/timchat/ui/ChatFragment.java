/*
 * Shows the IM conversation list. The presenter hands the SDK's conversations to initView, which
 * rebuilds the shared conversations list: the order row, one customer service row, then the user
 * rows. The adapter then redraws the list. Profiles missing from ProfileCache are fetched for the
 * user rows, and the list is redrawn again when they arrive. The presenter is built once, together
 * with the view, in onCreateView. onResume and onVisible ask it for a fresh list, and onDestroy
 * stops it. Tapping a row opens that conversation, or the login screen when no one is logged in.
 */
package com.cyveto.coplay.timchat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.timchat.adapter.ConversationAdapter;
import com.cyveto.coplay.timchat.model.Conversation;
import com.cyveto.coplay.timchat.model.NormalConversation;
import com.cyveto.coplay.timchat.model.ProfileCache;
import com.cyveto.coplay.timchat.utils.ChatUtils;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.util.DisplayUtil;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.presenter.ConversationPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;
import com.tencent.qcloud.sdk.IMConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The conversation list (main chat tab, and the taker's chat tab with a back button): the order notices row
 * and the customer service row first, then the users by their last message, newest first. User profiles
 * are fetched into ProfileCache.
 */
public class ChatFragment extends BaseFragment implements ConversationView, AdapterView.OnItemClickListener {
    /**
     * Kept across onCreateView calls, so the view, adapter and presenter are built only once and
     * then reused.
     */
    private View rootView;
    private ConversationAdapter adapter;
    /**
     * This same list object goes to the adapter, and initView clears and refills it instead of
     * replacing it.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    private ConversationPresenter presenter;
    /**
     * Identifiers whose profile was asked for, so each is fetched once.
     */
    private final Set<String> requestedProfiles = new HashSet<>();

    /**
     * isTaker is read back in onCreateView and only decides whether the back button shows.
     */
    public static ChatFragment newInstance(boolean isTaker) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putBoolean("isTaker", isTaker);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Later calls skip all setup and return the view built the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat, container, false);
            DisplayUtil.setStatusBarPadding(rootView.findViewById(R.id.chat_list_title));
            View back = rootView.findViewById(R.id.chat_list_back);
            // Missing arguments count as false, which hides the back button.
            boolean isTaker = getArguments() != null && getArguments().getBoolean("isTaker");
            back.setVisibility(isTaker ? View.VISIBLE : View.GONE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes the whole hosting activity.
                    getActivity().finish();
                }
            });
            ListView listView = (ListView) rootView.findViewById(R.id.conversation_list);
            adapter = new ConversationAdapter(getContext(), conversations);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // initView calls adapter.notifyDataSetChanged, so the adapter is set before the
            // presenter can deliver a list.
            presenter = new ConversationPresenter(this);
            presenter.start();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No null check is needed here, because onCreateView, which creates the presenter, runs
        // before onResume.
        presenter.getConversation();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // presenter stays null until onCreateView has run.
        if (presenter != null) {
            presenter.getConversation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
    }

    /**
     * Conversations with no last message are dropped. Customer service peers compete for a single
     * row. Order and system peers are left out of the loop, and every other peer becomes a user
     * row.
     */
    @Override
    public void initView(List<TIMConversation> conversationList) {
        conversations.clear();
        List<Conversation> users = new ArrayList<>();
        TIMConversation customer = null;
        for (TIMConversation item : conversationList) {
            if (item.getLastMsg() == null) {
                continue;
            }
            String peer = item.getPeer();
            if (ChatUtils.isCustomerIdentifier(peer)) {
                // Only the newest customer service chat is kept. For example, with last messages
                // at timestamps 100 and 200, the one at 200 wins.
                if (customer == null || item.getLastMsg().timestamp() > customer.getLastMsg().timestamp()) {
                    customer = item;
                }
            } else if (!ChatUtils.isSpecialIdentifier(peer)) {
                users.add(new NormalConversation(item));
            }
        }
        // The order and customer service rows show even before their first message (and before login).
        TIMManager manager = TIMManager.getInstance();
        // isOrderIdentifier on orderUserId itself is only a non-empty check. When it passes, the
        // order row is taken straight from the SDK, whether or not the list contained it.
        if (ChatUtils.isOrderIdentifier(IMConstant.orderUserId)) {
            conversations.add(new NormalConversation(manager.getConversation(TIMConversationType.C2C, IMConstant.orderUserId)));
        }
        // With no customer chat that has messages, the first configured id gets the row. For
        // example, customerUserIds "[7, 8]" gives "7".
        if (customer == null && !ChatUtils.getCustomerIds().isEmpty()) {
            customer = manager.getConversation(TIMConversationType.C2C, ChatUtils.getCustomerIds().get(0));
        }
        if (customer != null) {
            conversations.add(new NormalConversation(customer));
        }
        // Users are ordered by Conversation's own ordering and placed after the special rows.
        Collections.sort(users);
        conversations.addAll(users);
        adapter.notifyDataSetChanged();
        // Profiles are only fetched for user rows, since special rows get no profile lookup here.
        loadProfiles(users);
    }

    /**
     * Fetches the profiles not yet in ProfileCache, then shows the names and avatars.
     */
    private void loadProfiles(List<Conversation> users) {
        List<String> ids = new ArrayList<>();
        for (Conversation conversation : users) {
            String id = conversation.getIdentifier();
            // requestedProfiles.add returns false for an id already asked for. Each id is
            // therefore sent once, even when it repeats in users, until a failed request releases
            // it.
            if (!ProfileCache.getInstance().hasProfile(id) && requestedProfiles.add(id)) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        // The callback keeps this list so that it knows which ids to release on failure.
        final List<String> asked = ids;
        TIMFriendshipManager.getInstance().getUsersProfile(ids, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                // Removing the ids lets the next initView ask for them again.
                requestedProfiles.removeAll(asked);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                for (TIMUserProfile profile : profiles) {
                    ProfileCache.getInstance().putProfile(profile.getIdentifier(), profile);
                }
                // Cached profiles show once the rows are drawn again.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!LoginHelper.isLoggedIn()) {
            LoginActivity.start(getContext());
            return;
        }
        // Opening the conversation is left to the Conversation at the tapped row.
        conversations.get(position).load(getContext());
    }
}
