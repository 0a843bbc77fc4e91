/*
 * An unchecked exception carrying an error code with its message; HttpSliceWorker turns it into a
 * FAILED result with that code, and DownloadManager catches it when a runner cannot be built.
 */
package com.tencent.klevin.download.core;

/**
 * A failure of the download that carries its error code, such as one of the file writer.
 */
public class FileWriteException extends RuntimeException {

    private final int errorCode;

    public FileWriteException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
