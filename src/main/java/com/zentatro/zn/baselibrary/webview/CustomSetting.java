/*
 * Applies AgentWeb's default WebSettings and then adjusts viewport and zoom; AgentWebManager gives
 * a new instance to its builder.
 */
package com.zentatro.zn.baselibrary.webview;

import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;

public class CustomSetting extends AbsAgentWebSettings {

    @Override
    protected void bindAgentWebSupport(AgentWeb agentWeb) {

    }


    /**
     * @param webView
     * @return IAgentWebSettings
     */
    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // Base defaults come first, so the settings below override them: pinch zoom works and the
        // on-screen zoom buttons stay hidden.
        super.toSetting(webView);

        getWebSettings().setUseWideViewPort(false);
        getWebSettings().setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        getWebSettings().setDisplayZoomControls(false);//隐藏原生的缩放控件
        return this;
    }
}
