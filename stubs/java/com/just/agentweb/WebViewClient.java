// Stand-in for AgentWeb's WebViewClient (com.just.agentweb), which no registry serves: shows the
// error view when the main frame fails and hands links of other schemes to other apps.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    AgentWeb mAgentWeb;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mAgentWeb.showError(false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) mAgentWeb.showError(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return mAgentWeb.overrideUrl(request.getUrl());
    }
}
