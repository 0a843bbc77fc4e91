/*
 * String helpers for downloads: parsing numbers and MIME types, choosing and cleaning a file name
 * from headers and the URL, and swapping a URL's host. Empty input usually gives null, -1 or
 * "download" instead of an exception.
 */
package com.tencent.klevin.download.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    /**
     * Matches filename= or filename*=, skips an optional UTF-8'lang' prefix and quotes, and
     * captures up to a quote or semicolon. Example: attachment; filename="a b.apk" captures a
     * b.apk. find() takes whichever form comes first in the header.
     */
    private static final Pattern DISPOSITION_NAME = Pattern.compile(
            "filename\\*?\\s*=\\s*(?:UTF-8'[^']*')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private StringUtils() {
    }

    public static boolean isEqual(String a, String b) {
        // Null-safe equality; two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Returns -1 for an empty or malformed value.
     */
    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1L;
        }
        try {
            // trim lets " 42 " parse; digits out of long range throw NumberFormatException too and
            // so also give -1.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * "text/html; charset=utf-8" gives "text/html".
     */
    public static String extractMimeType(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return null;
        }
        int semicolon = contentType.indexOf(';');
        String mime = semicolon < 0 ? contentType : contentType.substring(0, semicolon);
        return mime.trim().toLowerCase();
    }

    /**
     * The name from Content-Disposition, else the URL's last path segment, else "download"; a
     * name without extension gets the one of the MIME type when known.
     */
    public static String buildFileName(String url, String disposition, String mimeType) {
        String name = null;
        if (!TextUtils.isEmpty(disposition)) {
            Matcher m = DISPOSITION_NAME.matcher(disposition);
            if (m.find()) {
                // Decodes percent escapes, so filename*=UTF-8''my%20game.apk yields "my game.apk".
                name = Uri.decode(m.group(1).trim());
                // Drops any directory part, for example "../x/a.apk" becomes "a.apk"; with no
                // separator the lastIndexOf result is -1 and +1 keeps the whole name.
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            }
        }
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
            name = Uri.parse(url).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "download";
        }
        // Any dot, even a leading one, counts as an extension. Example: "page" with "text/html"
        // becomes "page.html" when MimeTypeMap knows the type.
        if (name.indexOf('.') < 0 && !TextUtils.isEmpty(mimeType)) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (!TextUtils.isEmpty(ext)) {
                name = name + "." + ext;
            }
        }
        return name;
    }

    /**
     * Replaces path separators, reserved and control characters with '_'.
     */
    public static String sanitizeFileName(String name) {
        // Example: "a/b:c.apk" becomes "a_b_c.apk"; null becomes "" and so ends as "download", as
        // does a name of only spaces once trimmed.
        String clean = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        // "." and ".." would name the folder itself or its parent.
        if (clean.isEmpty() || clean.equals(".") || clean.equals("..")) {
            return "download";
        }
        return clean;
    }

    public static String extractHost(String url) {
        // Uri.getHost can also return null for a URL without a host part.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }

    /**
     * The URL with its host replaced by the given one; the port, path and query are kept.
     */
    public static String replaceHost(String url, String host) {
        Uri uri = Uri.parse(url);
        // Gives null when the URL has no host or the new host is empty.
        if (TextUtils.isEmpty(uri.getHost()) || TextUtils.isEmpty(host)) {
            return null;
        }
        String authority = uri.getPort() == -1 ? host : host + ":" + uri.getPort();
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }

    /**
     * For error messages: what is known of a file or folder.
     */
    public static String describeFile(File file) {
        if (file == null) {
            return "{null}";
        }
        // Each field queries the file system at call time; length() is 0 for a missing file.
        return "{" + file.getAbsolutePath() + ", exists=" + file.exists() + ", dir="
                + file.isDirectory() + ", size=" + file.length() + ", canWrite="
                + file.canWrite() + "}";
    }
}
