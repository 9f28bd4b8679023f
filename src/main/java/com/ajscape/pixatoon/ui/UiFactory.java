package com.ajscape.pixatoon.ui;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sku.photosuit.image.AdUiHelper;

public class UiFactory {

    /**
     * Returns the app's image loader, initialised on the first call for the whole app: images are
     * kept in memory and on disk.
     */
    public static AdUiHelper create(Activity activity) {
        AdUiHelper loader = AdUiHelper.getInstance();
        if (!loader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            loader.init(new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
        return loader;
    }
}
