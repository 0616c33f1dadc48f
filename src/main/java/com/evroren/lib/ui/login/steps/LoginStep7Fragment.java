/*
 * Lets the user supply a profile photo from the gallery or the camera, crops it, previews it, and
 * passes the cropped file path to the callback as the final step. Tapping the add view or the
 * image opens a bottom dialog; each source first requests runtime permissions, then starts an
 * activity whose result arrives in onActivityResult, matched by request code. Both paths go
 * through CropUtils, whose success callback stores filePath and calls addShowImage, which also
 * enables the button. The camera writes to a fixed temp file, and onDestroy runs the FileUtils
 * temp cleanup.
 */
package com.evroren.lib.ui.login.steps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.evroren.lib.utils.FileUtils;
import com.evroren.lib.utils.crop.CropUtils;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.io.File;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

public class LoginStep7Fragment extends BaseStepFragment {

    /**
     * Request codes used only to tell the two launched activities apart in onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY = 339;
    public static final int REQUEST_CODE_TAKE_PICTURE = 340;

    private AppCompatButton nextStep;
    private AppCompatImageView imageView;
    private View addPhotoView;

    /**
     * Path returned by the last successful crop. It is null until one succeeds and is left
     * unchanged when a crop fails.
     */
    private String filePath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_7, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.nextStep = view.findViewById(R.id.action);
        this.imageView = view.findViewById(R.id.image);
        this.addPhotoView = view.findViewById(R.id.add_action);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            addOnPhotoOptions();
            addGoNextStep();
        }
    }

    @Override
    public void registerStepCallback(IStepCallback stepCallback) {
        this.iStepCallback = stepCallback;
    }

    /**
     * Listeners are attached only when the add view exists. Tapping the image simulates a tap on
     * the add view, so both open the same dialog.
     */
    private void addOnPhotoOptions() {
        if (null != addPhotoView) {
            this.addPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addImportDialog();
                }
            });
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addPhotoView.callOnClick();
                }
            });
        }
    }

    private void addImportDialog() {
        if (getActivity() != null) {
            // Full-screen dialog holding library, camera and cancel buttons. It is shown before
            // its gravity is moved to the bottom.
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomFullScreenDialog);
            dialog.setContentView(R.layout.import_photo_type_0);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.findViewById(R.id.library_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed first. If permission is denied, onDenied does
                    // nothing, so the user is back on the step with nothing changed.
                    dialog.dismiss();
                    new PermissionWrapper.Builder(getActivity())
                            .addPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                            .addPermissionsGoSettings(true)
                            .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                                @Override
                                public void onGrant() {
                                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
                                }

                                @Override
                                public void onDenied(String permission) {
                                }
                            })
                            .build()
                            .request();
                }
            });

            dialog.findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    new PermissionWrapper.Builder(getActivity())
                            .addPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                            .addPermissionsGoSettings(true)
                            .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                                @Override
                                public void onGrant() {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // EXTRA_OUTPUT directs the camera to write the photo to the
                                    // temp file through a FileProvider Uri, so onActivityResult
                                    // reads it from getTempFilePath rather than from the returned
                                    // Intent.
                                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, getTempUriFile());
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                                }

                                @Override
                                public void onDenied(String permission) {
                                }
                            })
                            .build()
                            .request();
                }
            });

            dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // With cancelable false, back presses and outside taps do not close the dialog; only
            // its three buttons dismiss it.
            dialog.setCancelable(false);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Does nothing if either argument is null. Caching is turned off in memory and on disk, so a
     * file rewritten at the same path is decoded again rather than taken from Glide's cache.
     * RGB_565 uses two bytes per pixel instead of four.
     */
    private void addShowImage(final @Nullable String pathToFile, final @Nullable AppCompatImageView imageView) {
        if (null != pathToFile && null != imageView) {
            this.addPhotoView.setVisibility(View.GONE);
            GlideApp.with(this).load(pathToFile)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the placeholder drawable is shown and the add view
                            // returns so the user can try again. Returning false lets Glide go on
                            // with its own failure handling.
                            imageView.setImageResource(R.drawable.pages_icon);
                            if (null != addPhotoView) addPhotoView.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide place the drawable into the image view
                            // itself.
                            if (null != addPhotoView) addPhotoView.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
            // The button is enabled as soon as the load starts, not when it succeeds, so it stays
            // enabled even if decoding fails.
            if (null != nextStep) nextStep.setEnabled(true);
        }
    }

    /**
     * Always the same file name under the media directory, so each capture overwrites the previous
     * one.
     */
    public String getTempFilePath() {
        return FileUtils.createDirectoryForMedia() + "/temp_photo.jpg";
    }

    public Uri getTempUriFile() {
        // FileProvider needs this authority to match a provider declared in the manifest. The
        // application context is used here, and the file does not have to exist yet.
        return FileProvider.getUriForFile(VelrotorApplication.getGeneralContext(), "com.latinocrush.ui.provider", new File(getTempFilePath()));
    }


    /**
     * Unlike the earlier steps, this one ends the flow with onDoneStep. filePath can still be null
     * here if the layout left the button enabled before any crop succeeded.
     */
    private void addGoNextStep() {
        this.nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != iStepCallback) {
                    iStepCallback.onUserImage(filePath);
                    iStepCallback.onDoneStep();
                }
            }
        });
    }


    /**
     * Gallery results are resolved from the content Uri to a file path through the DATA column.
     * With no data or no row, the path stays empty and is still handed to the cropper. A cancelled
     * picker or camera crops nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {

            String pickedPath = "";
            if (data != null && data.getData() != null) {
                Uri returnUri = data.getData();
                // The query asks only for the DATA column. The cursor is closed whether or not a
                // row was read.
                Cursor returnCursor = VelrotorApplication.getGeneralContext().getContentResolver().query(returnUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (returnCursor != null) {
                    if (returnCursor.getCount() > 0 && returnCursor.moveToFirst()) {
                        pickedPath = returnCursor.getString(returnCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    returnCursor.close();
                }
            }

            // The host activity must be a BaseActivity or the cast throws ClassCastException. A
            // failed crop leaves filePath and the preview untouched.
            CropUtils.getInstance().addShowCrop((BaseActivity) getActivity(), pickedPath, 4, new CropUtils.ICropCallback() {
                @Override
                public void onSuccess(String pathURI) {
                    filePath = pathURI;
                    addShowImage(filePath, imageView);
                }

                @Override
                public void onFailed() {
                }
            });

        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            // The camera branch crops the temp file written through EXTRA_OUTPUT, since the photo
            // is not read from data.
            CropUtils.getInstance().addShowCrop((BaseActivity) getActivity(), getTempFilePath(), 4, new CropUtils.ICropCallback() {
                @Override
                public void onSuccess(String pathURI) {
                    filePath = pathURI;
                    addShowImage(filePath, imageView);
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Temporary files are cleaned up through FileUtils only once the fragment is destroyed,
        // not after each crop.
        FileUtils.deleteTempFiles(); //clean temp files
    }
}
