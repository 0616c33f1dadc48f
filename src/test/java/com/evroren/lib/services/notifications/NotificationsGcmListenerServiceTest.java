package com.evroren.lib.services.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.utils.bus.AppBusListener;
import com.evroren.lib.utils.bus.AppBusProvider;
import com.evroren.lib.utils.gson.AppGson;
import com.velrotor.ui.AppTestBase;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/** Push parsing in the foreground: which pushes notify, what the notification and the bus carry. */
public class NotificationsGcmListenerServiceTest extends AppTestBase {

    public static class Heard extends AppBusListener {
        final List<MatchUser> users = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(MatchUser user) {
            users.add(user);
        }
    }

    private static void push(String type, String message, String userId) {
        Intent intent = new Intent().putExtra("from", "1234").putExtra("type", type).putExtra("message", message)
                .putExtra("user_id", userId).putExtra("match_id", "m-" + userId);
        Robolectric.buildService(NotificationsGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String extra(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void aMessageForTheOpenChatNotifiesNothingAndOthersNotify() {
        signIn("Ana", "female");
        MatchUser open = new MatchUser();
        open.setUserId("u-open");
        open.setMatchId("m-u-open");
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatScreen.class)
                .putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(open));
        Robolectric.buildActivity(ChatScreen.class, chat).setup();
        Heard heard = new Heard();
        AppBusProvider.getInstance().registerBus(heard);

        push(AppNotificationType.NEW_MESSAGE.getType(), "Bo: hi", "u-open");
        push(AppNotificationType.NEW_PAID_MESSAGES.getType(), "Cy: shalom", "u-other");
        waitFor(() -> heard.users.size() == 2);
        AppBusProvider.getInstance().unregisterBus(heard);

        assertFalse(heard.users.get(0).isUnreadMessagesFlag());
        assertFalse(heard.users.get(0).isPaid());
        assertTrue(heard.users.get(1).isUnreadMessagesFlag());
        assertTrue(heard.users.get(1).isPaid());
        assertEquals("shalom", heard.users.get(1).getLastText());
        assertEquals(1, notifications().size());
        Intent tap = Shadows.shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
        MatchUser target = AppGson.getInstance().getGson().fromJson(tap.getStringExtra("EXTRA_MATCH_USER"), MatchUser.class);
        assertEquals(ChatScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("u-other", target.getUserId());
        assertEquals("m-u-other", target.getMatchId());
    }

    @Test
    public void theNameIsBeforeTheFirstColonAndTheTextAfterIt() {
        signIn("Ana", "female");
        Robolectric.buildActivity(Activity.class).setup();
        push(AppNotificationType.NEW_MESSAGE.getType(), "Bo: see you at 5:30", "u1");
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Bo", extra(n, Notification.EXTRA_TITLE));
        assertEquals("see you at 5:30", extra(n, Notification.EXTRA_TEXT));

        push(AppNotificationType.NEW_MESSAGE.getType(), "no colon", "u2");
        n = notifications().getAllNotifications().get(notifications().size() - 1);
        assertEquals("no colon", extra(n, Notification.EXTRA_TITLE));
        assertEquals("", extra(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void anUnknownTypeInTheForegroundIsDropped() {
        signIn("Ana", "female");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        push("new_visit", "Bo: hi", "u1");
        assertEquals(0, notifications().size());
        assertNull(Shadows.shadowOf(host).getNextStartedActivity());
    }
}
