/*
 * An immutable pair of an error code and a message, with toString for log lines.
 */
package com.tencent.klevin.download;

/**
 * Why a task failed. Codes: -1001xx network transfer, -100200 HTTP status, -100300 unknown host,
 * -100400 connect failure, -100500 bad URL, -3000xx local file, -4000xx checks of the runner.
 */
public class DownloadError {

    public final int code;
    public final String message;

    public DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Prints both fields, so a log line carries the code that places the error in one of the
        // ranges above.
        return "DownloadError{code=" + code + ", message=" + message + "}";
    }
}
