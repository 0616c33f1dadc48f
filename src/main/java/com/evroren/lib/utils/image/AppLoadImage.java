/*
 * Glide loads into an ImageView or a bitmap target are wrapped behind a lazily created singleton.
 * Every request uses the application context from VelrotorApplication and caches both source and
 * transformed data on disk, and all but loadGif prefer RGB_565 decoding. The variants differ in
 * whether they add a circular crop, attach a RequestListener, force bitmap or GIF decoding, or
 * fall back to the placeholder chosen by getDefaultImageRes. The null guards return silently, so a
 * missing argument simply means nothing is loaded.
 */
package com.evroren.lib.utils.image;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

/**
 * 使用 Glide 加载图片工具类
 */
public class AppLoadImage {

    /**
     * INSTANCE is built the first time getInstance touches Loader, which gives lazy initialization
     * guarded by class loading.
     */
    private static class Loader{
        static volatile AppLoadImage INSTANCE = new AppLoadImage();
    }

    public static AppLoadImage getInstance(){
        return Loader.INSTANCE;
    }

    /**
     * Both branches return early on a null view or an empty URL; isCircle only decides whether a
     * CircleCrop transform is added.
     */
    public void loader(String imageUrl, ImageView imageView, boolean isCircle){
        if (imageView == null)
            return;
        if (!isCircle) {
            if (TextUtils.isEmpty(imageUrl))
                return;
            // Using the application context means the request is not tied to an activity or
            // fragment lifecycle.
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(imageUrl)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            if (TextUtils.isEmpty(imageUrl))
                return;
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(imageUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * 添加 SimpleTarget 的功能，在加载图片结束后可以拿到 Bitmap ，示例如下：
     * 通过 Glide.with(...).asBitmap()强制加载 Bitmap ，不指定 ImageView ，
     * 然后调用into(SimpleTarget) ，在完成的回调中就可以获得 Bitmap 进行对应的处理。
     */
    public void loadImageIntoSimpleTarget(@Nullable String imageUrl, @Nullable SimpleTarget<Bitmap> simpleTarget){
        // Only null is rejected here, unlike in loader, so an empty string still starts a request.
        if (imageUrl == null || simpleTarget == null)
            return;
        // Calling asBitmap before load means the target receives a decoded Bitmap; for a GIF it
        // gets the first frame.
        GlideApp.with(VelrotorApplication.getGeneralContext())
                .asBitmap()
                .load(imageUrl)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(simpleTarget);
    }

    /**
     * 加载失败时根据性别显示不同的默认图片。
     */
    public void loadImageWithGender(@Nullable String imageUrl,@Nullable String gender, @Nullable ImageView imageView, @Nullable RequestListener requestListener){
        // The listener is required: if it is null, nothing loads at all, not even the gender
        // placeholder.
        if (imageUrl == null || imageView == null || requestListener == null)
            return;

        // The error() drawable is shown only when the load fails; nothing is set as a placeholder
        // while loading.
        GlideApp.with(VelrotorApplication.getGeneralContext())
                .load(imageUrl)
                .listener(requestListener)
                .error(getDefaultImageRes(gender))
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * This is the listener-free variant, so callers that need no load callbacks still get the
     * gender fallback.
     */
    public void loadImageWithGender(@Nullable String imageUrl, @Nullable String gender, @Nullable ImageView imageView, boolean isCircle){
        if (imageUrl == null || imageView == null)
            return;

        if (isCircle) {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(imageUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .error(getDefaultImageRes(gender))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(imageUrl)
                    .error(getDefaultImageRes(gender))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * 强制加载成 Bitmap
     */
    public void loadImageAsBitmap(@Nullable String imageUrl, @Nullable ImageView imageView, boolean isCircle, @Nullable RequestListener<Bitmap> requestListener){
        // URL, view and listener must all be non-null; the listener is typed on Bitmap because
        // asBitmap changes the resource type delivered to it.
        if (imageUrl == null || imageView == null || requestListener == null)
            return;

        // Glide 指定格式
        /**
         * Glide 的 asBitmap() 方法强制加载一个静态图片。如果这个资源是一个 GIF ，Glide 将会展示它的第一帧作为静态图片。
         * Glide 的 asGif() 方法强制加载一个动态 GIF 图片，如果资源不是一个 GIF ，那么就会调用 onLoadFailed() 。
         */
        if (isCircle){
            // Here the CircleCrop options are applied before load, whereas the other methods apply
            // them after it; both attach to the same request builder.
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .asBitmap()
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .load(imageUrl)
                    .listener(requestListener)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .asBitmap()
                    .load(imageUrl)
                    .listener(requestListener)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }

    }

    /**
     * 这个方法传入的 imageUrl 不论加载出来的是一个资源（GIF / 图片），结果都可以在 requestListener 中拿到。
     */
    public void loadImage(@Nullable String imageUrl, @Nullable ImageView imageView, boolean isCircle, @Nullable RequestListener requestListener){
        // Without asBitmap, the source decides the decoded type, so the listener may receive
        // either an animated GIF or a still image.
        if (imageUrl == null || imageView == null || requestListener == null)
            return;
        if (isCircle){
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(imageUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .listener(requestListener)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(imageUrl)
                    .listener(requestListener)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * This loads an Android resource id; only the view and listener are checked, not the id.
     */
    public void loadImage(int resourceId, @Nullable ImageView imageView, @Nullable RequestListener requestListener){
        if (imageView == null || requestListener == null)
            return;
        GlideApp.with(VelrotorApplication.getGeneralContext())
                .load(resourceId)
                .listener(requestListener)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * This behaves like loader but rejects only null, so an empty URL still starts a Glide
     * request.
     */
    public void loadImage(@Nullable String imageUrl, @Nullable ImageView imageView, boolean isCircle){
        if (imageUrl == null || imageView == null)
            return;
        if (isCircle){
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(imageUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(imageUrl)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * asGif makes a non-GIF source fail; only the view is checked, not the URL, and no decode
     * format is set.
     */
    public void loadGif(String imageUrl, ImageView imageView){
        if (imageView == null)
            return;
        GlideApp.with(VelrotorApplication.getGeneralContext())
                .asGif()
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)   // 缓存原始数据和转换后的数据
                .into(imageView);
    }

    /**
     * The check is case-sensitive: null or empty gives the neutral default, exactly "male" gives
     * the male placeholder, and any other text, such as "Male" or "unknown", gives the female one.
     */
    public Integer getDefaultImageRes(String gender){
        return TextUtils.isEmpty(gender) ? R.drawable.default_image : (gender.equals("male") ? R.drawable.placeholder_male : R.drawable.placeholder_female);
    }
}
