/*
 * Runs the app under Robolectric and prints what NetworkSpeedBiz lists, without asserting
 * anything. It installs three packages with their labels, uids and Wi-Fi download byte counts. For
 * each one it records a recent resume event and adds a running process, so both recent usage and
 * running processes have something to report. It then prints getSystemRunAppData() and
 * getDataFormLowerVersion() through print.
 */
package com.zenmeto.liuliang;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zenmeto.liuliang.bean.AppData;
import com.zenmeto.liuliang.model.NetworkSpeedBiz;
import com.zenmeto.liuliang.stubs.NetworkStatsServiceStub;
import com.zenmeto.liuliang.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the host creates the app from its manifest; this gives the device a few apps in use
 * and their Wi-Fi traffic, then prints what NetworkSpeedBiz lists. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void listAppsWithTheirTraffic() {
        Context context = MyApplication.getContext();
        // install() clears every recorded byte count, so it has to run before the setWifiRxBytes
        // calls in the loop below.
        NetworkStatsServiceStub.install();
        UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Each row holds the package, label, uid and Wi-Fi download bytes, all as strings. 5242880
        // is 5 × 1024 × 1024 and 1048576 is 1024 × 1024, and Notes receives nothing.
        String[][] apps = {{"com.example.browser", "Browser", "10051", "5242880"},
                {"com.example.music", "Music", "10052", "1048576"}, {"com.example.notes", "Notes", "10053", "0"}};
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            info.applicationInfo.uid = Integer.parseInt(app[2]);
            shadowOf(context.getPackageManager()).installPackage(info);
            NetworkStatsServiceStub.setWifiRxBytes(info.applicationInfo.uid, Long.parseLong(app[3]));
            // The event is stamped one minute before now, not at now.
            shadowOf(usage).addEvent(app[0], System.currentTimeMillis() - 60_000, UsageEvents.Event.ACTIVITY_RESUMED);
            // Pids come from the list size plus 100, which gives 100, 101 and 102, and no package
            // list is passed.
            processes.add(new ActivityManager.RunningAppProcessInfo(app[0], processes.size() + 100, null));
        }
        // This replaces the shadow ActivityManager's running-process list with these three
        // entries.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

        NetworkSpeedBiz biz = new NetworkSpeedBiz();
        print("getSystemRunAppData()", biz.getSystemRunAppData());
        print("getDataFormLowerVersion()", biz.getDataFormLowerVersion());
    }

    /**
     * Left-pads nothing: the package goes in a 22-character column and the label in an 8-character
     * column, and the download count is right-aligned in 9 characters.
     */
    private static void print(String title, List<AppData> apps) {
        System.out.println(title);
        for (AppData app : apps) {
            System.out.printf("  %-22s %-8s download %9d B  upload %d B%n",
                    app.getPackName(), app.getAppName(), app.getNetworkRxSpeed(), app.getNetworkTxSpeed());
        }
    }
}
