/*
 * Wraps a connection so callers can read header lookups only; each lookup goes straight to the
 * connection.
 */
package com.tencent.klevin.download.net.http;

import java.net.HttpURLConnection;

/**
 * The headers of a response that has arrived; its body stays with the worker that asked.
 */
public class HttpResponse {

    private final HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    public String getHeader(String name) {
        // getHeaderField returns null when the header is absent.
        return connection.getHeaderField(name);
    }
}
