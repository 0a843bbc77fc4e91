/*
 * The write target one task's slices share: each write names its own offset in the file, so slices
 * may write in any order. setTempFile opens the file that writes go to, and renameFile closes it
 * and moves it to its final path.
 */
package com.tencent.klevin.download.writer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Where the slices of one task write their bytes.
 */
public interface DownloadWriter {

    /**
     * Writes at the given offset of the file; returns the bytes written.
     */
    int write(ByteBuffer byteBuffer, long position) throws IOException;

    /**
     * Opens the file to write, closing any file opened before.
     */
    void setTempFile(File file);

    /**
     * Closes the file and moves it to the given path.
     */
    boolean renameFile(String path);

    void close();

    void flush();
}
