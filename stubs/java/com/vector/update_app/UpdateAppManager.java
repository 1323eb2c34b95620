// Stand-in for the update library com.vector.update_app (no registry serves it): asks the update URL
// through the HttpManager and offers a newer version in a dialog whose confirm opens its APK URL.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

public class UpdateAppManager {

    public interface ExceptionHandler {
        void onException(Exception e);
    }

    private final Builder mBuilder;

    private UpdateAppManager(Builder builder) {
        this.mBuilder = builder;
    }

    /**
     * Unlike the library, this stub does not call the callback's onBefore before asking.
     */
    public void checkNewApp(final UpdateCallback callback) {
        try {
            mBuilder.httpManager.asyncGet(mBuilder.updateUrl, new HttpManager.Callback() {
                @Override
                public void onResponse(String result) {
                    try {
                        UpdateAppBean bean = callback.parseJson(result);
                        if ("Yes".equals(bean.getUpdate())) {
                            // The library hands a new version to the callback's hasNewApp and
                            // downloads the APK itself; this stub shows its own AlertDialog, whose
                            // confirm opens the APK URL with ACTION_VIEW.
                            showDialog(bean);
                        } else {
                            callback.noNewApp("没有新版本");
                        }
                    } catch (Exception e) {
                        handle(e);
                    }
                    callback.onAfter();
                }

                @Override
                public void onError(String error) {
                    handle(new Exception(error));
                    callback.onAfter();
                }
            });
        } catch (Exception e) {
            handle(e);
            callback.onAfter();
        }
    }

    private void handle(Exception e) {
        if (mBuilder.exceptionHandler != null) mBuilder.exceptionHandler.onException(e);
    }

    //强制更新时不可取消，也没有"以后再说"
    private void showDialog(final UpdateAppBean bean) {
        final Activity activity = mBuilder.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(bean.getUpdateDefDialogTitle())
                .setMessage(bean.getUpdateLog())
                .setIcon(mBuilder.topPic)
                .setCancelable(!bean.isConstraint())
                .setPositiveButton("立即升级", null);
        if (!bean.isConstraint()) builder.setNegativeButton("以后再说", null);
        final AlertDialog dialog = builder.show();
        Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirm.setTextColor(mBuilder.themeColor);
        confirm.setOnClickListener(v -> {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getApkFileUrl())));
            if (!bean.isConstraint()) dialog.dismiss();
        });
    }

    public static class Builder {
        private Activity activity;
        private String updateUrl;
        private ExceptionHandler exceptionHandler;
        private int themeColor;
        private int topPic;
        private HttpManager httpManager;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder handleException(ExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setTopPic(int topPic) {
            this.topPic = topPic;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
