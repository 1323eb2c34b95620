/*
 * Gives each activity a fixed startup sequence. onCreate passes the intent extras to initData,
 * inflates the layout from setLayoutId into mContentView, then runs initToolbar, initView and
 * doBusiness in that order. Clicks pass through the Utils.isFastClick debounce before they reach
 * onWidgetClick. The gotoActivity overloads start other activities through ActivityUtils with the
 * fade pair, and finish applies the same pair when leaving.
 */
package com.zentatro.zn.baselibrary.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zentatro.zn.baselibrary.R;
import com.zentatro.zn.baselibrary.utils.ActivityUtils;
import com.zentatro.zn.baselibrary.utils.Utils;

public abstract class BaseActivity extends AppCompatActivity implements IBaseView {
    protected static final String TAG = "===" + BaseActivity.class.getSimpleName();

    protected BaseActivity mActivity;
    protected Context mContext;
    protected View mContentView; //基类布局


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes at once
        // and returns before any setup, so mActivity, mContext and mContentView stay null.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        mActivity = this;
        mContext = this;

        //先调用initData，再加载布局、初始化Toolbar和子View
        initData(getIntent().getExtras());

        // Must run before initView, which receives mContentView; that field is null until this
        // call sets it.
        setBaseView(setLayoutId());

        initToolbar();

        initView(savedInstanceState, mContentView);

        doBusiness();

    }

    /*初始化基类Toolbar，如果有需求就重写该方法*/
    protected void initToolbar() {
    }

    protected void setBaseView(int layoutId) {
        mContentView = LayoutInflater.from(mContext).inflate(layoutId,null);
        setContentView(mContentView);
    }

    //点击事件防抖处理
    private boolean isFastClick() {
        return Utils.isFastClick();
    }

    @Override
    public void onClick(View v) {
        // onWidgetClick runs only when Utils.isFastClick reports that this click is not too close
        // to the previous one; otherwise the click is dropped.
        if (!isFastClick())
            onWidgetClick(v);
    }

    @Override
    public void onWidgetClick(View view) {
    }

    //退出动画
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the fade pair replaces the default exit transition, including
        // for the early finish in onCreate.
        overridePendingTransition(R.anim.def_fade_in, R.anim.def_fade_out);
    }

    protected void gotoActivity(Class<?> clazz){
        gotoActivity(clazz,false);
    }

    protected void gotoActivity(Class<?> clazz, boolean finish) {
        gotoActivity(clazz, finish, null);
    }

    /**
     * Public because BaseFragment calls it on its host. With finish true, this activity ends right
     * after the new one is started; the shorter overloads pass false and a null bundle.
     */
    public void gotoActivity(Class<?> clazz, boolean finish, Bundle bundle){
        ActivityUtils.startActivity(mActivity,clazz,bundle,R.anim.def_fade_in, R.anim.def_fade_out);
        if (finish){mActivity.finish();}
    }
    
    protected void showToast(String msg){
        Toast.makeText(mActivity,msg,Toast.LENGTH_SHORT).show();
    }
    
    protected void showToast(int resid){
        Toast.makeText(mActivity,resid,Toast.LENGTH_SHORT).show();
    }
}
