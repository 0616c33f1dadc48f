package com.evroren.lib.ui.chat.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Base64;

import com.evroren.lib.model.chat.MessageMetadata;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What each encoder puts into a message's metadata. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileToBase64Test {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File file(String name, String content) throws Exception {
        File f = dir.newFile(name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The file as the message sends it (metadata.file, base64). */
    private static byte[] payload(MessageMetadata m) {
        return Base64.decode(new Gson().toJsonTree(m).getAsJsonObject().get("file").getAsString(), Base64.DEFAULT);
    }

    @Test
    public void audioCarriesTheWholeFileAndItsDurationAsMinutesAndSeconds() throws Exception {
        File note = file("voice_note.mp4", "voice bytes");
        ShadowMediaMetadataRetriever.addMetadata(note.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "75400");
        MessageMetadata m = new ChatAudioFileToBase64(note.getAbsolutePath()).doInBackground();
        assertEquals("mp4", m.getExtension());
        assertEquals("01:15", m.getDuration());
        assertEquals(note.getAbsolutePath(), m.getLocalFile());
        assertArrayEquals("voice bytes".getBytes(StandardCharsets.UTF_8), payload(m));
    }

    @Test
    public void audioWithoutAReadableDurationSaysZero() throws Exception {
        File note = file("voice_note.mp4", "voice bytes");
        assertEquals("00:00", new ChatAudioFileToBase64(note.getAbsolutePath()).doInBackground().getDuration());
    }

    @Test
    public void photoIsTheDecodedBitmapAsJpegWithTheFilesExtension() throws Exception {
        File photo = file("result_1.png", "not what is sent");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565);
        MessageMetadata m = new ChatPhotoFileToBase64(photo.getAbsolutePath(), bitmap).doInBackground();
        byte[] jpeg = payload(m);
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        assertEquals("png", m.getExtension());
        assertEquals(photo.getAbsolutePath(), m.getLocalFile());
    }

    @Test
    public void videoCarriesTheWholeFileAndTheFrameSize() throws Exception {
        File video = file("video_note.mp4", "video bytes");
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        for (long at : new long[]{-1, 0, 1500000}) {
            ShadowMediaMetadataRetriever.addFrame(source, at, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        MessageMetadata m = new ChatVideoFileToBase64(video.getAbsolutePath()).doInBackground();
        assertArrayEquals("video bytes".getBytes(StandardCharsets.UTF_8), payload(m));
        assertEquals("mp4", m.getExtension());
        assertEquals(320, m.getWidth());
        assertEquals(240, m.getHeight());
    }
}
