/*
 * Builds a MessageMetadata for a photo off the main thread, using the Bitmap passed in rather than
 * the file's bytes as the payload. The extension and local path come from the file name, while the
 * payload is always JPEG-encoded.
 */
package com.evroren.lib.ui.chat.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.evroren.lib.model.chat.MessageMetadata;

import java.io.File;

public class ChatPhotoFileToBase64 extends AsyncTask<Void, Void, MessageMetadata> {

    private File file;
    private Bitmap bitmap;

    protected ChatPhotoFileToBase64(String fileName, Bitmap bitmap) {
        this.file = new File(fileName);
        this.bitmap = bitmap;
    }

    @Override
    protected MessageMetadata doInBackground(Void... voids) {
        MessageMetadata messageMetadata = new MessageMetadata();
        messageMetadata.setExtension(FileUtils.getFileExtension(file.getAbsolutePath()));
        // Quality 100 re-encodes the bitmap's pixels with the least JPEG loss. The result does not
        // depend on how the original file was compressed.
        byte[] imageBytes = ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100);
        messageMetadata.setFile(EncodeUtils.base64Encode2String(imageBytes));
        messageMetadata.setLocalFile(file.getAbsolutePath());
        return messageMetadata;
    }
}
