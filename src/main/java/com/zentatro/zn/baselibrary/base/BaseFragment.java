/*
 * Fragment counterpart of BaseActivity. onCreateView inflates setLayoutId into contentView, then
 * calls initData with the arguments, initView and doBusiness in that order. onSaveInstanceState
 * writes the hidden flag, and onCreate reapplies it through a show or hide transaction, so a
 * restored fragment keeps its visibility. Navigation and toasts are passed to the host, which must
 * be a BaseActivity because getActivity is cast to that type.
 */
package com.zentatro.zn.baselibrary.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentatro.zn.baselibrary.utils.Utils;

public abstract class BaseFragment extends Fragment implements IBaseView {
    protected static final String TAG = "===" + BaseFragment.class.getSimpleName();
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    protected BaseActivity mActivity;
    protected Context mContext;
    protected View contentView;

    /*恢复fragment保存时的隐藏状态*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a restore has a saved bundle. A bundle without the key yields false, so the
        // fragment is shown.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentManager fragmentManager = getFragmentManager();
            // Returns without committing anything and skips the final log line.
            if (fragmentManager == null) {
                Log.e(TAG, "fragmentManager is null: ");
                return;
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            // commit only schedules the transaction, so the hide or show takes effect after
            // onCreate returns.
            ft.commit();
        }
        Log.e(TAG, "onCreate: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retained across configuration changes, so onCreate, and with it the hidden-state
        // restore, is not run again on rotation. The host is taken here, where each new one
        // arrives.
        mContext = getContext();
        // Throws ClassCastException when the host is not a BaseActivity; gotoActivity and
        // showToast both go through this field.
        mActivity = (BaseActivity) getActivity();
        setRetainInstance(true);
        // attachToRoot is false because the framework adds the returned view to container itself.
        contentView = inflater.inflate(setLayoutId(), container, false);
        // Same order as BaseActivity: initData first, then initView and doBusiness.
        initData(getArguments());
        initView(savedInstanceState, contentView);
        doBusiness();
        Log.d(TAG, "onCreateView: ");
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
    }

    //防抖点击处理
    private boolean isFastClick() {
        return Utils.isFastClick();
    }

    //通用点击事件
    @Override
    public void onClick(View v) {
        if (!isFastClick())
            onWidgetClick(v);
    }

    @Override
    public void onWidgetClick(View view) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //save fragment status
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onDestroyView() {
        // Removes contentView from its parent before teardown; this requires the view to be
        // attached to a ViewGroup at this point. The next onCreateView inflates a new contentView.
        if (contentView != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
    }

    //通用跳转和showToast
    protected void gotoActivity(Class<?> clazz) {
        gotoActivity(clazz, null);
    }

    public void gotoActivity(Class<?> clazz, Bundle bundle) {
        // Always passes false for finish, so the host activity stays open.
        mActivity.gotoActivity(clazz, false, bundle);
    }

    protected void showToast(String msg) {
        mActivity.showToast(msg);
    }
}
