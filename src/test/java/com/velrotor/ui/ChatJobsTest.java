/*
 * Drives the chat between two matched users through the app's real screens under Robolectric,
 * against the in-process stub server. The device user is the `dana` field; `avi` is a server
 * account that acts only over HTTP or its own Pusher connection, until signInAs makes this device
 * his. Each test reaches the chat through openChat (main screen, inbox row, the activity it
 * starts), acts through views and dialogs, then waits with sentRow until the row, the server log
 * and ChatScreen's own sent flag agree. It then reads the stored copy back from the server as the
 * other user. The server log, the app's singletons and the main looper's clock are shared by all
 * steps.
 */
package com.velrotor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.net.spotify.SpotifySong;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.ui.ChatSendLocation;
import com.evroren.lib.ui.ChatSendSong;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.chat.adapter.util.ChatAdapterUtil;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.utils.gson.AppGson;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.util.HttpAuthorizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The chat's jobs between two matched users, Dana on this device and Avi, each as a user does them. */
public class ChatJobsTest extends AppTestBase {

    /**
     * The device user, signed in through SettingManager by match().
     */
    private CurrentUser dana;
    /**
     * The other user as the server returned it; its "_id" and "access_token" members feed id() and
     * token().
     */
    private JsonObject avi;
    /**
     * Set by match() from the second like's reply; every message path below is built from it.
     */
    private String matchId;
    /**
     * Only listenAsAvi sets this, so it stays null in tests that never listen as the other user.
     */
    private Pusher aviPusher;

    /**
     * Runs after AppTestBase.bindServices, so the spice service is already bound when any screen
     * starts.
     */
    @Before
    public void match() throws Exception {
        avi = server.createUser("male");
        avi.addProperty("displayName", "Avi");
        dana = signIn("Dana", "female");
        // The other user likes first, so the device user's like below answers it; only that second
        // reply is read for a match id.
        http("POST", "/love", token(avi), "{\"user_id\":\"" + dana.getObjectId() + "\"}");
        matchId = http("POST", "/love", dana.getAccess_token(), "{\"user_id\":\"" + id(avi) + "\"}")
                .getAsJsonObject("payload").get("match_id").getAsString();
        // Opens the app's own Pusher connection; disconnect() closes it after each test.
        PusherServices.getInstance().connectPusher();
        // Granted before any screen opens, so the permission checks made by the camera, recorder
        // and storage paths pass without a prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void disconnect() {
        // Closes the app's connection first, then the other user's if this test opened one.
        PusherServices.getInstance().disconnectPusher();
        if (aviPusher != null) {
            aviPusher.disconnect();
        }
    }

    /**
     * Three texts are posted straight to the server. The list runs newest first: position 0 is
     * "How are you?" (own), 1 is "Hi Dana", and 2 is "Shalom", the oldest and the only row that
     * shows a date.
     */
    @Test
    public void openConversationFromInbox() throws Exception {
        say(dana.getAccess_token(), "Shalom");
        say(token(avi), "Hi Dana");
        say(dana.getAccess_token(), "How are you?");
        http("GET", "/v2/match/" + matchId + "/messages?limit=25&page=0", token(avi), null);

        RecyclerView list = openChat().findViewById(R.id.recycler_view);
        // holder() is null until the row is laid out, so the wait needs both the count and the
        // view of the last row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && holder(list, 2) != null);
        assertEquals(AppMessageType.OWN_MESSAGE_TEXT.getType(), list.getAdapter().getItemViewType(0));
        assertEquals(AppMessageType.MESSAGE_TEXT.getType(), list.getAdapter().getItemViewType(1));
        assertEquals("Hi Dana", text(holder(list, 1), R.id.chat_message));
        assertEquals(View.VISIBLE, holder(list, 2).findViewById(R.id.chat_date).getVisibility());
        assertEquals(View.GONE, holder(list, 1).findViewById(R.id.chat_date).getVisibility());
        assertEquals(View.VISIBLE, holder(list, 0).findViewById(R.id.chat_user_icon).getVisibility());
    }

