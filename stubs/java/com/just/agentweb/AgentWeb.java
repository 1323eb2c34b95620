// Stand-in for AgentWeb (com.just.agentweb), which no registry serves: an android.webkit.WebView in
// the given container, with a progress indicator, an error view, the app's clients and settings, and
// the calls AgentWebManager makes on it.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {

    //API 17起只有@JavascriptInterface标注的方法对页面可见，即严格检查
    public enum SecurityType {
        /**
         * Only STRICT_CHECK exists here; AgentWeb's enum also has DEFAULT_CHECK.
         */
        STRICT_CHECK
    }

    private final Activity mActivity;
    private final WebView mWebView;
    final ProgressBar mIndicator;
    private final View mErrorView;
    final PermissionInterceptor mPermissionInterceptor;
    private final boolean mAskOtherApp;
    private final boolean mInterceptUnknownUrl;

    private AgentWeb(Builder builder) {
        mActivity = builder.activity;
        mPermissionInterceptor = builder.permissionInterceptor;
        mAskOtherApp = builder.openOtherPageWays == DefaultWebClient.OpenOtherPageWays.ASK;
        mInterceptUnknownUrl = builder.interceptUnknownUrl;
        mWebView = new WebView(mActivity);
        FrameLayout frame = new FrameLayout(mActivity);
        frame.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
        if (builder.indicatorColor != null) {
            mIndicator = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
            mIndicator.getProgressDrawable().setColorFilter(builder.indicatorColor, PorterDuff.Mode.SRC_IN);
            mIndicator.setVisibility(View.GONE);
            int height = (int) (3 * mActivity.getResources().getDisplayMetrics().density);
            frame.addView(mIndicator, new FrameLayout.LayoutParams(-1, height));
        } else {
            mIndicator = null;
        }
        if (builder.errorLayout != 0) {
            mErrorView = LayoutInflater.from(mActivity).inflate(builder.errorLayout, frame, false);
            if (builder.errorClickId != -1) {
                mErrorView.findViewById(builder.errorClickId).setOnClickListener(v -> mWebView.reload());
            }
            mErrorView.setVisibility(View.GONE);
            frame.addView(mErrorView);
        } else {
            mErrorView = null;
        }
        builder.parent.addView(frame, builder.layoutParams);
        builder.webViewClient.mAgentWeb = this;
        builder.webChromeClient.mAgentWeb = this;
        mWebView.setWebViewClient(builder.webViewClient);
        mWebView.setWebChromeClient(builder.webChromeClient);
        if (builder.settings != null) {
            builder.settings.toSetting(mWebView);
            if (builder.settings instanceof AbsAgentWebSettings) {
                ((AbsAgentWebSettings) builder.settings).bindAgentWebSupport(this);
            }
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Returns this AgentWeb in this stub; in AgentWeb, createAgentWeb and ready give a
     * PreAgentWeb, and only go returns the AgentWeb.
     */
    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        loadUrl(url);
        return this;
    }

    /**
     * This and the other get accessors return this AgentWeb in this stub, whereas AgentWeb returns
     * separate helper objects (WebCreator, JsAccessEntrace, IUrlLoader, JsInterfaceHolder,
     * WebLifeCycle).
     */
    public AgentWeb getWebCreator() {
        return this;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public boolean back() {
        if (!mWebView.canGoBack()) return false;
        mWebView.goBack();
        return true;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public AgentWeb getJsAccessEntrace() {
        return this;
    }

    public void quickCallJs(String method, String... params) {
        quickCallJs(method, null, params);
    }

    //参数作为js字符串传入: method('p1','p2')
    public void quickCallJs(String method, ValueCallback<String> callback, String... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; i < params.length; i++) {
            if (i > 0) js.append(',');
            js.append('\'').append(params[i].replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")).append('\'');
        }
        mWebView.evaluateJavascript(js.append(')').toString(), callback);
    }

    public AgentWeb getUrlLoader() {
        return this;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public AgentWeb getJsInterfaceHolder() {
        return this;
    }

    public void addJavaObject(String name, Object object) {
        mWebView.addJavascriptInterface(object, name);
    }

    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onDestroy() {
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
    }

    void showError(boolean show) {
        if (mErrorView == null) return;
        mErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    //http、https、file在本页打开；其他协议交给能打开它的应用，没有应用时按设置拦截
    boolean overrideUrl(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) return false;
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) return mInterceptUnknownUrl;
        if (!mAskOtherApp) {
            mActivity.startActivity(intent);
            return true;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage("离开本页，打开其他应用？")
                .setPositiveButton("打开", (dialog, which) -> mActivity.startActivity(intent))
                .setNegativeButton("取消", null)
                .show();
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private Integer indicatorColor;
        private WebChromeClient webChromeClient = new WebChromeClient();
        private WebViewClient webViewClient = new WebViewClient();
        private PermissionInterceptor permissionInterceptor;
        private int errorLayout;
        private int errorClickId = -1;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        private boolean interceptUnknownUrl;
        private IAgentWebSettings settings;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder useDefaultIndicator(int color) {
            this.indicatorColor = color;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public Builder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            this.permissionInterceptor = permissionInterceptor;
            return this;
        }

        public Builder setMainFrameErrorView(int layoutRes, int clickViewId) {
            this.errorLayout = layoutRes;
            this.errorClickId = clickViewId;
            return this;
        }

        /**
         * Ignores its argument in this stub, unlike AgentWeb, which records the chosen security
         * type.
         */
        public Builder setSecurityType(SecurityType securityType) {
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            this.openOtherPageWays = openOtherPageWays;
            return this;
        }

        public Builder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
