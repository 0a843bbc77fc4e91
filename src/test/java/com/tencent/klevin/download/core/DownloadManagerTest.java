/*
 * Runs whole downloads through DownloadManager against in-process HTTP servers that serve a fixed
 * random payload with byte ranges. Each test checks the listener's statuses, the file left in dir
 * and the requests the servers logged. serve starts a server on a given loopback address. Its
 * handle method logs each request's Host, path and Range, then answers according to the path: /d
 * as an HTTP DNS reply, /missing as 404, /gz with a gzip header, /p with the smaller payload, and
 * /norange ignoring Range. The gate latch holds a whole-file reply after 64 KiB, so a test can
 * pause or cancel mid-download.
 */
package com.tencent.klevin.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.dns.DefaultDns;
import com.tencent.klevin.download.DownloadListener;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.TaskStatus;
import com.tencent.klevin.download.TaskType;
import com.tencent.klevin.download.db.SliceStore;
import com.tencent.klevin.download.slice.Slice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The download jobs through DownloadManager, against local servers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    // Three slices of 512 KiB and a bit; the "/p" files are of one slice.
    private static final byte[] DATA = new byte[3 * 512 * 1024 + 7];
    /**
     * The static block fills this from the start of DATA, so its 614400 bytes equal DATA's first
     * 614400.
     */
    private static final byte[] SMALL = new byte[600 * 1024];
    /**
     * Matches only the closed form "bytes=from-to". An open range such as "bytes=5-" fails to
     * match, so handle serves it as the whole body.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

    static {
        // A fixed seed gives the same payload on every run.
        new Random(3).nextBytes(DATA);
        System.arraycopy(DATA, 0, SMALL, 0, SMALL.length);
    }

    /** "host path range" of each request the servers saw. */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /** When set, a whole-file request sends 64 KiB and waits for it. */
    private volatile CountDownLatch gate;
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Read when the test object is made, before any test points the property at a local server, so
     * tearDown can restore it.
     */
    private final String dnsServer = System.getProperty(DefaultDns.SERVER_PROPERTY);
    private Application app;
    private DownloadManager manager;
    private File dir;
    private String base;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        KlevinSdk.init(app, "1");
        manager = new DownloadManager(app);
        dir = new File(app.getCacheDir(), "dl");
        // The main server on 127.0.0.1. base is its address without a trailing slash, and paths
        // are appended to it.
        base = "http://127.0.0.1:" + serve("127.0.0.1");
        // The runner sends PROGRESS only once the fake clock is past 300 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        System.setProperty(DefaultDns.SERVER_PROPERTY, dnsServer);
        for (HttpServer s : servers) {
            s.stop(0);
        }
    }

    @Test
    public void downloadsInSlicesWithProgress() throws Exception {
        Events events = run(new DownloadTask.Builder(base + "/f.bin", dir.getPath()).build());
        assertEquals(TaskStatus.START, events.list.get(0));
        assertTrue(events.list.contains(TaskStatus.PROGRESS));
        assertEquals(TaskStatus.COMPLETE, events.last());
        assertFile("f.bin", DATA);
        // Only ranged requests count. The first, unranged request delivers the first slice, so the
        // other two slices give two starts.
        assertEquals(2, starts().size());
    }

    @Test
    public void resumesFromStoredSlicesAfterPause() throws Exception {
        // Holds the first whole-file reply after 64 KiB, so the task is surely mid-download when
        // it is paused.
        gate = new CountDownLatch(1);
        Events first = new Events();
        DownloadTask task = manager.start(
                new DownloadTask.Builder(base + "/p.bin", dir.getPath()).build(), first);
        // Waits up to 20 s for the first PROGRESS, which can only come from the 64 KiB already
        // sent.
        assertTrue(first.progress.await(20, TimeUnit.SECONDS));
        manager.pause(task.getTaskId());
        // Opened only after the pause, so the handler, blocked for up to 20 s, goes on and ends;
        // its IOException is swallowed.
        gate.countDown();
        first.await();
        assertEquals(TaskStatus.PAUSE, first.last());
        // Bytes kept from the first run; the resumed request must start exactly here.
        long done = task.getDownloadedSize();
        seen.clear();

        // The same task object runs again. Its request carries a Range, so the gate does not
        // apply.
        assertEquals(TaskStatus.COMPLETE, run(task).last());
        assertFile("p.bin", SMALL);
        // Its one slice, asked for from where it stopped.
        assertEquals(seen.toString(), 1, seen.size());
        // With done = 65536, for example, the single request must end with " bytes=65536-614399".
        assertTrue(seen.toString(),
                seen.get(0).endsWith(" bytes=" + done + "-" + (SMALL.length - 1)));
    }

    @Test
    public void cancelDropsStoredSlicesAndTempFile() throws Exception {
        gate = new CountDownLatch(1);
        Events events = new Events();
        DownloadTask task = manager.start(
                new DownloadTask.Builder(base + "/p.bin", dir.getPath()).build(), events);
        assertTrue(events.progress.await(20, TimeUnit.SECONDS));
        // The gate is still closed here, so the server is holding the reply when cancel is called.
        manager.cancel(task.getTaskId());
        gate.countDown();
        // getFileName names the temp file. It is checked right after cancel returns, with no wait
        // for any event.
        assertFalse(new File(dir, task.getFileName()).exists());
        // A new SliceStore reads what the manager stored under this task id.
        assertTrue(new SliceStore(app, 3).getSlices(task.getTaskId()).isEmpty());
    }

    @Test
    public void triesBackupUrl() throws Exception {
        Events events = run(new DownloadTask.Builder(base + "/missing", dir.getPath())
                .name("b.bin").backupUrl(base + "/f.bin").build());
        assertEquals(TaskStatus.COMPLETE, events.last());
        // getStage reads 2 once the download has gone over to the backup URL after the 404.
        assertEquals(2, events.task.getStage());
        assertFile("b.bin", DATA);
    }

    @Test
    public void resolvesUnknownHostThroughHttpDns() throws Exception {
        System.setProperty(DefaultDns.SERVER_PROPERTY, base.substring(7));
        int port = serve("127.0.0.2");
        // Names under .invalid never resolve through ordinary DNS, so the server can only be
        // reached through the HTTP DNS answer.
        Events events = run(new DownloadTask.Builder("http://files.invalid:" + port + "/f.bin",
                dir.getPath()).name("d.bin").build());
        assertEquals(TaskStatus.COMPLETE, events.last());
        // The task's URL is rewritten to the resolved address, with the port and path kept.
        assertEquals("http://127.0.0.2:" + port + "/f.bin", events.task.getUrl());
        // The request to the address still carried the original host:port as its Host header and
        // had no Range.
        assertTrue(seen.toString(), seen.contains("files.invalid:" + port + " /f.bin null"));
        assertFile("d.bin", DATA);
    }

    @Test
    public void notifiesAndOpensInstallerForApk() throws Exception {
        Events events = run(new DownloadTask.Builder(base + "/app.apk", dir.getPath())
                .type(TaskType.APK).build());
        assertEquals(TaskStatus.COMPLETE, events.last());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is found under the task id.
        assertNotNull(shadowOf(nm).getNotification(events.task.getTaskId()));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The intent points at the final file in dir, not at the temp file.
        assertEquals(new File(dir, "app.apk").getAbsolutePath(), intent.getData().getPath());
    }

    @Test
    public void failsOnUnexpectedSize() throws Exception {
        Events events = run(new DownloadTask.Builder(base + "/f.bin", dir.getPath())
                .name("h.bin").expectSize(100).build());
        // The size check fails before any PROGRESS, so only START and FAILED arrive.
        assertEquals(Arrays.asList(TaskStatus.START, TaskStatus.FAILED), events.list);
        assertEquals(-400004, events.task.getError().code);
    }

    @Test
    public void gzipMakesTheSizeUnknown() throws Exception {
        // Unknown, the size passes the size check and the file comes in one stream.
        Events events = run(new DownloadTask.Builder(base + "/gz.bin", dir.getPath())
                .expectSize(100).build());
        assertEquals(TaskStatus.COMPLETE, events.last());
        assertEquals(ResumeState.NON_SUPPORT_RESUME, events.task.getResumeState());
        // Exactly one request: the first stream runs to the end, and no slice is asked for by
        // range.
        assertEquals(seen.toString(), 1, seen.size());
        assertFile("gz.bin", DATA);
    }

    @Test
    public void fallsBackToOneStreamWhenRangesAreIgnored() throws Exception {
        Events events = run(new DownloadTask.Builder(base + "/norange.bin", dir.getPath()).build());
        assertEquals(TaskStatus.COMPLETE, events.last());
        // A server that answers every request with 200 and the whole body leaves the task marked
        // NON_SUPPORT_RESUME, yet the file still completes.
        assertEquals(ResumeState.NON_SUPPORT_RESUME, events.task.getResumeState());
        assertFile("norange.bin", DATA);
    }

    @Test
    public void reusesStoredSlicesOnlyWhenTheTempFileHasData() throws Exception {
        DownloadTask.Builder builder = new DownloadTask.Builder(base + "/s.bin", dir.getPath())
                .name("s.bin");
        DownloadTask task = builder.build();
        SliceStore store = new SliceStore(app, 3);
        // Gives this task's slices for a file of DATA's length; the asserts below index three of
        // them.
        List<Slice> slices = store.querySlices(task.getTaskId(), 0L, DATA.length);
        // Moves each slice's pos 1000 bytes further, as if that much of every slice were already
        // downloaded.
        for (Slice slice : slices) {
            slice.pos += 1000L;
        }
        store.saveSlices(task.getTaskId(), slices);
        // No data is in the temp file yet, so the stored positions are not used.
        run(task);
        // The ranges start at the slices' own starts, not at start + 1000; slice 0 comes from the
        // unranged request.
        assertEquals(Arrays.asList(slices.get(1).start, slices.get(2).start), starts());

        // A new task object for the file, its temp file holding data: detection goes on from
        // the stored slices.
        store.saveSlices(task.getTaskId(), slices);
        // DATA fills the temp file, so the bytes before each pos already match and the finished
        // file equals DATA.
        Files.write(new File(dir, task.getFileName()).toPath(), DATA);
        seen.clear();
        // builder.build() makes a new task object. It has the same task id, so it finds the slices
        // stored above.
        assertEquals(TaskStatus.COMPLETE, run(builder.build()).last());
        // All three slices are now fetched by range from their stored pos, the first slice
        // included.
        assertEquals(Arrays.asList(slices.get(0).pos, slices.get(1).pos, slices.get(2).pos),
                starts());
        assertFile("s.bin", DATA);
    }

    /**
     * Starts the task and blocks until an end status arrives, failing after 20 s.
     */
    private Events run(DownloadTask task) throws InterruptedException {
        Events events = new Events();
        manager.start(task, events);
        events.await();
        return events;
    }

    private void assertFile(String name, byte[] data) throws IOException {
        assertArrayEquals(data, Files.readAllBytes(new File(dir, name).toPath()));
    }

    /** The first bytes of the ranges asked for, in order. */
    private List<Long> starts() {
        // The TreeSet sorts the starts numerically and drops repeats. Requests with no Range, or
        // with one not in the closed form, add nothing.
        TreeSet<Long> set = new TreeSet<>();
        for (String s : seen) {
            Matcher m = RANGE.matcher(s);
            if (m.find()) {
                set.add(Long.parseLong(m.group(1)));
            }
        }
        return new ArrayList<>(set);
    }

    /**
     * Port 0 picks a free port. The cached thread pool lets a gated reply and the requests that
     * follow it run at the same time, where HttpServer's default single dispatcher would block
     * them.
     */
    private int serve(String ip) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(ip, 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        // Logged before any reply, so 404s and abandoned requests are recorded too. A missing
        // Range is logged as "null".
        seen.add(ex.getRequestHeaders().getFirst("Host") + " " + path + " " + range);
        try (OutputStream out = ex.getResponseBody()) {
            if (path.equals("/d")) {
                ex.sendResponseHeaders(200, 9);
                out.write("127.0.0.2".getBytes("UTF-8"));
                return;
            }
            if (path.equals("/missing")) {
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1);
                return;
            }
            if (path.startsWith("/gz")) {
                // The body goes as it is: the client asked for none and decodes none.
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            byte[] body = path.startsWith("/p") ? SMALL : DATA;
            // Dropping the header makes the reply below a 200 with the whole body, whatever the
            // client asked for.
            if (path.startsWith("/norange")) {
                range = null;
            }
            // Example: "bytes=524288-1048575" gives from 524288 and to 1048575, so 524288 bytes
            // are sent. A missing or unmatched Range gives 0 to length - 1.
            Matcher m = RANGE.matcher(range == null ? "" : range);
            int from = m.matches() ? Integer.parseInt(m.group(1)) : 0;
            int to = m.matches() ? Integer.parseInt(m.group(2)) : body.length - 1;
            // The status depends on whether a Range arrived, not on whether it parsed, so an open
            // range gets 206 with the whole body.
            ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            // Read once into a local, so this reply behaves the same throughout even if a test
            // sets gate while it runs.
            CountDownLatch g = gate;
            // Only unranged replies are held. 64 KiB are flushed so the client can report
            // progress. Once the gate opens or 20 s pass, the rest goes out from byte 65536.
            if (range == null && g != null) {
                out.write(body, 0, 64 * 1024);
                out.flush();
                g.await(20, TimeUnit.SECONDS);
                from = 64 * 1024;
            }
            out.write(body, from, to - from + 1);
        } catch (IOException | InterruptedException e) {
            // The client went away (a pause).
        }
    }

    /**
     * Keeps every status together with the latest task object. progress opens on the first
     * PROGRESS. end opens on the first status other than START or PROGRESS, such as COMPLETE,
     * PAUSE or FAILED.
     */
    private static class Events implements DownloadListener {
        final List<TaskStatus> list = new CopyOnWriteArrayList<>();
        final CountDownLatch progress = new CountDownLatch(1);
        final CountDownLatch end = new CountDownLatch(1);
        volatile DownloadTask task;

        @Override
        public void onStatus(TaskStatus status, DownloadTask task) {
            this.task = task;
            list.add(status);
            if (status == TaskStatus.PROGRESS) {
                progress.countDown();
            } else if (status != TaskStatus.START) {
                end.countDown();
            }
        }

        void await() throws InterruptedException {
            // Fails with the statuses so far if no end status comes within 20 s.
            assertTrue("no end: " + list, end.await(20, TimeUnit.SECONDS));
        }

        TaskStatus last() {
            // The latest status; this throws if none arrived.
            return list.get(list.size() - 1);
        }
    }
}
