/*
 * Keeps a static handle to the running Application and records its app-specific external files
 * directory at startup so other code can read it statically.
 */
package com.example.loopvideo;

import android.app.Application;

import java.io.File;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    public static File tempFolder;


    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        tempFolder = getExternalFilesDir(null);

    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public static File getTempPath(){
        return tempFolder;
    }

}