    @Test
    public void sendText() throws Exception {
        // Subscribed before the chat opens, so the send below cannot reach the channel before
        // anyone is listening on it.
        List<String> received = listenAsAvi();
        ChatScreen chat = openChat();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Shalom Avi");
        chat.findViewById(R.id.chat_send_action).performClick();
        waitFor(() -> received.size() == 1);
        // The Pusher event carries the message as JSON; its "text" member is what the other device
        // would show.
        assertEquals("Shalom Avi", new JsonParser().parse(received.get(0)).getAsJsonObject().get("text").getAsString());
        assertEquals("Shalom Avi", lastMessage().get("text").getAsString());

        // From here the device is the other user's: openChat records the inbox preview in
        // lastInboxText, which must be the message just received.
        signInAs(avi);
        RecyclerView list = openChat().findViewById(R.id.recycler_view);
        waitFor(() -> holder(list, 0) != null);
        assertEquals("Shalom Avi", lastInboxText);
        assertEquals(AppMessageType.MESSAGE_TEXT.getType(), list.getAdapter().getItemViewType(0));
        assertEquals("Shalom Avi", text(holder(list, 0), R.id.chat_message));
    }

    @Test
    public void sendSticker() throws Exception {
        ChatScreen chat = openChat();
        // The attach action opens a dialog; clickInDialog waits for each view to exist in the
        // latest dialog before tapping it.
        chat.findViewById(R.id.chat_attach_action).performClick();
        clickInDialog(R.id.attachment_stickers);
        clickInDialog(R.id.stick_2);
        // A sticker travels as a photo message; the row type is the sender's own photo row.
        JsonObject sent = sentRow(chat, AppMessageType.OWN_MESSAGE_PHOTO);
        assertEquals(AppMessageType.MESSAGE_PHOTO.getType(), sent.get("type").getAsInt());
        assertEquals(".png", sent.getAsJsonObject("metadata").get("extension").getAsString());
        // Fetches the server's stored file through its remoteUrl; an empty body would fail here.
        assertTrue(picture(sent).length > 0);
    }

    @Test
    public void sendGifFromTrending() throws Exception {
        ChatScreen chat = openChat();
        chat.findViewById(R.id.chat_gif_action).performClick();
        // next() waits for the activity the chat starts and builds it, as Android would.
        Activity gifs = next(chat);
        GridView grid = gifs.findViewById(R.id.gifs_gridview);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // A fresh view for position 0 is passed, since the grid may not have laid out its children
        // yet.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        gifs.findViewById(R.id.btnSendGif).performClick();
        JsonObject sent = sentRow(chat, AppMessageType.OWN_MESSAGE_GIF);
        assertEquals(AppMessageType.MESSAGE_GIF.getType(), sent.get("type").getAsInt());
        // The thumbnail must point at the stub server, which the stub.giphy.url property set by
        // AppTestBase makes the app's GIF source.
        assertTrue(sent.getAsJsonObject("metadata").getAsJsonObject("thumbnail").get("url").getAsString().startsWith(server.getBaseUrl()));
    }

    @Test
    public void sendSongFromFeaturedAndPlayIt() throws Exception {
        ChatScreen chat = openChat();
        chat.findViewById(R.id.chat_attach_action).performClick();
        clickInDialog(R.id.attachment_spotify);
        Activity songs = next(chat);
        GridView grid = songs.findViewById(R.id.songs_gridview);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        songs.findViewById(R.id.btnSendSong).performClick();
        JsonObject sent = sentRow(chat, AppMessageType.OWN_MESSAGE_SONG);
        String preview = sent.getAsJsonObject("metadata").get("remoteUrl").getAsString();
        // Registered after the send and before the play tap: ShadowMediaPlayer needs media info
        // for a data source before it can prepare it. Here it is 30000 ms long and prepares with
        // no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(30000, 0));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        assertEquals(sent.getAsJsonObject("metadata").get("songName").getAsString(), text(holder(list, 0), R.id.chat_song_title));
        holder(list, 0).findViewById(R.id.chat_song_play).performClick();
        // The chat's player lives in ChatAdapterUtil's private field, so it is read by reflection.
        MediaPlayer player = player();
        waitFor(player::isPlaying);
        assertEquals(DataSource.toDataSource(preview), ((ShadowMediaPlayer) Shadow.extract(player)).getDataSource());
    }

