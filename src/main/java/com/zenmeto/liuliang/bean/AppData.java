/*
 * Holds one app's entry for the traffic list: package name, process and user ids, received and
 * sent values, two byte counters, display name and icon, plus a class and an app task handle. It
 * has no logic of its own. Every field is set and read through plain accessors, and a field nobody
 * sets stays at null or 0.
 */
package com.zenmeto.liuliang.bean;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

public class AppData {
    private String packName;//包名
    private int uid;//唯一id
    private int pid;//进程
    /**
     * NetworkSpeedBiz stores here either a byte difference between two readings or the figure
     * NetworkStatsHelper returns. No time division happens, so the value is a byte amount, not
     * bytes per second.
     */
    private long networkRxSpeed;//下载速度
    /**
     * NetworkSpeedBiz.jiancha stores the constant 0 here. Only ThirdGetRunningAppData stores a
     * computed upload difference.
     */
    private long networkTxSpeed;//上传速度

    private long oldRxBytes;
    private long newRxBytes;

    private String appName;//app名字
    private Drawable appIcon;//app图标
    private Class classNmae;
    private ActivityManager.AppTask appTask;

    public ActivityManager.AppTask getAppTask() {
        return appTask;
    }

    public void setAppTask(ActivityManager.AppTask appTask) {
        this.appTask = appTask;
    }

    public Class getClassNmae() {
        return classNmae;
    }

    public void setClassNmae(Class classNmae) {
        this.classNmae = classNmae;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public long getNetworkTxSpeed() {

        return networkTxSpeed;
    }



    public long getNetworkRxSpeed() {

        return networkRxSpeed;
    }

    public void setNetworkRxSpeed(long networkRxSpeed) {
        this.networkRxSpeed = networkRxSpeed;
    }

    public void setNetworkTxSpeed(long networkTxSpeed) {
        this.networkTxSpeed = networkTxSpeed;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getOldRxBytes() {
        return oldRxBytes;
    }

    public void setOldRxBytes(long oldRxBytes) {
        this.oldRxBytes = oldRxBytes;
    }

    public long getNewRxBytes() {
        return newRxBytes;
    }

    public void setNewRxBytes(long newRxBytes) {
        this.newRxBytes = newRxBytes;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
