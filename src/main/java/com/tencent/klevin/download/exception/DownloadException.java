/*
 * A download error that carries a numeric code, built on FileWriteException, whose constructor
 * takes both the code and the message.
 */
package com.tencent.klevin.download.exception;

import com.tencent.klevin.download.core.FileWriteException;

/**
 * A download failure that carries its error code.
 */
public class DownloadException extends FileWriteException {

    public DownloadException(int errorCode, String message) {
        super(errorCode, message);
    }
}
