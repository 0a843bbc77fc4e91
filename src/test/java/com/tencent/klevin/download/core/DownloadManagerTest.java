package com.tencent.klevin.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.klevin.KlevinSdk;
import com.tencent.klevin.dns.DefaultDns;
import com.tencent.klevin.download.DownloadListener;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.TaskStatus;
import com.tencent.klevin.download.TaskType;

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
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    // Three slices of 512 KiB and a bit.
    private static final byte[] DATA = new byte[3 * 512 * 1024 + 7];
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

    private static final byte[] SMALL;

    static {
        new Random(3).nextBytes(DATA);
        SMALL = Arrays.copyOf(DATA, 600 * 1024);
    }

    /** "host path range" of each request the servers saw. */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /** When set, a whole-file request sends 64 KiB and waits for it. */
    private volatile CountDownLatch gate;
    private final List<HttpServer> servers = new CopyOnWriteArrayList<>();
    private Application app;
    private DownloadManager manager;
    private File dir;
    private String base;
    // The build's setting, a closed local port: no test may reach the real server.
    private final String dnsServer = System.getProperty(DefaultDns.SERVER_PROPERTY, "127.0.0.1:9");

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        KlevinSdk.init(app, "1");
        manager = new DownloadManager(app);
        dir = new File(app.getCacheDir(), "dl");
        base = "http://127.0.0.1:" + serve("127.0.0.1").getAddress().getPort();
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
        assertEquals("f.bin", events.task.getSavedName());
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "f.bin").toPath()));
        assertEquals(2, ranges().size());
    }

    @Test
    public void resumesFromStoredSlicesAfterPause() throws Exception {
        gate = new CountDownLatch(1);
        DownloadTask.Builder builder = new DownloadTask.Builder(base + "/p.bin", dir.getPath());
        Events first = new Events();
        DownloadTask task = manager.start(builder.build(), first);
        assertTrue(first.progress.await(20, TimeUnit.SECONDS));
        manager.pause(task.getTaskId());
        gate.countDown();
        first.await();
        assertEquals(TaskStatus.PAUSE, first.last());
        seen.clear();

        // A new task object for the same file, as after a restart of the app.
        Events second = run(builder.build());
        assertEquals(TaskStatus.COMPLETE, second.last());
        assertArrayEquals(SMALL, Files.readAllBytes(new File(dir, "p.bin").toPath()));
        // One slice (under 1 MiB), asked for from where it stopped.
        List<long[]> ranges = ranges();
        assertEquals(seen.toString(), 1, seen.size());
        assertTrue(seen.toString(), ranges.get(0)[0] > 0 && ranges.get(0)[1] == SMALL.length - 1);
    }

    @Test
    public void fallsBackToOneStreamWhenRangesAreIgnored() throws Exception {
        Events events = run(new DownloadTask.Builder(base + "/norange.bin", dir.getPath()).build());
        assertEquals(TaskStatus.COMPLETE, events.last());
        assertEquals(ResumeState.NON_SUPPORT_RESUME, events.task.getResumeState());
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "norange.bin").toPath()));
    }

    @Test
    public void triesBackupUrl() throws Exception {
        Events events = run(new DownloadTask.Builder(base + "/missing", dir.getPath())
                .name("b.bin").backupUrl(base + "/f.bin").build());
        assertEquals(TaskStatus.COMPLETE, events.last());
        assertEquals(2, events.task.getStage());
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "b.bin").toPath()));
    }

    @Test
    public void failsOnUnexpectedSize() throws Exception {
        Events events = run(new DownloadTask.Builder(base + "/f.bin", dir.getPath())
                .name("h.bin").expectSize(100).build());
        assertEquals(Arrays.asList(TaskStatus.START, TaskStatus.FAILED), events.list);
        assertEquals(-400004, events.task.getError().code);
    }

    @Test
    public void resolvesUnknownHostThroughHttpDns() throws Exception {
        System.setProperty(DefaultDns.SERVER_PROPERTY, base.substring(7));
        int port = serve("127.0.0.2").getAddress().getPort();
        Events events = run(new DownloadTask.Builder("http://files.invalid:" + port + "/f.bin",
                dir.getPath()).name("d.bin").build());
        assertEquals(TaskStatus.COMPLETE, events.last());
        assertEquals(1, events.task.getStage());
        assertEquals("http://127.0.0.2:" + port + "/f.bin", events.task.getUrl());
        assertTrue(seen.toString(), seen.contains("files.invalid:" + port + " /f.bin null"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "d.bin").toPath()));
    }

    @Test
    public void notifiesAndOpensInstallerForApk() throws Exception {
        Events events = run(new DownloadTask.Builder(base + "/app.apk", dir.getPath())
                .type(TaskType.APK).build());
        assertEquals(TaskStatus.COMPLETE, events.last());
        NotificationManager nm = (NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(events.task.getTaskId()));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(new File(dir, "app.apk").getAbsolutePath(), intent.getData().getPath());
    }

    private Events run(DownloadTask task) throws InterruptedException {
        Events events = new Events();
        manager.start(task, events);
        events.await();
        return events;
    }

    private List<long[]> ranges() {
        List<long[]> list = new CopyOnWriteArrayList<>();
        for (String s : seen) {
            Matcher m = RANGE.matcher(s);
            if (m.find()) {
                list.add(new long[]{Long.parseLong(m.group(1)), Long.parseLong(m.group(2))});
            }
        }
        return list;
    }

    private HttpServer serve(String ip) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(ip, 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        servers.add(server);
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        seen.add(ex.getRequestHeaders().getFirst("Host") + " " + path + " " + range);
        try (OutputStream out = ex.getResponseBody()) {
            if (path.equals("/d")) {
                byte[] ip = "127.0.0.2".getBytes("UTF-8");
                ex.sendResponseHeaders(200, ip.length);
                out.write(ip);
                return;
            }
            if (path.equals("/missing")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = path.startsWith("/p") ? SMALL : DATA;
            int from = 0;
            int to = body.length - 1;
            if (path.startsWith("/norange")) {
                range = null;
            }
            Matcher m = RANGE.matcher(range == null ? "" : range);
            if (m.matches()) {
                from = Integer.parseInt(m.group(1));
                to = Integer.parseInt(m.group(2));
            }
            ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            CountDownLatch g = gate;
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
            assertTrue("no end: " + list, end.await(20, TimeUnit.SECONDS));
        }

        TaskStatus last() {
            return list.get(list.size() - 1);
        }
    }
}
