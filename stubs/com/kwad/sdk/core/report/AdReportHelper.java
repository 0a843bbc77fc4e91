// Stand-in for the ad-server report helper (the server is not part of this project): only the extra
// info type that a click report carries.
package com.kwad.sdk.core.report;

public class AdReportHelper {

    public static class ReportExtraInfo {
    }
}
