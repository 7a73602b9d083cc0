package com.mibetia.qdt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.qdt.R;

/**
 * 用户协议与隐私政策弹框：WebView 显示协议，底部“取消”“同意”。 It cannot be dismissed by back or an
 * outside touch; the listener decides what each button does.
 */
public class AgreementDialog extends AlertDialog {

    private final WebView webView;
    private OnDialogClickListener listener;

    public AgreementDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_agreement_dialog, null);
        webView = view.findViewById(R.id.agreement_web);
        // Links inside the agreement stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        view.findViewById(R.id.agreement_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickCancel(v);
                }
            }
        });
        view.findViewById(R.id.agreement_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickOk(v);
                }
            }
        });
        setView(view);
        setCancelable(false);
    }

    /**
     * Loads the agreement page, e.g. a file:///android_asset/ URL.
     */
    public void setAgreementContent(String url) {
        webView.loadUrl(url);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnDialogClickListener {
        void clickCancel(View view);

        void clickOk(View view);
    }
}
