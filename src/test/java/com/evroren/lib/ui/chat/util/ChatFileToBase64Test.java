/*
 * Runs the three chat encoders directly through doInBackground on small temporary files and
 * inspects the MessageMetadata they return. The sent file is recovered by serialising the metadata
 * with Gson and base64-decoding its file field. The files hold plain text, so the audio has no
 * readable duration and the video no decodable frame; the tests show what each encoder falls back
 * to.
 */
package com.evroren.lib.ui.chat.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.util.Base64;

import com.evroren.lib.model.chat.MessageMetadata;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What each encoder puts into a message's metadata. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileToBase64Test {

    /**
     * TemporaryFolder makes a new directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File file(String name, String content) throws Exception {
        File f = dir.newFile(name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The file as the message sends it (metadata.file, base64). */
    private static byte[] payload(MessageMetadata m) {
        // Goes through Gson's JSON tree, so the field is read by its serialised name, file, not
        // through a getter.
        return Base64.decode(new Gson().toJsonTree(m).getAsJsonObject().get("file").getAsString(), Base64.DEFAULT);
    }

    @Test
    public void audioWithoutAReadableDurationSaysZero() throws Exception {
        File note = file("voice_note.mp4", "voice bytes");
        // The text content has no audio track, so the expected fallback duration is 00:00.
        assertEquals("00:00", new ChatAudioFileToBase64(note.getAbsolutePath()).doInBackground().getDuration());
    }

    @Test
    public void videoWithoutADecodableFrameIsStillEncoded() throws Exception {
        File video = file("video_note.mp4", "video bytes");
        MessageMetadata m = new ChatVideoFileToBase64(video.getAbsolutePath()).doInBackground();
        assertEquals("video bytes", new String(payload(m), StandardCharsets.UTF_8));
        // No frame could be decoded, so the width stays 0 while the file's bytes are still sent
        // unchanged.
        assertEquals(0, m.getWidth());
    }

    @Test
    public void photoIsTheDecodedBitmapAsJpegWithTheFilesExtension() throws Exception {
        File photo = file("result_1.png", "not what is sent");
        // The 40×30 bitmap, not the file's text, is what gets sent, so the payload is compressed
        // from the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565);
        MessageMetadata m = new ChatPhotoFileToBase64(photo.getAbsolutePath(), bitmap).doInBackground();
        byte[] jpeg = payload(m);
        // 0xFF followed by 0xD8 is the JPEG start-of-image marker.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        // The extension comes from the file name, png, even though the payload is JPEG.
        assertEquals("png", m.getExtension());
        assertEquals(photo.getAbsolutePath(), m.getLocalFile());
    }
}
