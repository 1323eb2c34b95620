/*
 * Receives a JavaScript return value passed back by AgentWebManager.
 */
package com.zentatro.zn.baselibrary.webview;

public interface OnJSCallback {
    void onCallback(String value);
}
