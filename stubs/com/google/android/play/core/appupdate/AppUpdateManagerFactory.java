// Stand-in for Google Play Core's AppUpdateManagerFactory (no registry here serves Play Core 1.x).
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context);
    }
}
