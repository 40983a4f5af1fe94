/*
 * Robolectric tests of NetworkSpeedBiz. Each test builds device state through its helpers: install
 * registers a package and its Wi-Fi download bytes, use records resume events, and the shadow
 * ActivityManager supplies running processes. Each test then checks the AppData lists, mostly
 * keyed by package through byPackage. One test instead starts a real bash process so that the
 * ps-based PID and GetFlow lookups have something to find.
 */
package com.zenmeto.liuliang.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zenmeto.liuliang.bean.AppData;
import com.zenmeto.liuliang.stubs.NetworkStatsServiceStub;
import com.zenmeto.liuliang.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedBizTest {

    /**
     * JUnit creates a fresh test object for each test method, so every test gets its own instance.
     */
    private final NetworkSpeedBiz biz = new NetworkSpeedBiz();

    @Before
    public void setUp() {
        // The stub keeps its byte counts in a static map, and install() clears that map, so
        // traffic set in one test does not carry over into the next.
        NetworkStatsServiceStub.install();
    }

    @Test
    public void recentAppsCarryNameIconAndWifiDownload() {
        install("com.example.mail", "Mail", 10010, 4096);
        install("com.example.maps", "Maps", 10011, 0);
        // Resumes mail first and then maps.
        use("com.example.mail", "com.example.maps");

        Map<String, AppData> apps = byPackage(biz.getSystemRunAppData());

        assertEquals(2, apps.size());
        AppData mail = apps.get("com.example.mail");
        assertEquals("Mail", mail.getAppName());
        assertNotNull(mail.getAppIcon());
        // 4096 comes from the stub because uid 10010 was given that many Wi-Fi bytes. Upload is 0
        // because the stub records only downloads.
        assertEquals(4096, mail.getNetworkRxSpeed());
        assertEquals(0, mail.getNetworkTxSpeed());
        assertEquals("Maps", apps.get("com.example.maps").getAppName());
    }

    @Test
    public void recentAppsDropColonNamesTakeEachOnceAndKeepUnknownByName() {
        install("com.example.mail", "Mail", 10010, 4096);
        // Mail is resumed twice and also appears as "mail:push", which has a colon. "gone" was
        // never installed. The expected two entries are mail, counted once, and gone.
        use("com.example.mail", "com.example.mail", "com.example.mail:push", "com.example.gone");

        Map<String, AppData> apps = byPackage(biz.getDataFormHighVersion());

        assertEquals(2, apps.size());
        AppData gone = apps.get("com.example.gone");
        // A package that is not installed still appears, but with no name, no icon and zero
        // traffic.
        assertNull(gone.getAppName());
        assertNull(gone.getAppIcon());
        assertEquals(0, gone.getNetworkRxSpeed());
        assertEquals(0, gone.getNetworkTxSpeed());
    }

    @Test
    public void recentAppsStopAtTwentyTwo() {
        // Thirty distinct packages go in, and only 22 are expected to come back.
        String[] packages = new String[30];
        for (int i = 0; i < packages.length; i++) {
            packages[i] = "com.example.app" + i;
        }
        use(packages);

        assertEquals(22, biz.getDataFormHighVersion().size());
    }

    @Test
    public void runningProcessesWithoutColonCarryTheirTraffic() {
        install("com.example.mail", "Mail", 10010, 2048);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String name : new String[] {"com.example.mail", "com.example.mail:push"}) {
            // The two processes get pids 100 and 101. Only the first name has no colon.
            processes.add(new ActivityManager.RunningAppProcessInfo(name, processes.size() + 100, null));
        }
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

        List<AppData> apps = biz.getDataFormLowerVersion();

        // The ":push" process is expected to be dropped, leaving one entry.
        assertEquals(1, apps.size());
        assertEquals("Mail", apps.get(0).getAppName());
        assertEquals(2048, apps.get(0).getNetworkRxSpeed());
    }

    @Test
    public void kernelCountersAreZeroWithoutUidStat() {
        // Both counters for uid 10010 are expected to be 0 in this environment.
        assertEquals(0, biz.getSndTraffic(10010));
        assertEquals(0, biz.getRcvTraffic(10010));
    }

    @Test
    public void suPsFindsTheNamedProcessAndItsMissingWlan0GivesNoFlow() throws Exception {
        String name = "com.example.flow" + System.nanoTime();
        // exec -a gives sleep the name as its argv[0], so ps shows it under that name. The
        // nanoTime suffix keeps the name unique among running processes.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + name + " sleep 30").start();
        try {
            // Until bash has exec'd sleep, its own command line holds the name at another place.
            for (int i = 0; i < 250 && !process.info().command().orElse("").endsWith("/sleep"); i++) {
                // The loop polls at most 250 times at 20 ms, about 5 seconds. If sleep never shows
                // up in time, the assertions still run.
                Thread.sleep(20);
            }
            // bash's exec replaces the shell in place, so sleep keeps the pid that process.pid()
            // reports. PID returns that pid as a string.
            assertEquals(String.valueOf(process.pid()), biz.PID(name));
            // GetFlow is expected to give 0 both for the process that was found and for the absent
            // name.
            assertEquals(0, biz.GetFlow(name));
            // A name that no process carries gives null.
            assertNull(biz.PID("com.example.absent"));
            assertEquals(0, biz.GetFlow("com.example.absent"));
        } finally {
            // Destroying the process in finally means the 30-second sleep does not outlive a
            // failing test.
            process.destroy();
        }
    }

    private static Context context() {
        return MyApplication.getContext();
    }

    /**
     * Registers a package with its label and uid in the shadow PackageManager, then records the
     * given Wi-Fi download bytes for that uid with the stub.
     */
    private static void install(String packageName, String label, int uid, long wifiRxBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        shadowOf(context().getPackageManager()).installPackage(info);
        NetworkStatsServiceStub.setWifiRxBytes(uid, wifiRxBytes);
    }

    private static void use(String... packageNames) {
        UsageStatsManager usage = (UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE);
        // The events start one minute in the past, and time++ makes each one a millisecond later,
        // so they keep the order in which they were passed.
        long time = System.currentTimeMillis() - 60_000;
        for (String packageName : packageNames) {
            shadowOf(usage).addEvent(packageName, time++, UsageEvents.Event.ACTIVITY_RESUMED);
        }
    }

    /**
     * A later entry for the same package overwrites an earlier one. Size checks on the returned
     * map therefore count distinct packages, not list entries.
     */
    private static Map<String, AppData> byPackage(List<AppData> apps) {
        Map<String, AppData> map = new HashMap<>();
        for (AppData app : apps) {
            map.put(app.getPackName(), app);
        }
        return map;
    }
}
