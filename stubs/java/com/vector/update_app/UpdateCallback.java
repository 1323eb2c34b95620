// Stand-in for the update library com.vector.update_app (no registry serves it): the app's hooks
// into one update check.
package com.vector.update_app;

public abstract class UpdateCallback {

    protected abstract UpdateAppBean parseJson(String json);

    protected void noNewApp(String error) {
    }

    protected void onAfter() {
    }
}
