/*
 * Shows the help pages in a full-screen WebView loading a fixed web address.
 */
package com.rendanex.android.equipmentlocator.utility;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ActivityHelp extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView mWebView = new WebView(this);

        // The scale is a percentage, so pages first appear at 40% size.
        mWebView.setInitialScale(40);
        mWebView.loadUrl(HTML_PATH);
        setContentView(mWebView);
    }

    static private String HTML_PATH = "http://www.helpsite.example/ELHelp/";
}
