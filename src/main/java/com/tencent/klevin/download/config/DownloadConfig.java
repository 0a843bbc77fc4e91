/*
 * Bundles what every runner of one download manager uses: the executor, the event dispatcher, the
 * network monitor, a DNS resolver and the connect and read timeouts. All fields are final and set
 * once in the constructor, so one instance can be handed to many runners and workers. The only
 * derived value is the resolver, which falls back to a DefaultDns built on the same network
 * monitor.
 */
package com.tencent.klevin.download.config;

import com.tencent.klevin.dns.DefaultDns;
import com.tencent.klevin.dns.DnsResolver;
import com.tencent.klevin.download.core.EventDispatcher;
import com.tencent.klevin.download.core.TaskExecutor;
import com.tencent.klevin.download.net.NetworkMonitor;

/**
 * What the runners of one download manager share.
 */
public class DownloadConfig {

    private final TaskExecutor executor;
    private final EventDispatcher eventDispatcher;
    private final NetworkMonitor networkMonitor;
    private final DnsResolver dnsResolver;
    /**
     * Milliseconds, handed to HttpURLConnection.setConnectTimeout by the HTTP worker; the manager
     * passes 10000.
     */
    private final int connectTimeout;
    /**
     * Milliseconds a blocked read may wait, handed to setReadTimeout; the manager passes 15000.
     */
    private final int readTimeout;

    /**
     * A null dnsResolver gives DefaultDns on the network monitor.
     */
    public DownloadConfig(TaskExecutor executor, EventDispatcher eventDispatcher,
                          NetworkMonitor networkMonitor, DnsResolver dnsResolver,
                          int connectTimeout, int readTimeout) {
        this.executor = executor;
        this.eventDispatcher = eventDispatcher;
        this.networkMonitor = networkMonitor;
        this.dnsResolver = dnsResolver != null ? dnsResolver : new DefaultDns(networkMonitor);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public TaskExecutor getExecutor() {
        return executor;
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public DnsResolver getDnsResolver() {
        return dnsResolver;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
