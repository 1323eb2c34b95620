// Stand-in for OkGo com.lzy.okgo (no registry serves it): keeps the application that App hands it.
package com.lzy.okgo;

import android.app.Application;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application mContext;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        this.mContext = app;
        return this;
    }
}
