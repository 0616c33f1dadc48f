/*
 * Turns each GCM push into app state or a notification. The type field picks the case, and the
 * message field is read as "Name: text". In the foreground, a paid or ordinary message becomes a
 * MatchUser posted on the app bus. A notification that opens ChatScreen is added unless that same
 * chat is already on screen, while a new match opens MatchActivity directly. buildNotification
 * creates the channel on Android O and later, splits the message the same way for title and text,
 * and posts the notification under a time-based id.
 */
package com.evroren.lib.services.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.MatchActivity;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.utils.bus.AppBusProvider;
import com.evroren.lib.utils.gson.AppGson;
import com.google.android.gms.gcm.GcmListenerService;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Handles GCM pushes. In the foreground, paid messages, messages and matches are each handled
 * separately. In the background, every push becomes a notification that opens MainVelroTorActivity.
 */
public class NotificationsGcmListenerService extends GcmListenerService {
	
	/**
	 * Keys read from the push data bundle.
	 */
	public static final String PUSH_KEY_TYPE                 = "type";
	public static final String PUSH_KEY_MESSAGE              = "message";
	public static final String PUSH_KEY_USER_ID              = "user_id";
	public static final String PUSH_KEY_USER_PROFILE_PIC     = "user_profile_pic_url";
	public static final String PUSH_KEY_MATCH_ID             = "match_id";

	public NotificationsGcmListenerService() {
	}

	@Override
	public void onMessageReceived(@NonNull String from, @NonNull Bundle data) {
		// The sender is ignored; only the data bundle is used.
		this.handleMessage(data);
	}

	private void handleMessage(@NonNull Bundle bundle){

		// Foreground is judged when the push arrives; in the foreground, a push whose type matches
		// none of the three branches shows nothing.
		if (AppUtils.isAppForeground()) {

			// Objects.equals lets a push with no type fall through every branch without throwing.
			if (Objects.equals(bundle.getString(PUSH_KEY_TYPE),AppNotificationType.NEW_PAID_MESSAGES.getType())) {

				// Build the match user from the push payload
				MatchUser user = new MatchUser();
				user.setUserId(bundle.getString(PUSH_KEY_USER_ID));
				user.setMatchId(bundle.getString(PUSH_KEY_MATCH_ID));
				user.setUserProfilePicUrl(bundle.getString(PUSH_KEY_USER_PROFILE_PIC));
				try {
					// The message is expected as "Name: text". "Ana: hi" gives the name "Ana" and
					// the text "hi". With no colon, the text is left unset and the error is logged.
					user.setUserDisplayName(Objects.requireNonNull(bundle.getString(PUSH_KEY_MESSAGE)).split(":")[0].trim());
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				}
				try {
					// Splitting at most once keeps later colons in the text: "Ana: see you at
					// 8:30" gives "see you at 8:30".
					user.setLastText(Objects.requireNonNull(bundle.getString(PUSH_KEY_MESSAGE)).split(":", 2)[1].trim());
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				}

				// The paid flag is 1 here and 0 in the ordinary message branch.
				user.setIsPaid(1);

				// Going to chat or matches activity
				if (VelrotorApplication.getActivity() instanceof ChatScreen
						&& ((ChatScreen) VelrotorApplication.getActivity()).getMatchUser() != null
						&& ((ChatScreen) VelrotorApplication.getActivity()).getMatchUser().getUserId().equals(user.getUserId())) {

					// This user's chat is on screen, so the message counts as read and no
					// notification is posted.
					user.setNewMessages(false);
					user.setUnreadMessagesFlag(false);

				} else {

					user.setNewMessages(true);
					user.setUnreadMessagesFlag(true);

					// With SINGLE_TOP and CLEAR_TOP, an existing ChatScreen in the task has the
					// activities above it cleared and receives this intent; the user travels as
					// Gson JSON in EXTRA_MATCH_USER.
					Intent intent = new Intent(getApplicationContext(), ChatScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(user));
					this.buildNotification(bundle, intent);

				}

				// Notify subscribers about the updated match user
				AppBusProvider.getInstance().postObject(user);


			} else if (Objects.equals(bundle.getString(PUSH_KEY_TYPE), AppNotificationType.NEW_MESSAGE.getType())) {

				// Build the match user from the push payload
				try {
					// Unlike the paid branch, this whole branch sits in one try, so any exception
					// is logged and the bus post is skipped.
					MatchUser user = new MatchUser();
					user.setUserId(bundle.getString(PUSH_KEY_USER_ID));
					user.setMatchId(bundle.getString(PUSH_KEY_MATCH_ID));
					user.setUserProfilePicUrl(bundle.getString(PUSH_KEY_USER_PROFILE_PIC));
					try {
						user.setUserDisplayName(Objects.requireNonNull(bundle.getString(PUSH_KEY_MESSAGE)).split(":")[0].trim());
					} catch (Exception e) {
						LogUtils.e(e.getMessage());
					}
					try {
						user.setLastText(Objects.requireNonNull(bundle.getString(PUSH_KEY_MESSAGE)).split(":", 2)[1].trim());
					} catch (Exception e) {
						LogUtils.e(e.getMessage());
					}

					user.setIsPaid(0);

					// Going to chat or matches activity
					if (VelrotorApplication.getActivity() instanceof ChatScreen
							&& ((ChatScreen) VelrotorApplication.getActivity()).getMatchUser() != null
							&& ((ChatScreen) VelrotorApplication.getActivity()).getMatchUser().getUserId().equals(user.getUserId())) {

						user.setNewMessages(false);
						user.setUnreadMessagesFlag(false);


					} else {

						user.setNewMessages(true);
						user.setUnreadMessagesFlag(true);

						Intent intent = new Intent(getApplicationContext(), ChatScreen.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(user));
						this.buildNotification(bundle, intent);
					}

					// Notify subscribers about the updated match user
					AppBusProvider.getInstance().postObject(user);

				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				}

			} else if (Objects.equals(bundle.getString(PUSH_KEY_TYPE),AppNotificationType.NEW_MATCH.getType())) {
				
				MatchUser user = new MatchUser();
				user.setUserId(bundle.getString(PUSH_KEY_USER_ID));
				user.setMatchId(bundle.getString(PUSH_KEY_MATCH_ID));
				user.setUserProfilePicUrl(bundle.getString(PUSH_KEY_USER_PROFILE_PIC));
				try {
					user.setUserDisplayName(Objects.requireNonNull(bundle.getString(PUSH_KEY_MESSAGE)).split(":")[0].trim());
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				}
				try {
					user.setLastText(Objects.requireNonNull(bundle.getString(PUSH_KEY_MESSAGE)).split(":", 2)[1].trim());
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				}
				// A new match starts with its full time left: 100 percent, "10" in the unit from
				// the Days string.
				user.setMatchedOn(new Date());
				user.setPercentageToExpire(100);
				user.setTimeToExpire(String.valueOf(10));
				user.setTimeToExpireUnit(this.getApplicationContext().getString(R.string.Days));
				// Opens the match screen straight away; no notification or bus post is made for a
				// foreground match.
				MatchActivity.openScreen(this.getApplicationContext(), user, true, false);
			}

		} else {

			// The intent carries no extras, so the push data survives only as the notification's
			// title and text.
			Intent intent = new Intent(getApplicationContext(), MainVelroTorActivity.class);
			this.buildNotification(bundle, intent);

		}
	}


