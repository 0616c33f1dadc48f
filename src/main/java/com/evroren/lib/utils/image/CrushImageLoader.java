/*
 * The global Universal Image Loader singleton is configured here: initImageLoader installs a
 * configuration whose default display options come from createDefaultDisplayOptions. It must run
 * before any ImageLoader display call relies on those defaults.
 */
package com.evroren.lib.utils.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CrushImageLoader {

    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = createDefaultDisplayOptions().build();
        // The disk cache is capped at five files, so at most five cached images are kept on
        // storage.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheFileCount(5) // SDCard 上用于缓存图片的文件数量，默认为无限制
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * The builder is returned unbuilt so callers can extend the memory, disk and EXIF-rotation
     * defaults before calling build.
     */
    public static DisplayImageOptions.Builder createDefaultDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }
}
