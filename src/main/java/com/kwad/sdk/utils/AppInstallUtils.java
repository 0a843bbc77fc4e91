/*
 * Launches the ad's app, trying a deep link first and falling back to the package's launch intent.
 */
package com.kwad.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class AppInstallUtils {

    /**
     * Opens the deep link when an installed app resolves it, else the installed package's launch
     * page; false when neither opens.
     */
    public static boolean tryOpenApp(Context context, String deepLink, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = null;
        if (!TextUtils.isEmpty(deepLink)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // A null result means no installed activity handles the link; clearing the intent lets
            // the package fallback run.
            if (intent.resolveActivity(pm) == null) {
                intent = null;
            }
        }
        if (intent == null && !TextUtils.isEmpty(packageName)) {
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity, which ends in false.
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            return false;
        }
        // NEW_TASK is added because callers pass contexts that may not be activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
