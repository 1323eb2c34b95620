// Stand-in for AgentWeb's WebChromeClient (com.just.agentweb), which no registry serves: drives the
// progress indicator and asks the PermissionInterceptor before a page gets a permission.
package com.just.agentweb;

import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {

    AgentWeb mAgentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mAgentWeb.mIndicator == null) return;
        mAgentWeb.mIndicator.setProgress(newProgress);
        mAgentWeb.mIndicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        PermissionInterceptor interceptor = mAgentWeb.mPermissionInterceptor;
        if (interceptor != null && interceptor.intercept(request.getOrigin().toString(), request.getResources(), "onPermissionRequest")) {
            request.deny();
        } else {
            request.grant(request.getResources());
        }
    }

    //不提供文件选择，回调空值
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        uploadFile.onReceiveValue(null);
    }
}
