/*
 * Displays one image full size. onCreate reads the image address from the fragment arguments under
 * KEY_URL, so the arguments must be set before the fragment is created. onCreateView inflates the
 * detail layout, and onViewCreated hands the address to Glide to load into that layout's
 * ImageView.
 */
package com.mibetia.qdt.fragment.lessons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseFragment;

public class ChildLessonsDetailFragment extends BaseFragment {
    public static final String KEY_URL = "KEY_URL";
    private String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString(KEY_URL, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_lessons_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = view.findViewById(R.id.item_lessons_img);
        // Glide.with(this) ties the load to this fragment's lifecycle, so the request stops when
        // the fragment is destroyed.
        Glide.with(this).load(url).into(imageView);
    }
}
