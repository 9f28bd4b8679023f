package com.ajscape.pixatoon.ui;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UiFactory {

    /**
     * Returns the app's image loader, initialised on the first call for the whole app: images are
     * kept in memory and on disk.
     */
    public static ImageLoader create(Activity activity) {
        ImageLoader loader = ImageLoader.getInstance();
        // The loader is one instance for the whole process. Later calls skip init, so the first
        // caller's options stay for the app's life.
        if (!loader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // The application context keeps the loader from holding on to a closed activity.
            loader.init(new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
        return loader;
    }
}
