package com.tencent.klevin.download.exception;

/**
 * A download failure that carries its error code.
 */
public class DownloadException extends RuntimeException {

    private final int errorCode;

    public DownloadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