    @Test
    public void sendPhotoFromCamera() throws Exception {
        List<String> received = listenAsAvi();
        ChatScreen chat = openChat();
        chat.findViewById(R.id.chat_camera_action).performClick();
        clickInDialog(R.id.action_take_photo);
        Activity camera = next(chat);
        // next() took the started intent; this separate queue gives the request code the chat will
        // check in onActivityResult.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(3135, asked.requestCode);
        // Hands the camera activity's result back to the chat, which then starts the send screen.
        Shadows.shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, Shadows.shadowOf(camera).getResultIntent());
        Activity sendScreen = next(chat);
        sendScreen.findViewById(R.id.send_action).performClick();
        JsonObject sent = sentRow(chat, AppMessageType.OWN_MESSAGE_PHOTO);
        assertEquals("jpg", sent.getAsJsonObject("metadata").get("extension").getAsString());
        byte[] jpeg = picture(sent);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored file is a JPEG and not just
        // any bytes.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        // The other device must also be told of the photo before the reply side is checked.
        waitFor(() -> received.size() == 1);

        signInAs(avi);
        RecyclerView list = openChat().findViewById(R.id.recycler_view);
        waitFor(() -> holder(list, 0) != null);
        assertEquals(AppMessageType.MESSAGE_PHOTO.getType(), list.getAdapter().getItemViewType(0));
    }

    @Test
    public void sendVideo() throws Exception {
        // On a device the shared storage holds DCIM; Robolectric keeps the two apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // FileProvider keeps the roots it first read for the whole JVM; an earlier test's storage is gone.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // Must run before openChat so that the app's first FileProvider lookup builds roots from
        // this test's storage.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ChatScreen chat = openChat();
        chat.findViewById(R.id.chat_camera_action).performClick();
        clickInDialog(R.id.action_record_video);
        // Each poll takes one queued request, so requests with another code are dropped while
        // waiting.
        ShadowActivity.IntentForResult asked = startedForResult(chat, 3134);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.intent.getAction());
        // The camera app records into the file the app asked for.
        File video = AppConfig.getTempVideoFile();
        // The stored file must hold exactly these bytes, compared by assertArrayEquals below.
        byte[] recorded = "stand-in video frames".getBytes(StandardCharsets.UTF_8);
        Files.write(video.toPath(), recorded);
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // Keyed by the file's path, which is the data source the app's retriever opens.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // Frame times are in microseconds. 1,500,000 µs is 1.5 s, half of the 3000 ms duration, so
        // a 320x240 frame answers at -1, 0 and that midpoint.
        for (long at : new long[]{-1, 0, 1500000}) {
            ShadowMediaMetadataRetriever.addFrame(source, at, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        // The result carries no data: the app already knows the file it asked the camera to fill.
        Shadows.shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, null);
        Activity sendScreen = next(chat);
        sendScreen.findViewById(R.id.send_action).performClick();
        JsonObject sent = sentRow(chat, AppMessageType.OWN_MESSAGE_VIDEO);
        assertEquals(AppMessageType.MESSAGE_VIDEO.getType(), sent.get("type").getAsInt());
        // The server's stored copy must match the recorded bytes exactly.
        assertArrayEquals(recorded, picture(sent));
    }

    @Test
    public void sendVoiceNoteWithDuration() throws Exception {
        ChatScreen chat = openChat();
        chat.findViewById(R.id.chat_record_action).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.chat_record_progress) != null);
        View record = ShadowDialog.getLatestDialog().findViewById(R.id.chat_record_progress);
        // Holding the record view starts the recording; the matching ACTION_UP below ends it.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The microphone's recording, as the recorder leaves it in the file the app named.
        File note = AppConfig.getTempAudioFile();
        // Written while the recording is held, before the release makes the app read the file.
        Files.write(note.toPath(), "stand-in voice".getBytes(StandardCharsets.UTF_8));
        // A 7000 ms duration, not the 2 s held, decides the label: 7000 ms is 7 s, shown as
        // "00:07".
        ShadowMediaMetadataRetriever.addMetadata(note.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
        // Advances the main looper's clock 2 s to match the 2000 ms event time of the release.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
        View send = chat.findViewById(R.id.chat_send_action);
        // The send action shows only once a clip is ready to go.
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        send.performClick();
        JsonObject sent = sentRow(chat, AppMessageType.OWN_MESSAGE_VOICE);
        assertEquals("00:07", sent.getAsJsonObject("metadata").get("duration").getAsString());
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        assertEquals("00:07", text(holder(list, 0), R.id.chat_voice_duration));

        // The clip went with that message: a later tap on send with nothing typed sends nothing.
        send.performClick();
        // settle() waits until the server log has not grown for 10 polls in a row, so a second
        // send would have reached the server by now.
        settle();
        // One row proves the clip was cleared after the first send.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void recordSheetOutlivesARotation() throws Exception {
        ChatScreen chat = openChat();
        chat.findViewById(R.id.chat_record_action).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.chat_record_progress) != null);
        // Kept so the wait below can tell the recreated sheet from this one.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Android calls no onServiceDisconnected on an unbind.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        chat.recreate();
        // A different dialog that holds the record view means the recreated chat showed the sheet
        // again.
        waitFor(() -> ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog().findViewById(R.id.chat_record_progress) != null);
    }

    @Test
    public void sendLocationNearby() throws Exception {
        // Set before the chat opens, so the places screen searches near this fix.
        simulateLocationFix(40.7500, -73.9850);
        ChatScreen chat = openChat();
        chat.findViewById(R.id.chat_attach_action).performClick();
        clickInDialog(R.id.attachment_location);
        Activity places = next(chat);
        ListView list = places.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A fresh view for the first row, as in the GIF test.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        places.findViewById(R.id.btnSendLocation).performClick();
        JsonObject sent = sentRow(chat, AppMessageType.OWN_MESSAGE_PLACE);
        String name = sent.getAsJsonObject("metadata").get("name").getAsString();
        // The nearby search must have gone to the stub, which the stub.places.url property points
        // the app at.
        assertTrue(server.log.toString().contains("GET /maps/api/place/nearbysearch/json"));
        RecyclerView rows = chat.findViewById(R.id.recycler_view);
        assertEquals(name, text(holder(rows, 0), R.id.chat_map_title));
    }

    @Test
    public void searchSongsThenClearTheSearch() throws Exception {
        // Built on its own: searching needs no chat around it.
        ChatSendSong songs = Robolectric.buildActivity(ChatSendSong.class).setup().get();
        GridView grid = songs.findViewById(R.id.songs_gridview);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // The featured count is the size the grid must return to after the search is cleared.
        int featured = grid.getAdapter().getCount();
        EditText terms = songs.findViewById(R.id.txtSearchTerms);
        terms.setText("Ocean Letters");
        // The Enter key on the terms field starts the search; exactly one song is expected back.
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Ocean Letters", ((SpotifySong) grid.getAdapter().getItem(0)).getMetadata().getSong_name());

        // Clearing the search shows the featured songs again, in place of the results.
        songs.findViewById(R.id.ivClearSearch).performClick();
        // Waiting for at least the featured count and then settling lets the equality below catch
        // any result left behind or any featured row added twice.
        waitFor(() -> grid.getAdapter().getCount() >= featured);
        settle();
        assertEquals(featured, grid.getAdapter().getCount());
    }

    @Test
    public void songPreviewTakesAudioFocusAndASecondTapWhilePreparingIsSafe() throws Exception {
        ChatSendSong songs = Robolectric.buildActivity(ChatSendSong.class).setup().get();
        GridView grid = songs.findViewById(R.id.songs_gridview);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        String preview = ((SpotifySong) grid.getAdapter().getItem(0)).getMetadata().getRemote_url();
        // A 500 ms preparation delay keeps the player preparing while the second tap arrives.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(30000, 500));
        // The song screen's player comes from the PersistentData singleton, not from
        // ChatAdapterUtil.
        MediaPlayer player = PersistentData.getInstance().getMediaPlayer();
        // As on a device, a call the player's state does not allow throws.
        ((ShadowMediaPlayer) Shadow.extract(player)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        View play = songs.findViewById(R.id.ivSongControl);
        play.performClick();
        // This second tap lands while the player is still preparing; with EMULATE, a call the
        // player's state forbids would throw here.
        play.performClick();
        waitFor(player::isPlaying);
        // Starting the preview must have asked AudioManager for audio focus.
        assertNotNull(Shadows.shadowOf(songs.getSystemService(AudioManager.class)).getLastAudioFocusRequest());
    }

    @Test
    public void placesFarFromAnyPlaceEndInAnEmptyList() throws Exception {
        simulateLocationFix(30.0, -40.0);   // open sea
        // The controller is kept so the screen can be taken through its lifecycle below.
        ActivityController<ChatSendLocation> screen = Robolectric.buildActivity(ChatSendLocation.class).setup();
        ListView list = screen.get().findViewById(R.id.listview);
        // An empty list still needs its adapter set before the count can be checked.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());

        // Leaving the screen lets its location client go.
        java.lang.reflect.Field f = ChatSendLocation.class.getDeclaredField("mGoogleApiClient");
        f.setAccessible(true);
        // Read before destroy, so the reference survives the screen.
        GoogleApiClient client = (GoogleApiClient) f.get(screen.get());
        screen.pause().stop().destroy();
        assertFalse(client.isConnected());
    }

    // ---------------------------------------------------------------------------------------------------------------

    /** Waits for the activity to ask another for a result with the request code. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, int requestCode) {
        // A one-slot array lets the lambda store what it takes from the queue.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (asked[0] = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null
                && asked[0].requestCode == requestCode);
        return asked[0];
    }

    /**
     * Looks only in the latest dialog shown, so the view must be in the dialog that opened last.
     */
    private static void clickInDialog(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Waits for the message Dana sent to be confirmed in her chat as a row of the type; returns it as stored. */
    private JsonObject sentRow(ChatScreen chat, AppMessageType row) throws Exception {
        // Row 0 is the newest message, as in every list here.
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // All three must hold: the row of the type is bound, the server has seen a POST to
        // /v2/message, and the chat marks its message as sent.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && holder(list, 0) != null
                && list.getAdapter().getItemViewType(0) == row.getType() && server.log.toString().contains("POST /v2/message")
                && sentFlag(chat));
        // Read back as the other user, so this is the server's stored copy and not the chat's
        // local one.
        return lastMessage();
    }

    /**
     * Reads ChatScreen's private messages map and checks the first entry's isSend; an empty map
     * counts as not sent.
     */
    private static boolean sentFlag(ChatScreen chat) {
        try {
            java.lang.reflect.Field f = ChatScreen.class.getDeclaredField("messages");
            f.setAccessible(true);
            java.util.Map<?, ?> m = (java.util.Map<?, ?>) f.get(chat);
            return !m.isEmpty() && ((com.evroren.lib.model.chat.Message) m.values().iterator().next()).isSend();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The chat's voice and song player is a private field of the ChatAdapterUtil singleton.
     */
    private static MediaPlayer player() throws Exception {
        java.lang.reflect.Field f = ChatAdapterUtil.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(ChatAdapterUtil.getInstance());
    }

    /** The bytes of the file the server keeps for a message. */
    private static byte[] picture(JsonObject message) throws Exception {
        // Downloads the message's remoteUrl; a missing metadata or remoteUrl member fails the
        // test.
        try (java.io.InputStream in = new URL(message.getAsJsonObject("metadata").get("remoteUrl").getAsString()).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Starts the main screen, waits for the inbox to list the match, and taps it. */
    private ChatScreen openChat() {
        // A new main screen each call, so after signInAs it runs as the newly signed-in account.
        MainVelroTorActivity main = Robolectric.buildActivity(MainVelroTorActivity.class).setup().get();
        ListView inbox = main.findViewById(R.id.list_crushes);
        // Waits for more than one row, not just an adapter, before reading row 0.
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() > 1);
        // Kept for sendText, which checks the inbox preview of the newest message.
        lastInboxText = ((TextView) inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.text_subtitle_cell_crushes)).getText().toString();
        // No view is passed; the tap is position 0, the row read above.
        inbox.performItemClick(null, 0, 0);
        return (ChatScreen) next(main);
    }

    /**
     * Written only by openChat.
     */
    private String lastInboxText;

    private void signInAs(JsonObject user) {
        // Closes the app's Pusher connection before the token and current user switch accounts.
        PusherServices.getInstance().disconnectPusher();
        SettingManager.getInstance().setAccesToken(token(user));
        // The user JSON is parsed as the app's CurrentUser, the same way AppTestBase builds one.
        SettingManager.getInstance().setCurrentUser(AppGson.getInstance().getGson().fromJson(user, CurrentUser.class));
    }

    /**
     * Null until the list has bound a view for that position; waits use this as their readiness
     * test.
     */
    private static View holder(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /**
     * Throws if the row has no view with that id or the view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Avi's own Pusher connection on his user channel: the events it gets. */
    private List<String> listenAsAvi() {
        // Pusher calls back on its own thread while the test thread polls the list, so the list
        // must be safe to read across threads.
        List<String> events = new CopyOnWriteArrayList<>();
        // Private channels need an auth call; the stub's /pusher/auth checks the other user's
        // bearer token.
        HttpAuthorizer authorizer = new HttpAuthorizer(server.getBaseUrl() + "/pusher/auth");
        authorizer.setHeaders(Collections.singletonMap("Authorization", "Bearer " + token(avi)));
        // Plain, unencrypted WebSocket to the stub's Pusher port on this machine.
        PusherOptions options = new PusherOptions().setAuthorizer(authorizer).setHost("127.0.0.1")
                .setWsPort(server.getPusherPort()).setEncrypted(false);
        // Stored so disconnect() can close it after the test.
        aviPusher = new Pusher(stubserver.StubServer.PUSHER_KEY, options);
        aviPusher.connect();
        boolean[] subscribed = new boolean[1];
        // Binds only the "client-message" event on the other user's private channel.
        aviPusher.subscribePrivate("private-user_" + id(avi), new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String message, Exception e) {
            }

            @Override
            public void onSubscriptionSucceeded(String channelName) {
                subscribed[0] = true;
            }

            @Override
            public void onEvent(String channel, String event, String data) {
                events.add(data);
            }
        }, "client-message");
        // Subscription is asynchronous; returning earlier could miss the first event.
        waitFor(() -> subscribed[0]);
        return events;
    }

    private JsonObject lastMessage() throws Exception {
        // First page of up to 25, newest first, so index 0 is the latest message; an empty page
        // throws.
        JsonArray all = http("GET", "/v2/match/" + matchId + "/messages?limit=25&page=0", token(avi), null).getAsJsonArray("payload");
        return all.get(0).getAsJsonObject();
    }

    private void say(String token, String text) throws Exception {
        // The text goes into the JSON unescaped, so it must hold no quote or backslash. Type 1 is
        // used for every plain text here.
        http("POST", "/v2/message", token, "{\"match_id\":\"" + matchId + "\",\"text\":\"" + text + "\",\"type\":1}");
    }

    /**
     * Server users carry their id as "_id", unlike the app's CurrentUser, read through
     * getObjectId().
     */
    private static String id(JsonObject user) {
        return user.get("_id").getAsString();
    }
}
