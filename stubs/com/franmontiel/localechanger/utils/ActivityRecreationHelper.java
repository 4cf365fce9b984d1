/* Part of the LocaleChanger stand-in (see LocaleChanger.java): recreates an activity so a new locale shows. */
package com.franmontiel.localechanger.utils;

import android.app.Activity;

public final class ActivityRecreationHelper {
    private ActivityRecreationHelper() {
    }

    public static void recreate(Activity activity, boolean animate) {
        activity.recreate();
    }
}
