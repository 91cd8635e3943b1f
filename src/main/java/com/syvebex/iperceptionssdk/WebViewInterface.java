/*
 * Lets page JavaScript close the dialog it was given by calling closeWebView.
 */
package com.syvebex.iperceptionssdk;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;

class WebViewInterface
{
    Context context;
    Dialog dialog;

    WebViewInterface(Context c, Dialog d)
    {
        this.context = c;
        this.dialog = d;
    }

    @JavascriptInterface
    public void closeWebView()
    {
        this.dialog.dismiss();
    }
}
