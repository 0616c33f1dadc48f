/*
 * Lets the user crop a picture in a full-screen dialog and uploads the result to a profile picture
 * slot. The picture is loaded with Glide, skipping both caches, into a crop view with a fixed
 * aspect ratio. The select button crops the bitmap, then resizes and Base64-encodes it in an
 * AsyncTask; cropRequestImage sends the result through the activity's SpiceManager. The response's
 * URL for the chosen slot goes to the callback, and a failure goes to onFailed. The dialog is then
 * dismissed unless the activity is finishing.
 */
package com.evroren.lib.utils.crop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.VelroTorUpdatePicturesRequest;
import com.evroren.lib.utils.ImageUtils;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropUtils {
    public static CropUtils getInstance() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        static volatile CropUtils INSTANCE = new CropUtils();
    }

    /**
     * Neither method is called when the activity is finishing or when the encoded string is null.
     * onSuccess may get a null URL if the payload holds none for that slot.
     */
    public interface ICropCallback {
        void onSuccess(String photoURL);
        void onFailed();
    }

    /**
     * Shows a full-screen crop dialog for the image at url. On select, it crops, encodes off the
     * main thread and uploads to slot pictureIndex. A null activity shows nothing, and a null url leaves
     * the crop view empty.
     */
    public void addShowCrop(@Nullable final BaseActivity activity, @Nullable String url, final int pictureIndex, final ICropCallback callback){
        if(activity != null) {
            final Dialog dialog = new Dialog(activity, R.style.CustomFullScreenDialog);
            dialog.setContentView(R.layout.crop_view);
            // The layout is set after setContentView so the dialog window fills the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            AppCompatImageView backButton = dialog.findViewById(R.id.button_back);
            AppCompatButton selectButton = dialog.findViewById(R.id.crop_select_btn);
            final CropImageView cropImage = dialog.findViewById(R.id.crop_image_view);
            final View cropLoad = dialog.findViewById(R.id.crop_load_view);
            cropImage.setFixedAspectRatio(true);
            loadImage(activity, url, cropImage);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be cancelled by back or outside taps, so this button and a
                    // finished upload are the only ways it closes.
                    dialog.cancel();
                }
            });
            selectButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("StaticFieldLeak")
                @Override
                public void onClick(View v) {
                    cropLoad.setVisibility(View.VISIBLE);
                    // The crop itself runs on the UI thread; only resizing and encoding move to
                    // the background task.
                    Bitmap bitmap = cropImage.getCroppedImage();
                    new PhotoToBase64(bitmap) {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            cropLoad.setVisibility(View.VISIBLE);
                        }
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // onPostExecute runs on the main thread. A null result sends no
                            // request and leaves the dialog open.
                            cropRequestImage(activity, dialog, result, pictureIndex, callback);
                        }
                    } .execute();
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class PhotoToBase64 extends AsyncTask<Void, Void, String> {
        private Bitmap bitmap;

        PhotoToBase64(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread; the bitmap field is replaced with the resized copy before
            // it is encoded.
            bitmap = ImageUtils.getResizedBitmap(bitmap, 500);
            return ImageUtils.bitmapToBase64String(bitmap);
        }
    }

    private void loadImage(@Nullable final Activity activity, @Nullable String url, @Nullable final CropImageView cropImageView) {
        if(activity != null && url != null && cropImageView != null) {
            // Loads a fresh copy with no disk or memory caching, decoded as RGB_565, which uses 2
            // bytes per pixel instead of 4. If the load fails, the crop view stays empty.
            GlideApp.with(activity).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).format(DecodeFormat.PREFER_RGB_565).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    cropImageView.setImageBitmap(resource);
                }
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            });
        }
    }

    /**
     * The cast to BaseActivity relies on addShowCrop, which accepts only a BaseActivity. Both
     * listener callbacks do nothing once the activity is finishing, so the dialog is left as it
     * is.
     */
    private void cropRequestImage(@Nullable final Activity activity, @Nullable final Dialog dialog, String imageBase64, final int photoIndexPos, final ICropCallback callback) {
        if (activity != null && dialog != null && imageBase64 != null) {
            VelroTorUpdatePicturesRequest picturesRequest = new VelroTorUpdatePicturesRequest(imageBase64, photoIndexPos, activity);
            BaseActivity baseActivity = ((BaseActivity) activity);
            baseActivity.getSpiceManager().execute(picturesRequest, new RequestListener<CurrentUserResponse>() {
                @Override
                public void onRequestFailure(SpiceException e) {
                    if (!activity.isFinishing()) {
                        if(callback != null) {
                            callback.onFailed();
                        }
                        dialog.dismiss();
                    }
                }

                @Override
                public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                    if (!activity.isFinishing()) {
                        if (currentUserResponse != null && currentUserResponse.getPayload() != null) {
                            String url;
                            // Slots 0 to 3 map to the four numbered profile pictures; any other
                            // index, such as 4 or -1, reads the main profile picture URL.
                            switch (photoIndexPos) {
                                case 0:url = currentUserResponse.getPayload().getProf01(); break;
                                case 1:url = currentUserResponse.getPayload().getProf02(); break;
                                case 2:url = currentUserResponse.getPayload().getProf03(); break;
                                case 3:url = currentUserResponse.getPayload().getProf04(); break;
                                default:url = currentUserResponse.getPayload().getProfile_pic_url(); break;
                            }
                            if(callback != null) {
                                callback.onSuccess(url);
                            }
                        }else{
                            if(callback != null) {
                                callback.onFailed();
                            }
                        }
                        dialog.dismiss();
                    }
                }
            });
        }
    }

}
