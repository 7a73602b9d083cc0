package com.mibetia.qdt.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.fragment.PersonalMessageFragment;
import com.mibetia.qdt.view.CustomToolbar;

/**
 * 个人信息版面
 */

public class PersonalMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_message);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("个人信息");
        // The toolbar's left button closes this screen.
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        // The profile content itself lives in PersonalMessageFragment, placed in fragment_content.
        // This activity only supplies the title bar and the back action.
        // On a recreate the fragment manager has restored it already.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager=getSupportFragmentManager();
            FragmentTransaction transaction=fragmentManager.beginTransaction();
            PersonalMessageFragment personalMessageFragment=new PersonalMessageFragment();
            transaction.add(R.id.fragment_content,personalMessageFragment);
            transaction.commit();
        }
    }
}
