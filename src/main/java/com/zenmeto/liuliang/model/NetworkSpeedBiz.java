/*
 * Builds the list of apps and their received traffic for display. getSystemRunAppData picks the
 * source by API level: package names from recent usage events on Lollipop and later, and the
 * running process list below that. Both paths drop names containing ':' and pass each name to
 * jiancha, which fills in the name, icon and a download value from getAppRxNetSpeed. That value is
 * a Wi-Fi figure from NetworkStatsHelper on Marshmallow and later. Otherwise it is a difference
 * between /proc/uid_stat readings kept per uid in static maps shared by every instance. PID and
 * GetFlow instead run commands through su and parse their text output.
 */
package com.zenmeto.liuliang.model;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.zenmeto.liuliang.bean.AppData;
import com.zenmeto.liuliang.utils.MyApplication;
import com.zenmeto.liuliang.utils.NetworkStatsHelper;
import com.jaredrummler.android.processes.AndroidProcesses;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkSpeedBiz {

    private ActivityManager activityManager;   //定义一个ActivityManager
    private List<AppData> data;       //用来存储获取的应用信息数据
    private UsageStatsManager sUsageStatsManager;
    /**
     * Holds the last /proc reading per uid. The first call for a uid finds no entry, stores a
     * reading and yields 0, so a real value only appears from the second call on.
     */
    public static  Map<Integer,Long>  oldRxbytesMap;
    public static  Map<Integer,Long>  oldTxbytesMap;
    private PackageManager pm;

    /**
     * Replaces the data field on every call, so a list returned earlier is not changed by a later
     * call.
     */
    public List<AppData> getSystemRunAppData() {
        data = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上
            data = getDataFormHighVersion();
        } else {
            //5.0以下
            data = getDataFormLowerVersion();
        }

        return data;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public List<AppData> getDataFormHighVersion() {
        List<AppData> data = new ArrayList<>();
        //用UsageStatsManager中的queryEvents()方法获取最近使用过的应用
        if (sUsageStatsManager == null) {
            sUsageStatsManager = (UsageStatsManager) MyApplication.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        }
        long endTime = System.currentTimeMillis();
        // Looks back 10,000,000 ms, which is about 2 hours 47 minutes.
        long beginTime = endTime - 10000000L;

        // One Event object is reused. getNextEvent overwrites it on each pass, so its package name
        // must be read before the next call.
        UsageEvents.Event event = new UsageEvents.Event();  //UsageEvents 的Event
        //得到Event事件集合
        UsageEvents usageEvents = sUsageStatsManager.queryEvents(beginTime, endTime);
        //使用set集合存储筛选出来的应用包名，防止包名重复
        Set<String> packgeNameSet = new HashSet<>();

        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);   //通过getNextEvent循环遍历应用
            String packName = event.getPackageName();
            //去除其中包含 ":" 的应用，特征是在其中有包含： ":" 这个符号的应用。   网络请求的进程
            int index = packName.lastIndexOf(":");
            // lastIndexOf returns -1 only when the name has no ':' anywhere, so any name with a
            // colon in it is dropped.
            if (index == -1) {
                packgeNameSet.add(packName);
            }
        }
        //将前台应用集合set转换为list
        List<String> packgeNameList = new ArrayList<>();
        // The list order is the HashSet's iteration order, which has no link to event time.
        for (String packageName : packgeNameSet) {
            packgeNameList.add(packageName);
        }

        //倒序遍历list，最多取22个应用
        int count = 0;
        // The add comes before the check. After 21 adds count is 21, the 22nd add happens, and
        // then count > 20 breaks the loop. A shorter list simply ends the loop.
        for (int j = packgeNameList.size() - 1; j >= 0; j--) {
            // jiancha never returns null. A name that PackageManager cannot resolve still yields
            // an entry with only the package name set.
            data.add(jiancha(packgeNameList.get(j)));
            if (count > 20) {
                break;
            }
            count += 1;
        }
        return data;
    }


    public List<AppData> getDataFormLowerVersion() {
        List<AppData> data = new ArrayList<>();
        activityManager = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
        for (int i = 0; i < appList.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = appList.get(i);
            String processName = info.processName;
            // Applies the same colon filter to process names, which jiancha then looks up as
            // package names.
            if (processName.lastIndexOf(":") == -1) {
                data.add(jiancha(processName));

                }
        }
            return data;
    }


    private List<AppData> ThirdGetRunningAppData() {
        AndroidProcesses.getRunningAppProcesses();
        List<AppData> data = new ArrayList<>();
        //获取第三方库获取到的运行中的包名
        List<ActivityManager.RunningAppProcessInfo> appList = AndroidProcesses.getRunningAppProcessInfo(MyApplication.getContext());
        for (int i = 0; i < appList.size(); i++) {
            AppData appData = new AppData();
            ActivityManager.RunningAppProcessInfo info = appList.get(i);
            int pid = info.pid;
            int uid = info.uid;
            String processName = info.processName;
            Log.d("cyw", "pid=" + pid);
            appData.setPackName(processName);
            ApplicationInfo info1;

            try {
                pm = MyApplication.getContext().getPackageManager();
                info1 = pm.getApplicationInfo(processName, 0);
                Drawable icon = info1.loadIcon(pm);
                appData.setAppIcon(icon);

                String appName = pm.getApplicationLabel(info1).toString();
                appData.setAppName(appName);

                long bytes = getAppRxNetSpeed(uid);
                appData.setNetworkRxSpeed(bytes);
                long speed = getAppTxNetSpeed(uid);
                appData.setNetworkTxSpeed(speed);
                // Reached only if nothing above threw, so a process whose name does not resolve as
                // a package leaves no entry, unlike in jiancha.
                data.add(appData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 根据包名获取应用的名字、图标和下载速度
     */
    private AppData jiancha(String packageName) {
        // The package name is set before the try, so it survives a lookup failure while the icon,
        // name and speeds stay null or 0.
        AppData appData = new AppData();
        appData.setPackName(packageName);
        ApplicationInfo info;
        try {
            PackageManager pm = MyApplication.getContext().getPackageManager();
            info = pm.getApplicationInfo(packageName, 0);
            int uid = info.uid;
            Drawable icon = info.loadIcon(pm);
            appData.setAppIcon(icon);
            String appName = pm.getApplicationLabel(info).toString();
            appData.setAppName(appName);
            long bytes ;
            // Upload stays the constant 0 on this path, because getAppTxNetSpeed is not called
            // here.
            long speed = 0;

            // uid comes from ApplicationInfo, so all packages that share a uid get the same
            // traffic figure.
            bytes = getAppRxNetSpeed(uid);

            appData.setNetworkRxSpeed(bytes);

            Log.d("cyw", "paceName=" + packageName + "  uid=" + uid + "   上传：" + speed +  "   下载：" + bytes);
            appData.setNetworkTxSpeed(speed);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("cyw", "异常：" + e);
        }
        return appData;

    }


    //上传流量
    private long getAppTxNetSpeed(int uid){
        // Returns bytes sent since the previous call for this uid. On the first call, get returns
        // null and unboxing it throws, so the catch returns 0. The finally block still runs first
        // and stores the current reading. Example: readings of 5000 and then 8000 give 0 and then
        // 3000.
        if (oldTxbytesMap == null) {
            oldTxbytesMap = new HashMap<>();
        }
        long newTxbytes = 0, oldTxbytes = 0;
        try {
            oldTxbytes = oldTxbytesMap.get(uid);
        } catch (Exception e) {
            return 0;
        }finally {
            // getSndTraffic returns 0 when the file cannot be read. That stored 0 makes the next
            // good reading count in full, and a failed read after a good one gives a negative
            // difference.
            newTxbytes = getSndTraffic(uid);
            oldTxbytesMap.put(uid, newTxbytes);
        }
        return newTxbytes - oldTxbytes;
    }


    //下载流量
    private long getAppRxNetSpeed (int uid){

        long bytes ;

        // From Marshmallow on, the value comes straight from NetworkStatsHelper for Wi-Fi only,
        // with no earlier reading subtracted. A new helper is built on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                NetworkStatsManager networkStatsManager = MyApplication.getContext().getSystemService(NetworkStatsManager.class);
                NetworkStatsHelper networkStatsHelper = new NetworkStatsHelper(networkStatsManager);
                bytes= networkStatsHelper.getRxBytesFromUid(MyApplication.getContext(),uid,ConnectivityManager.TYPE_WIFI);


                Log.d("cyw","API23"+ "  bytes=" + bytes);

        } else {

                //读取 /proc/uid_stat/uid/tcp_rcv文件数据
                if (oldRxbytesMap == null) {
                    oldRxbytesMap = new HashMap<>();
                }
                long oldRxbytes = 0;
                long newRxbytes = 0;
                // Uses the same scheme as getAppTxNetSpeed: the first call per uid primes
                // oldRxbytesMap and returns 0, and later calls return how much tcp_rcv has grown.
                try {
                    oldRxbytes = oldRxbytesMap.get(uid);
                } catch (Exception e) {
                    return 0;
                } finally {
                    newRxbytes = getRcvTraffic(uid);
                    oldRxbytesMap.put(uid, newRxbytes);
                }
                bytes = newRxbytes - oldRxbytes ;
            Log.d("cyw", "  bytes=" + bytes);

            }

            return bytes;

    }

    /**
     * 通过读取proc目录，获得该uid的发送流量
     */
    public long getSndTraffic(int uid) {
        // Reads the first line of /proc/uid_stat/<uid>/tcp_snd as a decimal count, and a missing
        // file or IO error leaves 0. For an empty file, readLine returns null and parseLong throws
        // NumberFormatException, which no catch here handles, so it reaches the caller.
        long sndTraffic = 0;


        RandomAccessFile  rcvRaf= null;
        boolean rcvStatus = false;
        RandomAccessFile  sndRaf = null;
        String sndPath =  "/proc/uid_stat/" + uid + "/tcp_snd";
        try {

            sndRaf = new RandomAccessFile(sndPath, "r");


            sndTraffic = Long.parseLong(sndRaf.readLine());

            Log.w("cyw", "huode--->" + "sndTraffic" + sndTraffic);

        } catch (FileNotFoundException e) {
            Log.e("cyw", "FileNotFoundException: " + e.getMessage());
        } catch (IOException io) {
            Log.e("cyw", "IOException: " + io.getMessage());
            io.printStackTrace();
        } finally {
            try {
                if (rcvStatus) {
                    rcvRaf.close();
                }
                // Closing in finally releases the file whether or not parsing succeeded. A failure
                // to close is only logged.
                if (sndRaf != null) {
                    sndRaf.close();
                }
            } catch (IOException e) {
                Log.w("cyw", "Close RandomAccessFile exception: " + e.getMessage());
            }
        }

        return sndTraffic;
    }


    /**
     * 通过读取proc目录，获得该uid的接收流量
     */
    public long getRcvTraffic(int uid) {
        // Mirrors getSndTraffic for tcp_rcv, but file-not-found and close failures are swallowed
        // without logging. A result of 0 can mean either an unreadable file or no traffic.
        long rcvTraffic = 0;
        Log.i("test", rcvTraffic + "--1");
        RandomAccessFile rcvRaf= null;
        RandomAccessFile sndRaf = null;
        boolean sndStatus = false;
        String rcvPath = "/proc/uid_stat/" + uid +"/tcp_rcv";
        try {

            rcvRaf = new RandomAccessFile(rcvPath, "r");

            rcvTraffic = Long.parseLong(rcvRaf.readLine());

        } catch (FileNotFoundException e) {

        } catch (IOException io) {

            io.printStackTrace();

        } finally {
            try {
                if (rcvRaf != null) {
                    rcvRaf.close();
                }
                if (sndStatus) {
                    sndRaf.close();
                }
            } catch (IOException e) {

            }
        }
        Log.i("test",rcvTraffic+"--2");
        return rcvTraffic;
    }



    /**
     * 获取包名对应的PID
     * @param PackageName 包名
     * @return PID
     */
    public  String PID(String PackageName) throws IOException {
        String PID = null;
        Process proc = null;
        Runtime runtime = Runtime.getRuntime();
        // ps runs under su on the device; the package name is looked up in its output below.
        proc = runtime.exec(new String[]{"su", "-c", "ps"});
        try {
            // A non-zero exit is only printed, and parsing still runs on whatever output was
            // produced.
            if (proc.waitFor() != 0) {
                System.err.println("exit value = " + proc.exitValue());
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            while ((line = in.readLine()) != null) {
                // Lines are joined with spaces, so the whole table becomes one string and
                // positions are counted across it.
                stringBuffer.append(line + " ");
            }

            String minus = stringBuffer.toString();//截取PID并去除空格
            // The leading space stops a match from starting in the middle of a word. A longer
            // package name that begins with this one can still match first.
            if (minus.indexOf(" "+PackageName) != -1) {
                // Takes the 46 characters before the match and keeps the first 7, trimmed. For a
                // match at index 300, that reads characters 254 to 260. A match before index 46
                // gives a negative start and throws StringIndexOutOfBoundsException, which the
                // InterruptedException catch does not handle.
                PID = (minus.substring(minus.indexOf(" "+PackageName)-46, minus.indexOf(" "+PackageName))).substring(0,7).trim();
            }
        } catch (InterruptedException e) {
            System.err.println(e);
        }finally {
            try{
                // The process is destroyed on every path, including after an interruption.
                proc.destroy();
            }catch (Exception e){
            }
        }

        // This is null if the wait is interrupted or the package name is not in the list.
        return PID;
    }

    /**
     * 获取通信数据流量
     * @param PackageName 包名
     * @return FlowSize 单位：KB
     * @throws IOException
     */
    public  long GetFlow(String PackageName) throws IOException{

        Process proc = null;
        long FlowSize = 0;
        // PID runs outside the try, so its IOException or index exception reaches the caller. A
        // null PID is pasted into the path as the text null.
        String Pid = PID(PackageName);
        try {
            Runtime runtime = Runtime.getRuntime();
            proc = runtime.exec(new String[]{"su", "-c", "cat /proc/"+ Pid +"/net/dev"});
            try {
                if (proc.waitFor() != 0) {
                    System.err.println("exit value = " + proc.exitValue());
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                String line = null;
                while ((line = in.readLine()) != null) {
                    stringBuffer.append(line + " ");
                }
                String minus = stringBuffer.toString();//截取数据流量信息并去除 B
                // This takes the first number after "wlan0:", in the 90 characters that start there,
                // as a byte count.
                long Flow = Long.parseLong( (minus.substring(minus.indexOf("wlan0:"), minus.indexOf("wlan0:")+90)).substring(6).trim().split(" ")[0] );
                // Integer division truncates to whole KB, so 5000 bytes gives 4.
                FlowSize = Flow/1024;
            } catch (InterruptedException e) {
                System.err.println(e);
            }finally {
                try{
                    proc.destroy();
                }catch (Exception e){
                }
            }
        }catch (Exception e){
        return FlowSize;
        }

        return FlowSize;
    }

}
