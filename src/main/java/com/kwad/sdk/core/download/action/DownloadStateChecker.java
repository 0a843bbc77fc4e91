/*
 * Reports 1 when the ad's app is installed, judged by a PackageManager lookup of its package name.
 * When flag bit 0x01 is set, the app must also open.
 */
package com.kwad.sdk.core.download.action;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdInfoUtils;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.utils.AppInstallUtils;

public class DownloadStateChecker {

    /**
     * 1 when the ad's app is installed (with flag 0x01: and it is opened), else 0.
     */
    public static int checkAppStatus(Context context, AdTemplate adTemplate, int flags) {
        String packageName = AdInfoUtils.getAppPackageName(AdInfoHelper.getAdInfo(adTemplate));
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        try {
            // A missing package throws NameNotFoundException, which maps to 0.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        // The deep link passed is null, so tryOpenApp goes straight to the package's launch
        // intent; with the flag, the check opens the app as a side effect.
        if ((flags & 0x01) != 0 && !AppInstallUtils.tryOpenApp(context, null, packageName)) {
            return 0;
        }
        return 1;
    }
}
