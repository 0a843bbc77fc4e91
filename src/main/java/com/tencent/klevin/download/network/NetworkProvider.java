/*
 * The single-method source of a network name, implemented in this code by NetworkMonitor.
 */
package com.tencent.klevin.download.network;

public interface NetworkProvider {

    /**
     * A name of the current network; resolved addresses are cached per name.
     */
    String getNetworkInfo();
}
