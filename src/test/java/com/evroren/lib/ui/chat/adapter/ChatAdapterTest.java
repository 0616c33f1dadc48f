/*
 * Checks how ChatAdapter picks a row layout for a message and binds one real row. Before each test
 * a signed-in user with id U7 is stored. The helper row builds an adapter over a single message
 * and returns the view type at position 0, so most assertions compare a message type with the row
 * type the adapter gives back. One test goes further: it creates and binds a view holder for a
 * sticker whose metadata has only a local file.
 */
package com.evroren.lib.ui.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.bumptech.glide.request.Request;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.utils.gson.AppGson;
import com.velrotor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.LinkedHashMap;

/** Which row each message gets: own or other by sender, then by message type. */
@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {

    @Before
    public void signIn() {
        // The user is parsed from JSON with the app's own Gson, so only objectId is set; U7 is the
        // id the adapter is expected to treat as own.
        SettingManager.getInstance().setCurrentUser(AppGson.getInstance().getGson().fromJson("{\"objectId\":\"U7\"}", CurrentUser.class));
    }

    /**
     * The map is keyed by message id, and LinkedHashMap keeps insertion order, so position 0 is
     * this message. The MatchUser is empty; the tests vary only the sender id, the mine flag and
     * the type.
     */
    private static int row(String userId, boolean mine, int type) {
        Message m = new Message();
        m.setMessageId("1");
        m.setUserId(userId);
        m.setMine(mine);
        m.setType(type);
        LinkedHashMap<String, Message> map = new LinkedHashMap<>();
        map.put("1", m);
        return new ChatAdapter(new MatchUser(), map).getItemViewType(0);
    }

    @Test
    public void eachTypeHasItsOwnAndOtherRow() {
        AppMessageType[] types = {AppMessageType.MESSAGE_TEXT, AppMessageType.MESSAGE_PHOTO, AppMessageType.MESSAGE_VIDEO,
                AppMessageType.MESSAGE_VOICE, AppMessageType.MESSAGE_GIF, AppMessageType.MESSAGE_SONG,
                AppMessageType.MESSAGE_PLACE, AppMessageType.MESSAGE_STICKER};
        for (AppMessageType t : types) {
            // A message from U9 keeps its own type as row type. One from U7 maps to the constant
            // named OWN_ plus the type's name, e.g. MESSAGE_PHOTO to OWN_MESSAGE_PHOTO. The type
            // name is the assertion message, so a failure names the type.
            assertEquals(t.name(), t.getType(), row("U9", false, t.getType()));
            assertEquals(t.name(), AppMessageType.valueOf("OWN_" + t.name()).getType(), row("U7", false, t.getType()));
        }
        // Typing is asserted only for the other side; no OWN_ counterpart is looked up for it.
        assertEquals(AppMessageType.MESSAGE_TYPING.getType(), row("U9", false, AppMessageType.MESSAGE_TYPING.getType()));
    }

    @Test
    public void ownIsTheSignedInUserInAnyCaseOrAPendingSend() {
        // Lower-case u7 still counts as the signed-in user, so the sender id comparison is
        // expected to ignore case.
        assertEquals(AppMessageType.OWN_MESSAGE_TEXT.getType(), row("u7", false, AppMessageType.MESSAGE_TEXT.getType()));
        // A message being sent carries the match's user id but is marked as mine.
        assertEquals(AppMessageType.OWN_MESSAGE_GIF.getType(), row("U9", true, AppMessageType.MESSAGE_GIF.getType()));
    }

    @Test
    public void anUnsentStickerLoadsItsLocalFile() {
        Message m = new Message();
        m.setMessageId("1");
        m.setUserId("U7");
        m.setType(AppMessageType.MESSAGE_STICKER.getType());
        m.setCreatedAt(new Date());
        // Not sent yet: the metadata has the local file but no thumbnail.
        MessageMetadata metadata = new MessageMetadata();
        metadata.setLocalFile("/sdcard/sticker_1.png");
        m.setMetadata(metadata);
        LinkedHashMap<String, Message> map = new LinkedHashMap<>();
        map.put("1", m);
        ChatAdapter adapter = new ChatAdapter(new MatchUser(), map);
        // The FrameLayout only serves as parent for inflation; the sender is U7, so the view type
        // passed in is the own sticker row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        // The image load is the request the sticker's view holds.
        assertTrue(row.itemView.findViewById(R.id.chat_sticker).getTag() instanceof Request);
    }

    @Test
    public void unknownTypesShowAsText() {
        // 42 matches none of the listed types, so the adapter is expected to fall back to the text
        // rows, other or own by sender.
        assertEquals(AppMessageType.MESSAGE_TEXT.getType(), row("U9", false, 42));
        assertEquals(AppMessageType.OWN_MESSAGE_TEXT.getType(), row("U7", false, 42));
    }
}
