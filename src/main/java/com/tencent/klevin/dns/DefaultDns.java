/*
 * Resolves a domain name to one IPv4 address string for the download code. The lookup tries three
 * sources in order: an in-memory cache, an HTTP DNS server queried with a plain GET, and the
 * system resolver. Cached addresses are grouped under a key made of the current network name plus
 * the domain, so addresses learned on one network are not reused on another. A per-domain lock
 * keeps concurrent callers from sending duplicate HTTP DNS requests, while a separate monitor
 * guards the shared cache map.
 */
package com.tencent.klevin.dns;

import android.text.TextUtils;

import com.tencent.klevin.download.network.NetworkProvider;
import com.tencent.klevin.download.util.Logger;
import com.tencent.klevin.download.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultDns implements DnsResolver {
    private static final String TAG = "KLEVINSDK_DOWNLOAD::DefaultDNS";
    /** System property naming the HTTP DNS server as host[:port]; tests point it at a local one. */
    public static final String SERVER_PROPERTY = "klevin.httpdns.server";
    /**
     * Fallback server, used when the SERVER_PROPERTY system property is unset. The property is
     * read on every fetch, so changing it affects the next request.
     */
    private static final String DEFAULT_SERVER = "119.29.29.29";
    /**
     * Matches a dotted quad whose four parts are each 0 to 255, with leading zeros allowed (for
     * example "010"). It is only used with matches(), so the whole string must fit.
     */
    private static final Pattern ipPattern = Pattern.compile("(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])", Pattern.CASE_INSENSITIVE);
    
    /**
     * Maps "network name + domain" to the addresses known for it. It is created lazily by
     * updateCache, read by getCachedIp, and only touched while holding cacheLock.
     */
    private HashMap<String, HashSet<IpEntry>> ipCache = null;

    private final Object cacheLock = new Object();

    private Random random = new Random();

    /**
     * One lock per domain, created on first use and kept for the life of this object. Access to
     * the map itself is serialized by synchronizing on it.
     */
    private final HashMap<String, ReentrantLock> domainLocks = new HashMap<>();

    /**
     * Supplies the current network name, which is part of every cache key and is compared before
     * and after each lookup.
     */
    private final NetworkProvider networkProvider ;

    public DefaultDns(NetworkProvider networkProvider) {
        this.networkProvider = networkProvider;
    }

    /**
     * One resolved address together with where and when it was learned. Equality and hashing use
     * only ip and domain, so a HashSet holds at most one entry per address of a domain.
     */
    public class IpEntry {
        String domain;
        String ip;
        long timestamp;
        /**
         * Lifetime in milliseconds: 2 * 60 * 1000 = 120000, that is, two minutes.
         */
        long ttl = 2 * 60 * 1000;
        String type = "NULL";
        String netInfo = "";
        int failTimes = 0;

        /**
         * An entry stamped at 1000 with the default ttl counts as expired from time 121000 onward.
         * The ">=" makes the boundary instant already expired.
         */
        boolean isExpired() {
            return (System.currentTimeMillis() >= (timestamp + ttl));
        }

        /**
         * Builds a new entry from the listed fields, so updateCache stores its own objects rather
         * than the ones the fetch code returned.
         */
        @Override
        public IpEntry clone() {
            IpEntry ret = new IpEntry();
            ret.domain = this.domain;
            ret.ip = this.ip;
            ret.timestamp = this.timestamp;
            ret.ttl = this.ttl;
            ret.type = this.type;
            ret.netInfo = this.netInfo;
            return ret;
        }

        @Override
        public boolean equals(Object data) {
            if (data instanceof IpEntry) {
                IpEntry other = (IpEntry) data;
                return StringUtils.isEqual(ip, other.ip) && StringUtils.isEqual(domain, other.domain);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return (TextUtils.isEmpty(ip) ? 0 : ip.hashCode()) ^ (TextUtils.isEmpty(domain) ? 0 : domain.hashCode());
        }

        @Override
        public String toString() {
            return "[domain=" + domain + ", " + "ip=" + ip + ", " + "TTL=" + ttl + ", "
                    + "expired=" + isExpired() + ", " + "type=" + type + ", "
                    + "netInfo=" + netInfo + ", " + "failTimes=" + failTimes + "]";
        }
    }

    // Picks a random entry among those with the fewest failures.
    private IpEntry selectBestIp(Object[] data) {
        IpEntry ret = null;
        if (data == null || data.length == 0) {
            return ret;
        } else {
            ret = (IpEntry) data[0];
        }

        for (int i = 0; i < data.length; i++) {
            if (((IpEntry) data[i]).failTimes < ret.failTimes) {
                ret = (IpEntry) data[i];
            }
        }

        List<IpEntry> bestArray = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            if (((IpEntry) data[i]).failTimes == ret.failTimes) {
                bestArray.add((IpEntry) data[i]);
            }
        }
        int len = bestArray.size();
        if (len > 1) {
            ret = bestArray.get(random.nextInt(len));
        }
        return ret;
    }

    private String getNetworkName() {
        return networkProvider.getNetworkInfo();
    }

    /**
     * The cache key is the first non-empty netInfo in the list plus the domain, for instance
     * "wifi" + "example.com" giving "wifiexample.com". This must match the key getCachedIp builds
     * from getNetworkName(). If no entry carries a netInfo, nothing is stored.
     */
    private void updateCache(String domain, ArrayList<IpEntry> data) {
        if (data == null || data.isEmpty() || TextUtils.isEmpty(domain)) {
            Logger.log(TAG, "updateIPAddressCache: data is null or empty, ignore");
        } else {
            String cacheKey = "";
            for (int i = 0; i < data.size(); i++) {
                IpEntry v = data.get(i);
                if (v != null && !TextUtils.isEmpty(v.netInfo)) {
                    cacheKey = v.netInfo;
                    break;
                }
            }
            if (!TextUtils.isEmpty(cacheKey)) {
                cacheKey += domain;
                Logger.log(TAG, "updateIPAddressCache: cacheKey = " + cacheKey);
                synchronized (cacheLock) {
                    if (ipCache == null) {
                        ipCache = new HashMap<>();
                    }
                    HashSet<IpEntry> ips = ipCache.get(cacheKey);
                    if (ips == null) {
                        ips = new HashSet<>();
                        ipCache.put(cacheKey, ips);
                    }

                    try {
                        for (int i = 0; i < data.size(); i++) {
                            IpEntry ipData = data.get(i);
                            // Only entries that pass isUsable are stored. HashSet.add keeps an
                            // already present equal entry, so re-adding a known address leaves the
                            // older object and its timestamp in place.
                            if (isUsable(ipData)) {
                                IpEntry newData = ipData.clone();
                                ips.add(newData);
                                Logger.log(TAG, "updateIPAddressCache, key=" + cacheKey + ", data=" + newData + ", curr ip size=" + ips.size());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Logger.log(TAG, "updateIPAddressCache: no available network info, ignore");
            }
        }
    }

    private ArrayList<IpEntry> fetchFromTencentDns(String domain) {
        ArrayList<IpEntry> ipArrayList = new ArrayList<>();
        HttpURLConnection connection = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        Logger.log(TAG, "getIPAddressFromTencentDnsServer, domain=" + domain);
        try {
            // The network name is captured before the request, so an answer that arrives after a
            // network switch can be detected and discarded below.
            String networkName = getNetworkName();
            URL url = new URL("http://" + System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)
                    + "/d?dn=" + domain);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Tencent QQBrowser X5");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            // Redirects are not followed and caches are not used, so only a direct, fresh answer
            // from the server is parsed.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.connect();
            in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            out = new ByteArrayOutputStream();
            int len = 0;
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }

            String resultText = new String(out.toByteArray(), 0, out.size(), "UTF-8");
            // If the network changed during the request, the addresses may belong to the old
            // network, so an empty list is returned and nothing gets cached.
            if (!StringUtils.isEqual(networkName, getNetworkName())) {
                Logger.log(TAG, "network has changed, before = "
                        + networkName + ", ignore these ips");
                return ipArrayList;
            }
            String[] ips = resultText.split(";");
            for (int i = 0; i < ips.length; i++) {
                // Each piece must pass isValidIp. Non-address text, for example an empty piece
                // after a trailing ';', is skipped.
                if (isValidIp(ips[i])) {
                    IpEntry entry = new IpEntry();
                    entry.domain = domain;
                    entry.ip = ips[i];
                    entry.timestamp = System.currentTimeMillis();
                    entry.type = "TENCENT";
                    entry.netInfo = networkName;
                    ipArrayList.add(entry);
                    Logger.log(TAG, "getIPAddressFromTencentDnsServer, ok, domain=" + domain + ", value=" + entry);
                }
            }
        } catch (Throwable e) {
            Logger.log(TAG, "getIPAddressFromTencentDnsServer, Failed "
                    + "error = " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return ipArrayList;
    }

    /**
     * The cache is tried first. On a miss, resolveViaTencentDns is called, which caches its own
     * results. If that fails, the system resolver is used, and its answer is cached only when it
     * passes isUsable. It returns null for an empty name or when all sources fail.
     */
    private IpEntry getIpSync(String sourceUrlStr) {
        IpEntry ret = null;
        if (!TextUtils.isEmpty(sourceUrlStr)) {
            Logger.log(TAG, "getIPAddressSync, from cache, domain=" + sourceUrlStr);
            ret = getCachedIp(sourceUrlStr);
            if (ret != null) {
                Logger.log(TAG, "getIPAddressSync, from cache SUCC, value=" + ret);
                return ret;
            }
            Logger.log(TAG, "getIPAddressSync, from cache fail, now get from tencent dns, domain=" + sourceUrlStr);
            ret = resolveViaTencentDns(sourceUrlStr);
            if (ret == null) {
                Logger.log(TAG, "getIPAddressSync, from tencent dns fail, now get from sys dns, domain=" + sourceUrlStr);
                ret = resolveViaSystemDns(sourceUrlStr);
                if (isUsable(ret)) {
                    Logger.log(TAG, "getIPAddressSync, from sys dns SUCC, value=" + ret);
                    updateCacheSingle(sourceUrlStr, ret);
                } else {
                    Logger.log(TAG, "getIPAddressSync, from sys dns fail, all fail, domain=" + sourceUrlStr);
                    ret = null;
                }
            } else {
                Logger.log(TAG, "getIPAddressSync, from tencent dns SUCC, value=" + ret);
            }
        }
        return ret;
    }

    private ReentrantLock getDomainLock(String domain) {
        synchronized (domainLocks) {
            ReentrantLock ret = domainLocks.get(domain);
            if (ret == null) {
                ret = new ReentrantLock();
                domainLocks.put(domain, ret);
            }
            return ret;
        }
    }

    private boolean isLoopback(String ip) {
        return !TextUtils.isEmpty(ip) && ip.contains("127.0.0.1");
    }

    private boolean isPrivateIp(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            String[] values = ip.split("\\.");
            if (values != null && values.length == 4) {
                int[] ipValues = {0, 0, 0, 0};
                try {
                    for (int i = 0; i < ipValues.length; i++) {
                        ipValues[i] = Integer.valueOf(values[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                if (ipValues[0] == 10) {
                    // "10.x.x.x"
                    return true;
                } else if (ipValues[0] == 172
                        && 16 <= ipValues[1] && ipValues[1] <= 31) {
                    // "172.16.x.x ~ 172.31.x.x"
                    return true;
                } else if (ipValues[0] == 192 && ipValues[1] == 168) {
                    // "192.168.x.x"
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isValidIp(String ip) {
        return matchesIpv4(ip) && !allSegmentsEqual(ip);
    }

    private boolean matchesIpv4(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            try {
                Matcher matcher = ipPattern.matcher(ip);
                return matcher.matches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // Empty or non four-part input also counts as "all equal", so it is rejected.
    private boolean allSegmentsEqual(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            String[] values = ip.split("\\.");
            if (values != null && values.length == 4) {
                String v = values[0];
                for (int i = 1; i < values.length; i++) {
                    if (!StringUtils.isEqual(v, values[i])) {
                        return false;
                    } else {
                        v = values[i];
                    }
                }
            }
        }
        return true;
    }

    /**
     * tryLock tells this caller whether another thread is already resolving the same domain. If
     * so, it blocks until that thread finishes, then checks the cache first, since the other
     * thread has likely filled it. Only if nothing usable is found does it fetch from the HTTP
     * server itself.
     */
    private IpEntry resolveViaTencentDns(String domain) {
        IpEntry ret = null;
        ReentrantLock lock = getDomainLock(domain);
        boolean canLock = lock.tryLock();
        if (!canLock) {
            Logger.log(TAG, "syncGetIPAddessFromTencentDNS, lock for " + domain + " is already Locked, wait");
            lock.lock();
        }
        try {
            Logger.log(TAG, "syncGetIPAddessFromTencentDNS, lock for " + domain + " acuqired, begin get ips");
            if (!canLock) {
                ret = getCachedIp(domain);
                if (!isUsable(ret)) {
                    Logger.log(TAG, "syncGetIPAddessFromTencentDNS, from cache faile, domain=" + domain);
                    ret = null;
                }
            }

            if (ret == null) {
                Logger.log(TAG, "syncGetIPAddessFromTencentDNS, dnsData cache not valid, begin real get");
                // One fetched address is chosen at random. The whole list goes to updateCache,
                // which filters each entry again, but only when that chosen address is usable. If
                // the chosen address is unusable, null is returned and nothing is cached.
                ArrayList<IpEntry> data = fetchFromTencentDns(domain);
                if (data.size() > 0) {
                    ret = data.get(random.nextInt(data.size()));
                    if (isUsable(ret)) {
                        Logger.log(TAG, "syncGetIPAddessFromTencentDNS, begin update current cache, value=" + ret);
                        updateCache(domain, data);
                    } else {
                        ret = null;
                    }
                }
            }
        } finally {
            // Unlocking in finally releases the domain lock even if the fetch or the cache update
            // throws, so waiting threads are not blocked forever.
            lock.unlock();
        }

        return ret;
    }

    /**
     * Returns only the address text of the entry from getIpSync, or null when resolution failed.
     */
    @Override
    public String resolve(String domain) {
        IpEntry ipEntry = getIpSync(domain);
        return ipEntry != null ? ipEntry.ip : null;
    }


    /**
     * Wraps a single entry in a list so that single system-resolver results go through the same
     * keying and filtering as HTTP DNS results.
     */
    void updateCacheSingle(String domain, IpEntry ip) {
        ArrayList<IpEntry> pair = new ArrayList<>();
        pair.add(ip);
        updateCache(domain, pair);
    }

    /**
     * Usable means the entry is present, not expired, a valid address, not private and not
     * loopback. Both the cache reads and the cache writes depend on this single test.
     */
    boolean isUsable(IpEntry ip) {
        if (ip != null
                && !ip.isExpired()
                && isValidIp(ip.ip)
                && !isPrivateIp(ip.ip)
                && !isLoopback(ip.ip)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * While holding cacheLock, entries that are no longer usable are removed from the set, so
     * expired addresses are dropped on read. The survivors are handed to selectBestIp. It returns
     * null when the cache does not exist, has no set for the key, or the set has been emptied by
     * pruning.
     */
    IpEntry getCachedIp(String domain) {
        IpEntry ret = null;
        String cacheKey = getNetworkName() + domain;
        synchronized (cacheLock) {
            if (ipCache == null) {
                Logger.log(TAG, "getIPAddressFromCache : mIPAddressCache = null, return");
                return ret;
            }
            Logger.log(TAG, "getIPAddressFromCache BEGINS check dns: cacheKey = " + cacheKey);
            HashSet<IpEntry> currentIps = ipCache.get(cacheKey);
            String tmpStr = "current cacheKey=" + cacheKey + ": ";
            if (currentIps != null) {
                Iterator<IpEntry> iter = currentIps.iterator();
                while (iter.hasNext()) {
                    IpEntry value = iter.next();
                    if (!isUsable(value)) {
                        Logger.log(TAG, "getIPAddressFromCache, " + value + ", is out of date, remove it");
                        iter.remove();
                    } else {
                        tmpStr += value.ip + ": " + value.failTimes + "; ";
                    }
                }
                Logger.log(TAG, "getIPAddressFromCache, " + tmpStr);
                Object[] data = currentIps.toArray();
                int len = data == null ? 0 : data.length;
                if (len > 0) {
                    ret = selectBestIp(data);
                    Logger.log(TAG, "getIPAddressFromCache, OK "
                            + " key=" + cacheKey + ", value=" + ret);
                }
            }
        }
        return ret;
    }

    /**
     * IPv6 addresses are skipped, and IPv4 addresses that fail isValidIp are dropped. A random
     * valid one is returned, and private addresses are not filtered here. It returns null on a
     * network change, a null element in the result, any exception, or when no valid IPv4 address
     * remains.
     */
    IpEntry resolveViaSystemDns(String domain) {
        List<IpEntry> ipArrayList = new ArrayList<>();
        IpEntry ipEntry = null;
        String networkName = "";
        try {
            networkName=getNetworkName();
            Logger.log(TAG, "getIPAddressFromSystemDNS, domain=" + domain);
            InetAddress[] addresses = InetAddress.getAllByName(domain);
            if (addresses == null) {
                return null;
            }
            if (!StringUtils.isEqual(networkName, getNetworkName())) {
                Logger.log(TAG, "network has changed, before = "
                        + networkName + ", ignore these ips");
                return null;
            }
            for (InetAddress addr : addresses) {
                // A single null element abandons the whole result, including addresses already
                // collected.
                if (addr == null) {
                    return null;
                }
                if (addr instanceof Inet6Address) {
                    Logger.log(TAG, "updateIPAddressCache, is ipv6, value=" + addr.getHostAddress());
                } else {
                    String ip = addr.getHostAddress();
                    if (isValidIp(ip)) {
                        ipEntry = new IpEntry();
                        ipEntry.domain = domain;
                        ipEntry.ip = ip;
                        ipEntry.timestamp = System.currentTimeMillis();
                        ipEntry.type = "SYS";
                        ipEntry.ttl = 2 * 60 * 1000;
                        ipEntry.netInfo = networkName;
                        Logger.log(TAG, "updateIPAddressCache, is ipv4, value=" + ipEntry);
                        ipArrayList.add(ipEntry);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The list is built even after an exception part-way through the loop, so addresses
        // collected before the failure can still be returned.
        if (!ipArrayList.isEmpty()) {
            int index = random.nextInt(ipArrayList.size());
            Logger.log(TAG, "getIPAddressFromSystemDNS, " +
                    "finally return ip = " + ipArrayList.get(index).ip + ", " + "domain=" + domain);
            return ipArrayList.get(index);
        }
        return null;
    }

}
