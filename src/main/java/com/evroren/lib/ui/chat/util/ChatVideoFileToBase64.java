/*
 * Builds a MessageMetadata for a video off the main thread. A full-screen thumbnail frame supplies
 * the width and height, and the payload is the complete file encoded as Base64. The extension and
 * local path are taken from the file's path.
 */
package com.evroren.lib.ui.chat.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.evroren.lib.model.chat.MessageMetadata;

import java.io.File;

public class ChatVideoFileToBase64 extends AsyncTask<Void, Void, MessageMetadata> {

    private File file;

    protected ChatVideoFileToBase64(String fileName) {
        this.file = new File(fileName);
    }

    @Override
    protected MessageMetadata doInBackground(Void... voids) {
        // The thumbnail is used only for width and height; the payload below is the original file.
        // Without a decodable frame the size stays unset.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        MessageMetadata messageMetadata = new MessageMetadata();
        if (bitmap != null) {
            messageMetadata.setHeight(bitmap.getHeight());
            messageMetadata.setWidth(bitmap.getWidth());
        }
        messageMetadata.setExtension(FileUtils.getFileExtension(file.getAbsolutePath()));
        // The entire video is loaded into memory before encoding, so memory use grows with the
        // file size: the raw bytes plus a Base64 string about four thirds as long.
        messageMetadata.setFile(EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByChannel(file)));
        messageMetadata.setLocalFile(file.getAbsolutePath());

        return messageMetadata;
    }
}
