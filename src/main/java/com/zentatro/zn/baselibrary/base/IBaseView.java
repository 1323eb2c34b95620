package com.zentatro.zn.baselibrary.base;

import android.os.Bundle;
import android.view.View;

/**
 * 制定基类的流程
 */

interface IBaseView extends View.OnClickListener{
    /*设置布局*/
    int setLayoutId();

    /*初始化界面*/
    void initView(Bundle savedInstanceState,View view);

    /*初始化数据*/
    void initData(Bundle bundle);

    /*实现一些业务操作*/
    void doBusiness();

    /*具体实现子视图的点击事件*/
    void onWidgetClick(View view);
}
