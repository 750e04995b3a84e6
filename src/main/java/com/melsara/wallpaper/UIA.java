/*
 * Application object that stores itself in a static field and configures the shared image loader
 * when the process starts. The loader keeps a hash-code-named disk cache and processes the most
 * recently queued tasks first.
 */
package com.melsara.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Application class; sets the static instance and configures the shared ImageLoader once per
 * process.
 */
public class UIA extends MultiDexApplication {

    private static UIA instance;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    public void onCreate() {
        // getInstance returns null until this assignment runs.
        instance = this;
        super.onCreate();
        initImageLoader(getApplicationContext());
    }

    public static void initImageLoader(Context context) {
        // The disk cache size is 50 * 1024 * 1024 = 52,428,800 bytes, and only one size of each
        // image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	        .threadPriority(3)
	        .denyCacheImageMultipleSizesInMemory()
	        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
	        .diskCacheSize(50 * 1024 * 1024)
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .writeDebugLogs().build();
        // onCreate calls this once per process start.
        ImageLoader.getInstance().init(config);
    }
    public static UIA getInstance() {
        return instance;
    }
}
