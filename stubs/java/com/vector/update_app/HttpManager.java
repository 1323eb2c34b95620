// Stand-in for the update library com.vector.update_app (no registry serves it): the HTTP hook that
// UpdateAppManager asks for the check's answer.
package com.vector.update_app;

public interface HttpManager {

    void asyncGet(String url, Callback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }
}
