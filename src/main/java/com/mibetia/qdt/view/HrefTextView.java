package com.mibetia.qdt.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.mibetia.qdt.web.WebChildActivity;

/**
 * TextView for HTML messages whose links open inside the app (WebChildActivity) instead of the
 * browser.
 */
public class HrefTextView extends AppCompatTextView {

    public HrefTextView(Context context) {
        super(context);
    }

    public HrefTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HrefTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces every URLSpan in the text of textView with a span that opens its URL in
     * WebChildActivity, and makes the links clickable. Call after setText. The new spans are not
     * URLSpans, so a later Linkify.addLinks does not remove them.
     */
    public void interceptHyperLink(TextView textView) {
        CharSequence text = textView.getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        if (urlSpans.length == 0) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        for (URLSpan urlSpan : urlSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(new WebLinkSpan(urlSpan.getURL()), start, end, flags);
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens url in WebChildActivity.
     */
    private static class WebLinkSpan extends ClickableSpan {
        private final String url;

        WebLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Context context = widget.getContext();
            Intent intent = new Intent(context, WebChildActivity.class);
            intent.putExtra(WebChildActivity.KEY_URL, url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
