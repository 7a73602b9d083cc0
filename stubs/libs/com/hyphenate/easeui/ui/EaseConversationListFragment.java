// Stand-in for the EaseUI kit: the list of conversations, newest first, each row showing the
// peer's nickname (from EaseUI's profile provider, else the id) and the last message text.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists every conversation from the chat manager, newest last message first, as a nickname-or-id
 * row over the last text, and passes a tapped row to the click listener. Unlike EaseUI's
 * conversation list, this stub shows no avatar, time or unread count, has no search box, and
 * refreshes only in onResume.
 */
public class EaseConversationListFragment extends Fragment {

    private EaseConversationListItemClickListener listItemClickListener;
    private LinearLayout list;

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        listItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, so a chat opened from here shows its new last message on return.
        list.removeAllViews();
        List<EMConversation> conversations =
                new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values());
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(time(b), time(a));
            }
        });
        for (final EMConversation conversation : conversations) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(24, 16, 24, 16);
            TextView name = new TextView(getContext());
            name.setText(nameOf(conversation.conversationId()));
            name.setTextSize(16);
            TextView last = new TextView(getContext());
            EMMessage lastMessage = conversation.getLastMessage();
            last.setText(lastMessage == null ? "" : lastMessage.getText());
            row.addView(name);
            row.addView(last);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listItemClickListener != null) {
                        listItemClickListener.onListItemClicked(conversation);
                    }
                }
            });
            list.addView(row);
        }
    }

    private static long time(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        return last == null ? 0 : last.getMsgTime();
    }

    private static String nameOf(String id) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider == null ? null : provider.getUser(id);
        if (user != null && user.getNickname() != null && !user.getNickname().isEmpty()) {
            return user.getNickname();
        }
        return id;
    }
}
