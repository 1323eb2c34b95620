/*
 * Receives each page title reported by AgentWebManager's chrome client.
 */
package com.zentatro.zn.baselibrary.webview;

import android.webkit.WebView;

public interface OnAgentWebResultCallBack {
    void resultTitle(WebView webView,String data);
}
