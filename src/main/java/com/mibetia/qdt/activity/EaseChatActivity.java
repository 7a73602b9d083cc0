/*
 * Hosts the chat fragment under a custom toolbar, titled from the KEY_TITLE extra, whose back
 * button finishes the activity. Every intent extra is handed to the fragment as its arguments, and
 * the me_msg_ll row of the layout is hidden.
 */
package com.mibetia.qdt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.view.CustomToolbar;
import com.hyphenate.easeui.ui.EaseChatFragment;

public class EaseChatActivity extends BaseActivity {

    public static final String KEY_TITLE = "KEY_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ease_chat);

        String title = getIntent().getStringExtra(KEY_TITLE);

        CustomToolbar customToolbar = findViewById(R.id.toolbar);
        customToolbar.setTitle(title);
        customToolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        RelativeLayout rl = findViewById(R.id.me_msg_ll);
        // The activity_ease_chat layout is also used by the conversation list screen; this row is
        // not shown on either.
        rl.setVisibility(View.GONE);

        EaseChatFragment chatFragment = new EaseChatFragment();
        // All extras, KEY_TITLE included along with any id passed by the caller, become the
        // fragment's arguments.
        chatFragment.setArguments(getIntent().getExtras());

        // On a recreate the fragment manager has restored the chat fragment already.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, chatFragment)
                    .commit();
        }

    }

}
