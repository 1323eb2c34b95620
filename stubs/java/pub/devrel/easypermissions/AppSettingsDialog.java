// Stand-in for EasyPermissions' AppSettingsDialog (pub.devrel.easypermissions, served only on
// AndroidX): tells the user the app needs its permissions and opens its page in the system settings.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    private final Activity mActivity;

    private AppSettingsDialog(Activity activity) {
        this.mActivity = activity;
    }

    public void show() {
        new AlertDialog.Builder(mActivity)
                .setTitle("需要权限")
                .setMessage("应用缺少必要的权限，请在设置中打开")
                .setPositiveButton("去设置", (dialog, which) -> mActivity.startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mActivity.getPackageName(), null))))
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Activity mActivity;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity);
        }
    }
}
