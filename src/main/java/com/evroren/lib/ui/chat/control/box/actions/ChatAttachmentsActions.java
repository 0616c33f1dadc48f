/*
 * Starts the chat's media attachment flows and handles the gallery's result. Each single-argument
 * entry point asks for storage or camera permissions through PermissionWrapper and, only inside
 * onGrant, launches a gallery picker, the image SDK's camera or the system video recorder for a
 * result keyed by a ChatScreen request code; a denial does nothing. The two-argument pickImage
 * takes the Intent the gallery returned, resolves its content URI to a file path through
 * MediaStore and opens the photo editor on that file, whose output comes back under
 * ACTION_PICK_EDITED_PICTURE. No state is kept between calls.
 */
package com.evroren.lib.ui.chat.control.box.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.chat.ChatScreen;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.activities.CameraPreviewBuilder;
import ly.img.android.ui.activities.PhotoEditorBuilder;

public class ChatAttachmentsActions
{
    public static void pickImage(@Nullable Activity activity)
    {
        // A null activity returns before any permission prompt, so callers may pass getActivity()
        // from a detached fragment.
        if (activity == null) return;

        new PermissionWrapper.Builder(activity)
                .addPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE })
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack()
                {
                    @Override
                    public void onGrant()
                    {
                        try
                        {
                            // ACTION_PICK on the external images collection opens a gallery
                            // chooser; the chosen image comes back as a content URI in the result
                            // Intent's data, which the two-argument pickImage reads.
                            Intent chatIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            chatIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // The result reaches this same activity's onActivityResult under
                            // ACTION_PICK_PICTURE.
                            activity.startActivityForResult(chatIntent, ChatScreen.ACTION_PICK_PICTURE);
                        } catch (Exception e)
                        {
                            // A launch failure, such as no app handling ACTION_PICK, is only
                            // logged and the user gets no feedback.
                            LogUtils.e(e.getMessage());
                        }
                    }

                    // A denied permission launches nothing and logs nothing.
                    @Override
                    public void onDenied(String permission)
                    {
                    }
                })
                .build()
                .request();
    }

    public static void takeImage(@Nullable Activity activity)
    {
        if (activity == null) return;

        new PermissionWrapper.Builder(activity)
                .addPermissions(new String[]{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE })
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack()
                {
                    @Override
                    public void onGrant()
                    {
                        // Captured shots and edited results both go to a DCIM subfolder named by
                        // the app_name string, told apart by the camera_ and result_ prefixes, at
                        // JPEG quality 100. Unlike the other two flows, this body has no
                        // try/catch, so a failure here propagates out of onGrant.
                        SettingsList settingsList = new SettingsList();
                        settingsList
                                .getSettingsModel(CameraSettings.class)
                                .setExportDir(Directory.DCIM, VelrotorApplication.getGeneralContext().getString(R.string.app_name))
                                .setExportPrefix("camera_")
                                .getSettingsModel(EditorSaveSettings.class)
                                .setExportDir(Directory.DCIM, VelrotorApplication.getGeneralContext().getString(R.string.app_name))
                                .setExportPrefix("result_")
                                .setJpegQuality(100, false)
                                .setSavePolicy(EditorSaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT);

                        // This launches from, and delivers to, VelrotorApplication.getActivity(),
                        // not the activity argument. The 3135 result arrives at that activity.
                        new CameraPreviewBuilder(VelrotorApplication.getActivity())
                                .setSettingsList(settingsList)
                                .startActivityForResult(VelrotorApplication.getActivity(), ChatScreen.ACTION_TAKE_PICTURE);
                    }

                    @Override
                    public void onDenied(String permission)
                    {

                    }
                })
                .build()
                .request();
    }

    public static void takeVideo(@Nullable Activity activity)
    {
        if (activity == null) return;

        new PermissionWrapper.Builder(activity)
                .addPermissions(new String[]{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE })
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack()
                {
                    @Override
                    public void onGrant()
                    {
                        try
                        {
                            // The event is sent before the intent is built, so it is counted even
                            // when the launch below fails.
                            AnalyticsTrackers.getInstance().gaEvent("chat", "sends a video");

                            Intent chatIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // EXTRA_OUTPUT tells the recorder to write into AppConfig's temp video
                            // file through a FileProvider URI; getUriForFile throws
                            // IllegalArgumentException if that file lies outside the provider's
                            // configured paths, and the catch below logs it.
                            chatIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(VelrotorApplication.getGeneralContext(), "com.latinocrush.ui.provider", AppConfig.getTempVideoFile()));
                            // EXTRA_DURATION_LIMIT is given in seconds, so recordings are capped
                            // at 15 seconds.
                            chatIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
                            // Lets the receiving camera app read the URI passed in EXTRA_OUTPUT.
                            chatIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // The result arrives at this activity under ACTION_TAKE_VIDEO, while
                            // the recording itself is written to the temp file named above.
                            activity.startActivityForResult(chatIntent, ChatScreen.ACTION_TAKE_VIDEO);
                        } catch (Exception e)
                        {
                            LogUtils.e(e.getMessage());
                        }
                    }

                    @Override
                    public void onDenied(String permission)
                    {

                    }
                })
                .build()
                .request();
    }

    public static void pickImage(@Nullable Activity activity, @Nullable Intent data)
    {
        try
        {
            // Nothing happens without an activity, a result Intent or a URI inside it, for example
            // when the picker returned no data.
            if (activity == null || data == null || data.getData() == null) return;

            // Stays empty when the query yields no cursor, no rows or a null DATA value, and the
            // check below then skips the editor.
            String pathResult = "";
            Uri pathImage = data.getData();

            Cursor cursor = activity.getContentResolver().query(pathImage, new String[]{ MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null)
            {
                // getCount() > 0 guards an empty result; moveToFirst positions on the single row
                // expected for one picked image.
                if (cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    // If the provider has no DATA column, getColumnIndex returns -1, getString
                    // throws, and the outer catch logs it without opening the editor.
                    pathResult = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }

            // TextUtils.isEmpty is true for both null and "", so either outcome skips the editor.
            if (!TextUtils.isEmpty(pathResult))
            {
                // The editor loads the picked file and saves into the same DCIM folder with the
                // same result_ prefix as the camera flow, but under a save policy that keeps the
                // source file.
                SettingsList settingsList = new SettingsList();
                settingsList
                        .getSettingsModel(EditorLoadSettings.class)
                        .setImageSourcePath(pathResult, true)
                        .getSettingsModel(EditorSaveSettings.class)
                        .setExportDir(Directory.DCIM, VelrotorApplication.getGeneralContext().getString(R.string.app_name))
                        .setExportPrefix("result_")
                        .setJpegQuality(100, false)
                        .setSavePolicy(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT);

                new PhotoEditorBuilder(activity)
                        .setSettingsList(settingsList)
                        .startActivityForResult(activity, ChatScreen.ACTION_PICK_EDITED_PICTURE);
            }
        } catch (Exception e)
        {
            // Any failure while querying or launching is logged and the pick is dropped.
            LogUtils.e(e.getMessage());
        }
    }
}
