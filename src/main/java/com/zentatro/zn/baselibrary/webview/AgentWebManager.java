/*
 * Wraps an AgentWeb instance. The constructor builds it inside the given container and starts
 * loading the first URL. The public methods then forward navigation, key events, lifecycle calls,
 * URL loads and JavaScript calls to it. Most of them do nothing, or return null or false, while
 * mAgentWeb is unset. Three private listeners are fixed at build time: one forwards page titles to
 * an optional callback, and another consumes a one-shot history-clear flag.
 */
package com.zentatro.zn.baselibrary.webview;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zentatro.zn.baselibrary.R;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.util.Arrays;

public class AgentWebManager {
    private static final String TAG = "==="+AgentWebManager.class.getName()+"==";
    private Activity mActivity;
    private AgentWeb mAgentWeb;
    private OnAgentWebResultCallBack mOnAgentWebResultCallBack;
    /**
     * One-shot request: the next visited-history update clears the WebView back list, then resets
     * this to false.
     */
    private boolean clearHistory;

    public void setClearHistory(boolean clearHistory) {
        this.clearHistory = clearHistory;
    }

    public AgentWebManager(Activity activity, ViewGroup container,String url) {
        this.mActivity = activity;
        // The listener fields below are instance initializers, so they are already assigned when
        // this call passes them to the builder.
        initAgentWeb(container,url);
    }


    private void initAgentWeb(ViewGroup container,String url) {
        //仅可调试的构建开启WebView调试
        if ((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) AgentWebConfig.debug();
        // Start time for the elapsed milliseconds logged once go() has been handed the URL.
        long startTime = System.currentTimeMillis();
        // Order matters: parent, indicator, clients, error view and settings are configured first.
        // createAgentWeb then builds the view, ready applies the settings, and go starts loading
        // url.
        mAgentWeb = AgentWeb.with(mActivity)//传入Activity
                .setAgentWebParent(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator(ContextCompat.getColor(mActivity, R.color.color01))// 使用默认进度条
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setPermissionInterceptor(mPermissionInterceptor)
                .setMainFrameErrorView(R.layout.web_error_layout, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .setAgentWebWebSettings(getSettings())//设置 IAgentWebSettings。
                .createAgentWeb()//创建AgentWeb。
                .ready()//设置 WebSettings。
                .go(url); //WebView载入该url地址的页面并显示。
        Log.i(TAG, "初始化时间:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * A fresh CustomSetting each time; the builder uses it to adjust WebSettings after AgentWeb's
     * defaults.
     */
    private AbsAgentWebSettings getSettings() {
        return new CustomSetting();
    }

    /**
     * Returns null until mAgentWeb is built; otherwise returns the WebView that AgentWeb created
     * inside the container.
     */
    public WebView getWebView() {
        if (mAgentWeb == null) {
            return null;
        }
        return mAgentWeb.getWebCreator().getWebView();
    }


    public void cleanCache() {
        AgentWebConfig.clearDiskCache(mActivity.getApplicationContext());
    }

    /**
     * True when there was a page to go back to and AgentWeb was told to go back; false leaves the
     * back press to the caller.
     */
    public boolean setBack() {
        boolean canGoBack = getWebView().canGoBack();
        if (canGoBack) {
            mAgentWeb.back();
        }
        return canGoBack;
    }


    /**
     * False when there is no AgentWeb; otherwise AgentWeb's own answer, where true means it
     * consumed the key and MainActivity then sends the page a BACK message.
     */
    public boolean getHandleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (mAgentWeb == null) return false;
        return mAgentWeb.handleKeyEvent(keyCode, keyEvent);
    }

    /**
     * 调用Js方法
     *
     * @param javascriptMethod
     */
    public void addJavaToJs(String javascriptMethod) {
        // Calls the named page function with no arguments; a null name is ignored.
        if (mAgentWeb != null && javascriptMethod != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs(javascriptMethod);
        }
    }

    /**
     * 调用Js方法
     *
     * @param javascriptMethod
     * @param params
     */
    public void addJavaToJs(String javascriptMethod, String ...params) {
        // Arguments are passed on as given; a null varargs array skips the call.
        if (mAgentWeb != null && javascriptMethod != null && params != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs(javascriptMethod, params);
        }
    }

    /**
     * 调用Js方法
     *
     * @param javascriptMethod
     * @param params
     */
    public void addJavaToJs(String javascriptMethod, final OnJSCallback JSCallback, String ...params) {
        if (mAgentWeb != null && javascriptMethod != null && params != null) {
            // The JavaScript return value is logged, then handed to JSCallback when one was given.
            mAgentWeb.getJsAccessEntrace().quickCallJs(javascriptMethod, result -> {
                Log.e("=======返回值======", result);
                if (JSCallback != null)
                    JSCallback.onCallback(result);
            }, params);
        }
    }

    /**
     * 加载Url
     * @param url
     */
    public void setLoader(String url){
        // Null or empty URLs are ignored.
        if(mAgentWeb != null && !TextUtils.isEmpty(url)) {
            mAgentWeb.getUrlLoader().loadUrl(url);
        }
    }

    public void addJsInterface(Object object){
        if(mAgentWeb != null && object != null) {
            // Exposes the object to page scripts under the fixed global name android.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", object);
        }
    }

    public void addJsInterface(String name,Object object){
        // Same as above but with a caller-chosen name, which must be non-empty.
        if(mAgentWeb != null && !TextUtils.isEmpty(name)) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject(name, object);
        }
    }

    /**
     * This and the next two methods forward the host Activity lifecycle to AgentWeb and do nothing
     * before it exists.
     */
    public void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
    }

    public void onPause() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
    }

    public void onDestroy() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
    }

    /**
     * Logs page starts and history updates; shouldOverrideUrlLoading keeps AgentWeb's default URL
     * routing.
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e(TAG, "===html=onPageStarted=url==\n" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Runs after the new entry is recorded, so the back list is dropped at that point. The
            // flag is reset so only one history update is affected.
            if(clearHistory){
                Log.e(TAG, "===clearHistory===");
                view.clearHistory();
                clearHistory = false;
            }
            Log.e(TAG, "===html=doUpdateVisitedHistory=url==\n" + url+"isReload="+isReload);
        }
    };
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.e(TAG, "===html==标题==" + title);
            // Titles that arrive before a callback is registered are only logged.
            if (mOnAgentWebResultCallBack != null) {
                mOnAgentWebResultCallBack.resultTitle(view, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.e(TAG, "===onProgressChanged==进度==" + newProgress);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            super.openFileChooser(uploadFile);
        }
    };

    /**
     * Replaces any previous title listener; null turns forwarding off.
     */
    public void setOnAgentWebResultCallBack(OnAgentWebResultCallBack mOnAgentWebResultCallBack) {
        this.mOnAgentWebResultCallBack = mOnAgentWebResultCallBack;
    }

    /**
     * Only logs each permission request with its URL and action; it returns false for every
     * request.
     */
    private final PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {

        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            Log.i(TAG, "mUrl:" + url + "  permission:" + Arrays.toString(permissions) + " action:" + action);
            return false;
        }
    };
}
