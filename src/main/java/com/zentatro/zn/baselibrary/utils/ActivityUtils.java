/*
 * Static helpers for starting an activity with a chosen transition and for finishing every
 * activity recorded in Utils.
 */
package com.zentatro.zn.baselibrary.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityUtils {

    private ActivityUtils() {
    }

    public static void startActivity(Activity activity, Class<?> clazz, Bundle bundle, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) intent.putExtras(bundle);
        activity.startActivity(intent);
        // Must come after startActivity so that it applies to that transition.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    //结束Utils记录的所有Activity
    public static void finishAllActivities() {
        // Loops over a copy, so any change finish() makes to the recorded list does not disturb
        // the loop.
        for (Activity activity : new ArrayList<>(Utils.ACTIVITY_LINKED_LIST)) {
            activity.finish();
        }
    }
}
