/*
 * Stores the application context in a static field during onCreate, so getContext() returns null
 * until the platform has created this Application.
 */
package com.zenmeto.liuliang.utils;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; getContext() gives its context to code that has none of its own.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
