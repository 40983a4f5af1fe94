/*
 * Sums the bytes a uid received on one network type, reading every bucket that NetworkStatsManager
 * returns for that uid.
 */
package com.zenmeto.liuliang.utils;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.Build;

/**
 * Reads a uid's traffic from NetworkStatsManager.
 */
@TargetApi(Build.VERSION_CODES.M)
public class NetworkStatsHelper {

    private final NetworkStatsManager networkStatsManager;

    public NetworkStatsHelper(NetworkStatsManager networkStatsManager) {
        this.networkStatsManager = networkStatsManager;
    }

    /**
     * The bytes that uid received on that network type (a ConnectivityManager.TYPE_*) from 0 to now.
     */
    public long getRxBytesFromUid(Context context, int uid, int networkType) {
        long rxBytes = 0;
        // The query covers the epoch (0) up to now and passes no subscriber id.
        NetworkStats networkStats = networkStatsManager.queryDetailsForUid(networkType, null, 0, System.currentTimeMillis(), uid);
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        // Each bucket's received bytes are added to the total, so a query with no buckets yields
        // 0.
        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);
            rxBytes += bucket.getRxBytes();
        }
        // The stats are closed only after all buckets have been read.
        networkStats.close();
        return rxBytes;
    }
}
