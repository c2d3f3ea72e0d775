/*
 * Robolectric tests for alarm-based local notifications, GCM pushes and Firebase messages. Each
 * test starts MainActivity resumed, so the "active" flag is on, and pausing the game is what makes
 * delivery count as background. Engine calls are read back through EngineLog, which lists the
 * messages logged under the TacoEngine tag. The tests check what each path hands the engine and
 * whether a system notification is posted.
 */
package app.ember;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.rallavel.stainz.R;
import com.telrobex.EngineLog;
import com.telrobex.app.PushNotificationReceiver;
import com.telrobex.app.TacoFirebaseInstanceIdService;
import com.telrobex.app.TacoFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * Being a long, it keeps 30 * DAY from overflowing int, since that product is 2,592,000,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private Context context = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> game;
	private AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private NotificationManager notifications =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void startGame() {
		// setup() runs create, start and resume, and the idle runs whatever the startup posted to
		// the main looper. The log is cleared so that only calls made by the test itself are
		// counted.
		game = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		ShadowLog.clear();
	}

	@After
	public void closeGame() {
		// Pausing unregisters the EventBus and clears the "active" flag before the activity is
		// torn down.
		game.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void localNotificationsAreScheduledAndCancelled() {
		// Schedules four alarms, ids 10 to 13, with repeat codes 0 to 3.
		for (int repeat = 0; repeat < 4; repeat++)
			PushNotificationReceiver.scheduleLocalNotification(context, MainPushNotificationReceiver.class,
					60, "daily", "Come back", "Stainz", 10 + repeat, repeat);

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(4, scheduled.size());
		// The alarm's repeat extra indexes this array: 0 gives no interval, 1 daily, 2 weekly and
		// 3 thirty days.
		long[] intervals = {0, DAY, 7 * DAY, 30 * DAY};
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(MainPushNotificationReceiver.class.getName(), intent.getComponent().getClassName());
			assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
			// The 60 passed at scheduling is in seconds, so the alarm fires 60000 ms after now on
			// the elapsed-realtime clock.
			assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
			assertEquals(intervals[intent.getIntExtra("repeat", -1)], alarm.getIntervalMs());
		}

		// The action is the package name plus "." plus the id, which tells the alarms apart, so
		// cancelling 11 leaves 10, 12 and 13. The check compares sets, so alarm order does not
		// matter.
		PushNotificationReceiver.cancelLocalNotification(context, MainPushNotificationReceiver.class, 11);
		List<String> left = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			left.add(shadowOf(alarm.operation).getSavedIntent().getAction());
		String app = context.getPackageName();
		assertEquals(new HashSet<>(Arrays.asList(app + ".10", app + ".12", app + ".13")), new HashSet<>(left));
	}

	@Test
	public void firedAlarmPostsANotificationOnlyInTheBackground() throws Exception {
		// With the game paused the "active" flag is false, so the fired alarm is treated as
		// background.
		game.pause();
		PushNotificationReceiver.scheduleLocalNotification(context, MainPushNotificationReceiver.class,
				60, "daily", "Come back", "Stainz", 7, 1);
		// The PendingIntent is kept so the same alarm can be fired again once the game is resumed.
		PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;

		alarm.send();
		idle();
		// Scheduled with "Come back" and "Stainz", the engine receives the id, category, title
		// "Stainz", then alert "Come back". The trailing true marks a local notification; the push
		// tests get false.
		assertEquals(Arrays.asList("onNotificationRecvdInBackground(7, daily, Stainz, Come back, true)"),
				EngineLog.calls());
		Notification posted = shadowOf(notifications).getNotification(7);
		// The channel is named after the category and exists after the notification is posted.
		assertEquals("daily", posted.getChannelId());
		assertNotNull(notifications.getNotificationChannel("daily"));
		assertEquals("Come back", shadowOf(posted).getContentText().toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// Cancelling all local notifications also removes those already posted.
		PushNotificationReceiver.cancelAllLocalNotifications(context);
		assertEquals(0, shadowOf(notifications).size());

		// Resuming sets "active" and registers the EventBus. The same alarm then goes to
		// onNotificationRecvdWhileActive and posts nothing.
		game.resume();
		ShadowLog.clear();
		alarm.send();
		idle();
		assertEquals(Arrays.asList("onNotificationRecvdWhileActive(7, daily, Stainz, Come back, true)"),
				EngineLog.calls());
		assertEquals(0, shadowOf(notifications).size());
	}

	/**
	 * The id is a string extra, as pushes carry it; GameActivity.onEvent parses it with
	 * Integer.parseInt. With no message_type, the GoogleCloudMessaging stub reports a plain
	 * message.
	 */
	private static Intent push(String messageType) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("id", "42").putExtra("title", "Stainz").putExtra("alert", "Your turn")
				.putExtra("category", "turns");
		if (messageType != null)
			push.putExtra("message_type", messageType);
		return push;
	}

	@Test
	public void pushBecomesANotificationWhenTheGameIsAway() {
		game.pause();
		// The ordered broadcast reaches the GCM receiver, which starts GcmIntentServiceClass (set
		// by MainActivity) while holding a wake lock.
		context.sendOrderedBroadcast(push(null), null);
		idle();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MainGcmIntentService.class.getName(), started.getComponent().getClassName());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		// Handling the intent by hand releases the wake lock. Because the game is paused, it posts
		// notification 42.
		Robolectric.buildIntentService(MainGcmIntentService.class, started).create().handleIntent();

		assertFalse(wakeLock.isHeld());
		Notification posted = shadowOf(notifications).getNotification(42);
		assertEquals(R.drawable.ic_notify, posted.getSmallIcon().getResId());
		assertEquals(0xFF660000, posted.color);
		assertEquals("Stainz", shadowOf(posted).getContentTitle().toString());
		assertEquals("Your turn", shadowOf(posted).getContentText().toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void pushGoesToTheRunningGame() {
		// One service instance handles each queued intent in turn.
		Robolectric.buildIntentService(MainGcmIntentService.class, push(null)).create().handleIntent().handleIntent();

		// The game is resumed, so each push travels over the EventBus to GameActivity.onEvent,
		// whose last argument is false.
		String taken = "onNotificationRecvdWhileActive(42, turns, Stainz, Your turn, false)";
		assertEquals(Arrays.asList(taken, taken), EngineLog.calls());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void deletedMessagesPostNothing() {
		game.pause();
		// The deleted_messages type reaches neither the engine nor the notification list, even
		// with the game in the background.
		Robolectric.buildIntentService(MainGcmIntentService.class, push("deleted_messages")).create().handleIntent();

		assertTrue(EngineLog.calls().isEmpty());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void firebaseMessagesWithANotificationReachTheEngine() {
		// With no id extra, the engine receives 0. The category comes from the message data; title
		// and body come from the notification part.
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
				.putExtra("gcm.notification.title", "Stainz").putExtra("gcm.notification.body", "Gift")
				.putExtra("category", "gifts");
		Robolectric.buildService(TacoFirebaseMessagingService.class, message).create().startCommand(0, 1);
		assertEquals(Arrays.asList("onNotificationRecvdWhileActive(0, gifts, Stainz, Gift, false)"),
				EngineLog.calls());

		// A data-only message has no notification part, so the count stays at the single earlier
		// call.
		Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("category", "gifts");
		Robolectric.buildService(TacoFirebaseMessagingService.class, dataOnly).create().startCommand(0, 2);
		assertEquals(1, EngineLog.calls().size());
	}

	@Test
	public void firebaseTokenRefreshIsLogged() {
		// Starting the stub service calls onTokenRefresh, which logs under the TacoGameApp tag.
		Robolectric.buildService(TacoFirebaseInstanceIdService.class,
				new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);

		String logged = EngineLog.messages("TacoGameApp").get(0);
		// The token comes from the FirebaseInstanceId stub, a random UUID string: 36 characters of
		// hex and hyphens.
		assertTrue(logged, logged.matches("EPNS: Refreshed firebase token: [0-9a-f-]{36}"));
	}
}
