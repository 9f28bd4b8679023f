package com.sku.photosuit.image;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's one image loader. UiFactory.create initialises it.
 */
public class AdUiHelper extends ImageLoader {

    private static volatile AdUiHelper instance;

    protected AdUiHelper() {
    }

    public static AdUiHelper getInstance() {
        if (instance == null) {
            synchronized (AdUiHelper.class) {
                if (instance == null) {
                    instance = new AdUiHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Empties the memory and disk caches, so every image is read again from its source.
     */
    public void resetCache() {
        clearMemoryCache();
        clearDiskCache();
    }
}
