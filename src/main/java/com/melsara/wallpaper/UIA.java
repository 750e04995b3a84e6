package com.melsara.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import unnamed.HashFileNameGenerator;
import unnamed.PictureLoader;
import unnamed.PictureLoaderConfig;
import unnamed.ProcessingOrder;

/**
 * Application class; sets the static instance and configures the shared PictureLoader once per
 * process.
 */
public class UIA extends MultiDexApplication {

    private static UIA instance;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    public void onCreate() {
        // Assigned before super.onCreate so getInstance() is non-null for anything triggered
        // during startup.
        instance = this;
        super.onCreate();
        initImageLoader(getApplicationContext());
    }

    public static void initImageLoader(Context context) {
        // Disk cache is 50 MiB (50 * 1024 * 1024 = 52,428,800 bytes); LIFO serves the most
        // recently requested images first.
        PictureLoaderConfig config = new PictureLoaderConfig.Builder(context)
	        .threadPriority(3)
	        .denyMultipleSizes()
	        .fileNameGenerator(new HashFileNameGenerator())
	        .diskCacheSize(50 * 1024 * 1024)
	        .processingOrder(ProcessingOrder.LIFO)
	        .writeLogs().build();
        PictureLoader.getInstance().init(config);
    }
    /**
     * Null until onCreate has run.
     */
    public static UIA getInstance() {
        return instance;
    }
}
