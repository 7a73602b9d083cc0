/*
 * Shows one remote image below a toolbar. The caller passes the image URL and the toolbar title as
 * the PHOTO_URL and TITLE extras, and Glide loads the image, showing an error drawable if loading
 * fails. The toolbar's left action closes the screen.
 */
package com.mibetia.qdt.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.view.CustomToolbar;

public class LessonsPhotoActivity extends BaseActivity {

    public static final String TITLE = "TITLE";
    public static final String PHOTO_URL = "PHOTO_URL";

    private String photoUrl = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent()!=null){
            // getStringExtra returns null for a missing extra, which replaces the empty-string
            // default.
            photoUrl = getIntent().getStringExtra(PHOTO_URL);
            title = getIntent().getStringExtra(TITLE);
        }
        setContentView(R.layout.item_image);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        ImageView imageView = findViewById(R.id.item_img);
        Glide.with(this)
                .load(photoUrl)
                .error(R.drawable.ic_error)
                .into(imageView);
    }
}
