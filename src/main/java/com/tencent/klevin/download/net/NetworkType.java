/*
 * The connection kinds NetworkMonitor reports; OTHER also covers the case where the state cannot
 * be read.
 */
package com.tencent.klevin.download.net;

public enum NetworkType {
    NO_NETWORK,
    WIFI,
    MOBILE,
    OTHER
}
