/*
 * Shows the conversation list under a custom toolbar and opens EaseChatActivity for a tapped
 * conversation, passing its id as the userId extra. It reuses the activity_ease_chat layout with
 * the me_msg_ll row hidden. The list fragment is created only on first launch; after a recreate
 * the restored one is looked up in the container and given the click listener again, because
 * listeners are not restored with the fragment.
 */
package com.mibetia.qdt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.view.CustomToolbar;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

public class EaseConversationListActivity extends BaseActivity {

    public static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Default toolbar title, used when the intent carries no KEY_TITLE.
     */
    private String title = "私信";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ease_chat);

        // A KEY_TITLE extra, when given, replaces the 私信 default.
        if (getIntent().getStringExtra(KEY_TITLE) != null) {
            title = getIntent().getStringExtra(KEY_TITLE);
        }


        CustomToolbar customToolbar = findViewById(R.id.toolbar);
        customToolbar.setTitle(title);
        customToolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        RelativeLayout rl = findViewById(R.id.me_msg_ll);
        ImageView iv = findViewById(R.id.me_message);
        rl.setVisibility(View.GONE);

        // On a recreate the fragment manager has restored the list; it gets the click listener again.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        // The cast holds because this activity only ever adds an EaseConversationListFragment to
        // the container.
        EaseConversationListFragment listFragment = restored != null ? (EaseConversationListFragment) restored : new EaseConversationListFragment();
        listFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                // Only userId is set, so the chat screen receives no KEY_TITLE extra for its
                // toolbar.
                startActivity(new Intent(EaseConversationListActivity.this, EaseChatActivity.class)
                        .putExtra("userId", conversation.conversationId()));
            }
        });

        // Adding again after a recreate would put a second list fragment in the container.
        if (restored == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, listFragment)
                    .commit();
        }

    }

}
