/*
 * Keeps the app's media folder under the public DCIM directory and the fixed temp file paths
 * inside it, hands out FileProvider URIs for them, reads files into Base64 text and empties the
 * folder. Each path constant is built when the class loads, so that first use already needs
 * VelrotorApplication's general context and creates the folder if it is missing.
 */
package com.evroren.lib.utils;

import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class FileUtils {

    public static final String AUDIO_FILE_EXTENSION = "mp4";

    /**
     * The timestamp is taken once at class load, so every call to getOutputVideoUri names the same
     * file for the life of the process.
     */
    public static final String TEMP_VIDEO_PATH = createDirectoryForMedia() + "/video_" + System.currentTimeMillis() + ".mp4";
    public static final String TEMP_AUDIO_PATH = createDirectoryForMedia() + "//voice_note.mp4";

    /**
     * Five fixed profile photo names, numbered 0 to 4.
     */
    public static final String TEMP_IMG_PROFILE_0 = createDirectoryForMedia() + "/photo_0.jpg";
    public static final String TEMP_IMG_PROFILE_1 = createDirectoryForMedia() + "/photo_1.jpg";
    public static final String TEMP_IMG_PROFILE_2 = createDirectoryForMedia() + "/photo_2.jpg";
    public static final String TEMP_IMG_PROFILE_3 = createDirectoryForMedia() + "/photo_3.jpg";
    public static final String TEMP_IMG_PROFILE_4 = createDirectoryForMedia() + "/photo_4.jpg";

    @Nullable
    public static File createDirectoryForMedia() {
        // Returns null when the folder is missing and cannot be made; mkdirs also creates any
        // missing parent.
        if (Environment.getExternalStorageState() != null) {
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM
                    ),
                    VelrotorApplication.getGeneralContext().getString(R.string.app_name));

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
            return mediaStorageDir;
        } else {
            return null;
        }
    }

    public static Uri getOutputVideoUri() {
        // The file need not exist yet; getUriForFile throws IllegalArgumentException if the path
        // is outside the roots configured for this provider authority.
        return FileProvider.getUriForFile(VelrotorApplication.getGeneralContext(), "com.latinocrush.ui.provider", new File(TEMP_VIDEO_PATH));
    }

    public static Uri getUri(String path) {
        return FileProvider.getUriForFile(VelrotorApplication.getGeneralContext(), "com.latinocrush.ui.provider", new File(path));
    }

    public static File getAudioFileUri() {
        return new File(TEMP_AUDIO_PATH);
    }

    /**
     * Commons Base64.encodeBase64 writes no line breaks. A file that cannot be opened or read
     * whole yields "".
     */
    public static String encodeFileToBase64Binary(String filePath) {
        String encodedfile = "";
        File file = new File(filePath);
        try {
            byte[] bytes = loadFile(file);
            byte[] encoded = Base64.encodeBase64(bytes);
            encodedfile = new String(encoded);
        } catch (Exception e) {
            Log.e(e.getMessage());
        }

        return encodedfile;
    }

    private static byte[] loadFile(File file) {
        byte[] bytes = new byte[0];
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The buffer is sized from file.length() up front; the loop below calls read until it
            // is full, since one read may return fewer bytes.
            bytes = new byte[(int) file.length()];

            int offset = 0;
            int numRead;
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
            if (offset < bytes.length)
                throw new IOException("Could not completely read file " + file.getName());
        } catch (IOException e) {
            // A read that fails or stops early returns no bytes, not a zero-padded array
            bytes = new byte[0];
        } finally {
            IOUtils.closeQuietly(is);
        }
        return bytes;
    }

    /**
     * Deletes every entry in the media folder, not only the temp names above; a subfolder that
     * still holds files stays, since File.delete fails on it.
     */
    public static void deleteTempFiles() {
        File media = createDirectoryForMedia();
        if ((media != null) && (media.isDirectory())) {
            String[] children = media.list();
            if ((children != null) && (children.length != 0)) {
                for (String child : children) {
                    new File(media, child).delete();
                }
            }
        }
    }
}
