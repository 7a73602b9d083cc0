/*
 * A WebView that applies WebViewSetting.set to itself when constructed, so each instance inflated
 * from XML is configured the same way.
 */
package com.mibetia.qdt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.mibetia.qdt.web.WebViewSetting;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        WebViewSetting.set(this);
    }

}
