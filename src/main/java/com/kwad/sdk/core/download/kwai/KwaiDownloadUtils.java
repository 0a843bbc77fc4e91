/*
 * Answers the download-page query with a constant false.
 */
package com.kwad.sdk.core.download.kwai;

public class KwaiDownloadUtils {

    /**
     * Whether this SDK's download page shows; no such page exists in this project.
     */
    public static boolean isShowing() {
        return false;
    }
}
