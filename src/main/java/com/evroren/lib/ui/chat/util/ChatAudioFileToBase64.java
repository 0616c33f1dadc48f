/*
 * Runs off the main thread to turn an audio file into a MessageMetadata holding the file's
 * extension, the whole file as a Base64 string, its local path and a mm:ss duration read from the
 * file's media metadata. The caller receives the result through the usual AsyncTask callbacks.
 */
package com.evroren.lib.ui.chat.util;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.utils.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ChatAudioFileToBase64 extends AsyncTask<Void, Void, MessageMetadata> {

    private File file;

    protected ChatAudioFileToBase64(String fileName) {
        this.file = new File(fileName);
    }

    @Override
    protected MessageMetadata doInBackground(Void... voids) {
        MessageMetadata messageMetadata = new MessageMetadata();
        messageMetadata.setExtension(FileUtils.getFileExtension(file.getAbsolutePath()));
        // The whole file is read into memory and then encoded, so Base64 output is about four
        // thirds of the file size and both copies are held at once.
        messageMetadata.setFile(EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByChannel(file)));
        messageMetadata.setLocalFile(file.getAbsolutePath());
        messageMetadata.setDuration(getDuration(file));

        return messageMetadata;
    }

    /**
     * Falls back to "00:00" when the source can't be opened or has no duration. Hours are dropped:
     * 125000 ms gives 2 min and 125-120=5 s, so "02:05", and 3725000 ms (1 h 2 min 5 s) gives
     * 62-60=2 min and also "02:05".
     */
    private static String getDuration(File file) {
        String duration = "00:00";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file.getAbsolutePath());
            // A missing duration entry makes parseInt throw, which the catch below turns into the
            // default value.
            int millSeconds = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            duration = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millSeconds)),
                    TimeUnit.MILLISECONDS.toSeconds(millSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millSeconds))
            );
        } catch (Exception e) {
            Log.e(e.getMessage());
        } finally {
            try {
                // Runs in finally so the retriever's native resources are freed whether extraction
                // succeeded or not.
                mmr.release();
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }

        return duration;
    }
}
