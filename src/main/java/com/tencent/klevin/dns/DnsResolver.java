/*
 * A single-method hook that maps a domain name to an address string.
 */
package com.tencent.klevin.dns;

public interface DnsResolver {

    /**
     * Returns an IPv4 address for the domain, or null.
     */
    String resolve(String domain);
}
