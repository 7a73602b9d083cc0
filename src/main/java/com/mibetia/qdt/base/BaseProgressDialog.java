/*
 * Shows a progress dialog built from a custom layout with its own message text and background, in
 * place of ProgressDialog's built-in views. The layout is inflated in the constructor, so
 * setMessage, setProgressDialogBg and setMsgColor work before or after show, and show then
 * installs that layout as the dialog's content.
 */
package com.mibetia.qdt.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetia.qdt.R;

/**
 * 加载动画的弹框插件
 */

public class BaseProgressDialog extends ProgressDialog {
    private LinearLayout bg;
    private TextView msg;
    private View view;

    public BaseProgressDialog(Context context) {
        // Falls back to the pgDialog style when no theme is given.
        this(context, R.style.pgDialog);
    }

    public BaseProgressDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(R.layout.view_progress_dialog, null);
        msg = view.findViewById(R.id.tv_pdg_msg);
        bg = view.findViewById(R.id.ll_pdg_bg);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Does not call super, so the text goes only into the custom TextView.
        msg.setText(message);
    }

    @Override
    public void show() {
        // On first display, super.show() runs onCreate, which sets up ProgressDialog's own layout;
        // setting the content afterwards replaces that layout with the custom view.
        super.show();
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
    }

    public void setProgressDialogBg(int resId) {
        bg.setBackgroundResource(resId);
    }

    //设置进度字体颜色
    public void setMsgColor(int colorResId) {
        // Takes a color resource id, not a color value, and resolves it against the dialog's
        // context.
        msg.setTextColor(ContextCompat.getColor(getContext(),colorResId));
    }
}
