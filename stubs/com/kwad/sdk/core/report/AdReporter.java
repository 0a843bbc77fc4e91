// Stand-in for the ad's reports to the ad server (the server is not part of this project): it logs
// each report.
package com.kwad.sdk.core.report;

import android.util.Log;

import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.json.JSONObject;

public class AdReporter {

    private static final String TAG = "AdReporter";

    public static void reportAppOpened(AdTemplate adTemplate) {
        Log.i(TAG, "app opened: " + AdInfoHelper.getAdInfo(adTemplate).appPackageName);
    }

    public static void reportClick(AdTemplate adTemplate, AdReportHelper.ReportExtraInfo reportExtra,
                                   JSONObject extraJson) {
        // Only writes a log line and ignores reportExtra, where the SDK's reporter sends the click
        // report.
        Log.i(TAG, "click: " + AdInfoHelper.getAdInfo(adTemplate).appPackageName + " " + extraJson);
    }
}
