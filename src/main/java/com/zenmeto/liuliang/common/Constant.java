/*
 * Bundles fixed configuration: layout and view resource ids from the com.woc.kfty resources, two
 * resources from this module's own R, package names, activity class names given as strings, and a
 * service query URL. The fields are instance fields, so code reads them through a Constant object.
 */
package com.zenmeto.liuliang.common;

import com.woc.kfty.R;

public class Constant {

    
    public int startViewId= R.layout.activity_start_efk3;
    public int loaderId=R.id.loaderfdjk;
    public int ivStartId=R.id.iv_startfdjk;
    public int tvProgressId=R.id.tv_progressfdjk;
    public int progressBarId=R.id.progressBarfdjk;

    public int  uploadImageId=com.zenmeto.liuliang.R.integer.cancel_button_image_alpha;
    public int errorImageId=com.zenmeto.liuliang.R.mipmap.bg2;

    public String packName = "com.woc.kfty";
    public String appId = "com.woc.kfty";
    public String mainActivityPath = "pts.LianShang.pts949.MainActivity";
    public String installPackName="";
    public String otherAppPackName="com.tc168.cp12";
    public String otherAppMainPath="com.tc168.MainActivity";
    public String requestUrl = "https://203.0.113.10/query/getServiceInfo?appid=";
    public String webActivityPath="com.zenmeto.liuliang.activity.WebActivity";

}