	@SuppressLint("InlinedApi")
	private void buildNotification(Bundle bundle, Intent intent) {

		try {

			NotificationCompat.Builder notificationBuilder = null;

			String title, message;
			// Title and text start empty so a malformed message still gives a notification;
			// "hello" gives title "hello" and empty text, because split(":", 2) returns one
			// element and the index 1 read throws.
			title = "";
			try {
				title = Objects.requireNonNull(bundle.getString(PUSH_KEY_MESSAGE)).split(":")[0].trim();
			} catch (Exception e) {
				LogUtils.e(e.getMessage());
			}
			message = "";
			try {
				message = Objects.requireNonNull(bundle.getString(PUSH_KEY_MESSAGE)).split(":", 2)[1].trim();
			} catch (Exception e) {
				LogUtils.e(e.getMessage());
			}

			// Creating the channel on every notification does no harm: for an existing id the
			// system keeps the channel's user-facing settings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				//Notification Channels
				if (getNotificationManager() != null) {
					String appname = getString(R.string.app_name);
					NotificationChannel mChannel = new NotificationChannel("com.latinocrush.ui", "com.latinocrush.ui", NotificationManager.IMPORTANCE_DEFAULT);
					mChannel.setDescription(appname);
					mChannel.enableLights(true);
					mChannel.setLightColor(Color.BLUE);
					mChannel.setShowBadge(true);
					mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					getNotificationManager().createNotificationChannel(mChannel);
					notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());
				}
			} else {
				// Before O the builder needs no channel; on O and later a null NotificationManager
				// leaves the builder null and nothing is posted.
				notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
			}

			if (notificationBuilder != null) {
				notificationBuilder.setSmallIcon(R.drawable.notification_icon);
				// On O and later the channel's settings take over from priority, sound and
				// vibration; these calls govern older versions.
				notificationBuilder.setPriority(Notification.PRIORITY_MAX);
				notificationBuilder.setAutoCancel(true);
				notificationBuilder.setLights(Color.BLUE, 500, 500);
				notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				notificationBuilder.setCategory("msg");
				notificationBuilder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification));
				// The pattern alternates wait and vibrate in milliseconds: 500 off, 500 on, three
				// times.
				notificationBuilder.setVibrate(new long[]{500, 500, 500, 500, 500, 500});
				notificationBuilder.setGroup(getString(R.string.app_name));
				notificationBuilder.setContentTitle(title);
				notificationBuilder.setContentText(message);
				notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
				stackBuilder.addNextIntent(intent);
				// FLAG_ONE_SHOT lets the pending intent fire once; the time-based request code
				// keeps it apart from those of earlier notifications.
				PendingIntent pendingIntent = stackBuilder.getPendingIntent(this.getNotificationId(), PendingIntent.FLAG_ONE_SHOT);
				notificationBuilder.setContentIntent(pendingIntent);
				if (getNotificationManager() != null) {
					// The notification id is computed again here under the app-name tag.
					getNotificationManager().notify(getString(R.string.app_name), this.getNotificationId(), notificationBuilder.build());
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
	}
	
	/**
	 * Packs day of month, hour, minute and second into digits: the 7th at 14:05:09 gives
	 * "07140509", parsed as 7140509. The largest value, 31235959, fits in an int. Two calls in the
	 * same second give the same id.
	 */
	public int getNotificationId() {
		Date date = new Date();
		SimpleDateFormat fmtOut = new SimpleDateFormat("ddHHmmss", Locale.US);
		String dateFormat = fmtOut.format(date);
		return Integer.parseInt(dateFormat);
	}

	private NotificationManager getNotificationManager(){
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
}
