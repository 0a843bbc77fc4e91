/*
 * Checks DefaultDns against a loopback HTTP server whose /d endpoint answers each queried name
 * with that name minus its .test suffix, and records the name. setUp starts the server on a free
 * port, points DefaultDns.SERVER_PROPERTY at it and builds the resolver with a supplier that reads
 * the network field. A test can therefore switch networks between lookups and count how many
 * lookups reached the server.
 */
package com.tencent.klevin.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** DefaultDns against a local HTTP DNS server that answers a name with the name's address. */
@RunWith(RobolectricTestRunner.class)
public class DefaultDnsTest {
    /**
     * Read when the test object is created, before setUp overwrites the property, so tearDown can
     * put the earlier value back.
     */
    private final String setting = System.getProperty(DefaultDns.SERVER_PROPERTY);
    /** The names the server was asked for. */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * The resolver's supplier returns this on every lookup, and lookups made under different
     * network names use separate cache entries.
     */
    private volatile String network = "WIFI";
    private HttpServer server;
    private DefaultDns dns;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; setUp then reads it back into the property
        // value.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d", ex -> {
            // "dn=127.0.0.2.test" is answered 127.0.0.2.
            String name = ex.getRequestURI().getQuery().substring(3);
            asked.add(name);
            // Cuts the five characters of ".test", so a query for 127.0.0.2.test is answered with
            // the bytes of 127.0.0.2.
            byte[] ip = name.substring(0, name.length() - 5).getBytes("UTF-8");
            ex.sendResponseHeaders(200, ip.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(ip);
            }
        });
        server.start();
        String address = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(DefaultDns.SERVER_PROPERTY, address);
        dns = new DefaultDns(() -> network);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.setProperty(DefaultDns.SERVER_PROPERTY, setting);
    }

    @Test
    public void cachesUsableAnswersPerNetwork() {
        assertEquals("127.0.0.2", dns.resolve("127.0.0.2.test"));
        assertEquals("127.0.0.2", dns.resolve("127.0.0.2.test"));
        // The second lookup is answered from the cache, so the server saw only one request.
        assertEquals(1, asked.size());
        network = "MOBILE";
        assertEquals("127.0.0.2", dns.resolve("127.0.0.2.test"));
        // The new network name misses the cache, so the same name is fetched again and the count
        // becomes 2.
        assertEquals(2, asked.size());
    }

    @Test
    public void refusesPrivateAndLoopbackAddresses() {
        String[] refused = {"10.1.2.3", "172.16.0.1", "172.31.9.9", "192.168.1.1", "127.0.0.1"};
        for (String ip : refused) {
            // Each refused address gives null on both calls, and both calls reach the server
            // because nothing was cached.
            assertNull(ip, dns.resolve(ip + ".test"));
            assertNull(ip, dns.resolve(ip + ".test"));
        }
        // Two requests for each of the five addresses make 2 × 5 = 10.
        assertEquals(2 * refused.length, asked.size());
    }
}
