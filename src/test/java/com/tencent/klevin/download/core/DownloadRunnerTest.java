/*
 * Drives DownloadRunner without any network. runner builds a task marked resumable, with 4 bytes
 * downloaded and a 4-byte temp file, gives it n one-byte slices, and uses an executor that only
 * collects the SliceWorkers. end then reports a chosen WorkerResult for each collected worker, and
 * the tests read the task's resulting status, pause reason or error code. tempFileWriterErrorCodes
 * checks the FileWriteException code of each bad TempFileWriter call.
 */
package com.tencent.klevin.download.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.TaskStatus;
import com.tencent.klevin.download.config.DownloadConfig;
import com.tencent.klevin.download.db.SliceStore;
import com.tencent.klevin.download.net.NetworkMonitor;
import com.tencent.klevin.download.slice.Slice;
import com.tencent.klevin.download.writer.TempFileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** How the runner ends a task from its workers' results, and the writer's error codes. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRunnerTest {
    private static final WorkerResult DONE = new WorkerResult(TaskStatus.COMPLETE,
            (DownloadError) null);
    private static final WorkerResult PAUSED = new WorkerResult(TaskStatus.PAUSE,
            PauseReason.USER);

    private final List<SliceWorker> workers = new ArrayList<>();
    private Application app;
    private File dir;
    private DownloadTask task;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getCacheDir(), "r");
    }

    @Test
    public void selectsTheResultOfTheTask() throws IOException {
        assertEquals(TaskStatus.COMPLETE, end(runner(2), DONE, DONE).getStatus());
        // One pause among completions makes the task PAUSE, with that worker's reason.
        assertEquals(TaskStatus.PAUSE, end(runner(3), DONE, PAUSED, DONE).getStatus());
        assertEquals(PauseReason.USER, task.getPauseReason());
        WorkerResult failed = new WorkerResult(TaskStatus.FAILED, new DownloadError(-300000, ""));
        // A failure wins over a pause, and its error code -300000 is kept on the task.
        assertEquals(-300000, end(runner(3), PAUSED, failed, DONE).getError().code);
        WorkerResult odd = new WorkerResult(TaskStatus.START, (DownloadError) null);
        // A worker that reports START as its result leaves the task with error -400001.
        assertEquals(-400001, end(runner(2), DONE, odd).getError().code);
    }

    @Test
    public void takesAnExistingTargetOfTheDownloadedSize() throws IOException {
        // The rename fails (no temp file): a target of the downloaded size counts as done.
        DownloadRunner runner = runner(1);
        // Removes the temp file, so the rename to r.bin must fail.
        new File(dir, task.getFileName()).delete();
        // 4 bytes, equal to the downloaded size set in runner, so the existing target counts as
        // complete.
        Files.write(new File(dir, "r.bin").toPath(), new byte[4]);
        assertEquals(TaskStatus.COMPLETE, end(runner, DONE).getStatus());

        runner = runner(1);
        new File(dir, task.getFileName()).delete();
        // One byte short of the downloaded size 4, so the task fails with -300001.
        Files.write(new File(dir, "r.bin").toPath(), new byte[3]);
        assertEquals(-300001, end(runner, DONE).getError().code);
    }

    @Test
    public void tempFileWriterErrorCodes() throws IOException {
        dir.mkdirs();
        TempFileWriter writer = new TempFileWriter(1);
        // A directory given as the temp file gives -300009.
        assertCode(-300009, () -> writer.setTempFile(dir));
        writer.setTempFile(new File(dir, "w.tmp"));
        // A write at the negative position -1 gives -300003.
        assertCode(-300003, () -> writer.write(ByteBuffer.allocate(1), -1L));
        // A rename into a folder that does not exist gives -300001, the same code the runner
        // reports above.
        assertCode(-300001, () -> writer.renameFile(new File(dir, "no/w.bin").getPath()));
        // After the failed rename, even a write at position 0 gives -300005.
        assertCode(-300005, () -> writer.write(ByteBuffer.allocate(1), 0L));
    }

    /**
     * A runner with one worker per stored slice, its temp file holding 4 bytes; its workers
     * are kept, not run.
     */
    private DownloadRunner runner(int slices) throws IOException {
        // The URL is never fetched, because the workers are collected and never run.
        task = new DownloadTask.Builder("http://127.0.0.1:9/r", dir.getPath()).name("r.bin")
                .build();
        // Resumable with 4 bytes downloaded, matching the 4-byte temp file written below.
        task.setResumeState(ResumeState.SUPPORT_RESUME);
        task.setDownloadedSize(4L);
        dir.mkdirs();
        Files.write(new File(dir, task.getFileName()).toPath(), new byte[4]);
        List<Slice> list = new ArrayList<>();
        for (int i = 0; i < slices; i++) {
            list.add(new Slice(i, i, i + 1, i + 1));
        }
        // Cleared so that the indexes used in end refer only to this runner's workers.
        workers.clear();
        DownloadConfig config = new DownloadConfig(new TaskExecutor() {
            @Override
            public void execute(Runnable runnable) {
                // Keeps the worker instead of running it; the cast throws if the runner submits
                // anything other than a SliceWorker.
                workers.add((SliceWorker) runnable);
            }
        }, new EventDispatcher(), new NetworkMonitor(app), null, 1000, 1000);
        DownloadRunner runner = new DownloadRunner(task, list, config, new SliceStore(app, 3));
        runner.start();
        return runner;
    }

    private DownloadTask end(DownloadRunner runner, WorkerResult... results) {
        for (int i = 0; i < results.length; i++) {
            // Results go in the order the workers were collected, each one addressed by its
            // worker's id.
            runner.onWorkerResult(workers.get(i).getWorkerId(), results[i]);
        }
        return task;
    }

    private interface Call {
        void run() throws IOException;
    }

    /**
     * Passes only when the call throws FileWriteException with this code. Any other IOException
     * escapes and fails the test.
     */
    private static void assertCode(int code, Call call) throws IOException {
        try {
            call.run();
            fail("no error " + code);
        } catch (FileWriteException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
