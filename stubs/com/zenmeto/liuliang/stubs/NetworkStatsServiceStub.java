/*
 * Stands in for the device's network-stats service with a proxied service and session. These
 * answer the real NetworkStatsManager from per-uid Wi-Fi download counts.
 */
package com.zenmeto.liuliang.stubs;

import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's network-stats service ("netstats"), which Robolectric does not publish.
 * A run sets the bytes that a uid received on Wi-Fi; the real NetworkStatsManager and NetworkStats
 * answer from them through this service's session. For the tests and the start example only.
 */
public final class NetworkStatsServiceStub {

    private static final Map<Integer, Long> wifiRxBytes = new HashMap<>();

    private NetworkStatsServiceStub() {
    }

    /** Publishes the service on the device with no traffic recorded. */
    public static void install() {
        wifiRxBytes.clear();
        INetworkStatsSession session = proxy(INetworkStatsSession.class, (p, method, args) ->
                method.getName().equals("getHistoryIntervalForUid")
                        ? history((NetworkTemplate) args[0], (int) args[1], (long) args[5], (long) args[6])
                        : null);
        INetworkStatsService service = proxy(INetworkStatsService.class, (p, method, args) ->
                method.getName().startsWith("openSession") ? session : null);
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, service);
    }

    public static void setWifiRxBytes(int uid, long bytes) {
        wifiRxBytes.put(uid, bytes);
    }

    private static NetworkStatsHistory history(NetworkTemplate template, int uid, long start, long end) {
        NetworkStatsHistory.Builder builder = new NetworkStatsHistory.Builder(end - start, 1);
        Long rxBytes = wifiRxBytes.get(uid);
        // Unlike the device service, this holds only download bytes; upload and every other field
        // are always zero.
        if (rxBytes != null && template.getMatchRule() == NetworkTemplate.MATCH_WIFI) {
            builder.addEntry(new NetworkStatsHistory.Entry(start, 0, rxBytes, 0, 0, 0, 0));
        }
        return builder.build();
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
