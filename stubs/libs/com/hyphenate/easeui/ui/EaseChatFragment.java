// Stand-in for the EaseUI kit: the chat screen. Shows the texts of the conversation named by the
// "userId" argument and sends text typed into its box. Only single chats ("chatType" 1) exist.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * Shows the conversation's texts as plain rows and sends typed text through the chat manager.
 * Unlike EaseUI's chat screen, this stub builds its views in code, ignores "chatType", shows only
 * text with no sender, avatar or time, and registers no message listener, so incoming messages
 * appear only after the next onResume.
 */
public class EaseChatFragment extends Fragment {

    private String toUser;
    private LinearLayout messageList;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toUser = getArguments() == null ? null : getArguments().getString("userId");
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        scrollView = new ScrollView(getContext());
        messageList = new LinearLayout(getContext());
        messageList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(messageList);
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.isEmpty() || toUser == null) {
                    return;
                }
                EMMessage message = EMMessage.createTxtSendMessage(text, toUser);
                EMClient.getInstance().chatManager().sendMessage(message);
                addMessage(message);
                input.setText("");
            }
        });
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(send);
        root.addView(inputBar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, so messages delivered meanwhile show up.
        messageList.removeAllViews();
        if (toUser != null) {
            for (EMMessage message : EMClient.getInstance().chatManager().getConversation(toUser).getAllMessages()) {
                addMessage(message);
            }
        }
    }

    private void addMessage(EMMessage message) {
        TextView tv = new TextView(getContext());
        tv.setText(message.getText());
        tv.setPadding(24, 12, 24, 12);
        messageList.addView(tv);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
