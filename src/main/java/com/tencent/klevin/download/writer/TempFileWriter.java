/*
 * Writes downloaded bytes at absolute offsets into a temporary file through a FileChannel taken
 * from a RandomAccessFile opened in read-write mode. Failures become DownloadException codes whose
 * message carries the original exception text and the file path. setTempFile must run before
 * write, flush or close, since it opens the file and channel those methods use. Calling it again
 * closes the earlier handles first. renameFile closes the handles and then moves the temp file to
 * the given path.
 */
package com.tencent.klevin.download.writer;

import android.text.TextUtils;

import com.tencent.klevin.download.exception.DownloadException;
import com.tencent.klevin.download.util.Logger;
import com.tencent.klevin.download.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonWritableChannelException;

public class TempFileWriter implements DownloadWriter {

    private final int taskId;
    private File tempFile;
    private RandomAccessFile randomAccessFile;
    private FileChannel fileChannel;

    public TempFileWriter(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Shared by every error raised here; a null or empty detail drops the Err part, giving
     * "Ori:{msg} Detail:{/abs/path}". It reads tempFile, so it expects setTempFile to have run.
     */
    private String buildErrorMessage(Exception exception, String detail) {
        return TextUtils.isEmpty(detail) ? "Ori:{" + exception.getMessage() + "} Detail:{" + tempFile.getAbsolutePath() + "}" : "Ori:{" + exception.getMessage() + "} Err:{" + detail + "} Detail:{" + tempFile.getAbsolutePath() + "}";
    }

    @Override
    public int write(ByteBuffer byteBuffer, long position) throws IOException {
        try {
            // Positional write, so the channel's own position is left unchanged; the return value
            // is the byte count written, which can be less than what the buffer holds.
            return fileChannel.write(byteBuffer, position);
        } catch (Exception e) {
            // Map channel failures to download error codes; anything else becomes a plain IOException
            if (!(e instanceof IllegalArgumentException)) {
                if (!(e instanceof NonWritableChannelException)) {
                    if (e instanceof ClosedChannelException) {
                        throw new DownloadException(-300005, buildErrorMessage(e, "Channel Closed"));
                    }
                    // Any other exception, including IOExceptions that are not
                    // ClosedChannelException, is rethrown as a plain IOException with the built
                    // message.
                    throw new IOException(buildErrorMessage(e, null));
                }
                throw new DownloadException(-300004, buildErrorMessage(e, "Channel Read Only"));
            }
            // Reached only for IllegalArgumentException, which FileChannel throws for a negative
            // position.
            throw new DownloadException(-300003, buildErrorMessage(e, "Position err, position=" + position));
        }
    }

    @Override
    public void setTempFile(File file) {
        tempFile = file;
        // Earlier handles are closed before reopening so a repeated call does not keep the old
        // descriptors open; close errors are only printed.
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fileChannel != null) {
            try {
                fileChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Mode "rw" creates the file if it is missing and keeps existing bytes; if opening
            // fails, the message describes both the parent folder and the file.
            randomAccessFile = new RandomAccessFile(tempFile, "rw");
        } catch (Exception e) {
            throw new DownloadException(-300009, buildErrorMessage(e, "Folder[" + StringUtils.describeFile(file.getParentFile()) + "],File[" + StringUtils.describeFile(file) + "]"));
        }
        fileChannel = randomAccessFile.getChannel();
        Logger.log("KLEVINSDK_DOWNLOAD::DownWriter", "setTempFilePath TASK_ID=[" + taskId + "], file=[" + tempFile.getAbsolutePath() + "]");
    }

    @Override
    public boolean renameFile(String path) {
        // Handles are closed first, so no further write works until setTempFile is called again.
        close();
        if (tempFile == null) {
            return false;
        }
        try {
            File file = new File(path);
            boolean renameTo = tempFile.renameTo(file);
            Logger.log("KLEVINSDK_DOWNLOAD::DownWriter", "renameFile TASK_ID=[" + taskId + "], rename=[" + tempFile.getAbsolutePath() + "]=>[" + path + "], result=[" + renameTo + "]");
            if (renameTo) {
                return true;
            }
            // A false renameTo result is turned into an exception so it reaches the same catch and
            // surfaces as -300001; past this point the method returns true or throws.
            throw new Exception("Err=[" + tempFile.getAbsolutePath() + "]=>[" + path + "] Detail=[" + StringUtils.describeFile(tempFile) + StringUtils.describeFile(file) + "]");
        } catch (Exception e) {
            throw new DownloadException(-300001, buildErrorMessage(e, "Rename To=[" + path + "]"));
        }
    }

    @Override
    public void close() {
        Logger.log("KLEVINSDK_DOWNLOAD::DownWriter", "close TASK_ID=[" + taskId + "]");
        try {
            // Closing the RandomAccessFile also closes its channel, so the second close below has
            // nothing left to release.
            randomAccessFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(-300008, buildErrorMessage(e, "RAF_CLOSE_ERR"));
        }
        try {
            fileChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(-300008, buildErrorMessage(e, "CHANNEL_CLOSE_ERR"));
        }
    }

    @Override
    public void flush() {
        Logger.log("KLEVINSDK_DOWNLOAD::DownWriter", "flush TASK_ID=[" + taskId + "]");
        // Skips a closed channel, as after close or renameFile; force(false) pushes file content
        // but not metadata to storage.
        if (fileChannel.isOpen()) {
            try {
                fileChannel.force(false);
            } catch (Exception e) {
                throw new DownloadException(-300007, buildErrorMessage(e, null));
            }
        }
    }
}
