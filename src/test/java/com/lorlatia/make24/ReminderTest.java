package com.lorlatia.make24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.lorlatia.methods.Methods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

/** Job 16: the app's start schedules the reminder; it posts a fact only in the background, once per two days. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTest {

    private final NotificationManager manager = app().getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Test
    public void alarmPostsAFactWhileTheAppIsAway() throws Exception {
        ComponentName receiver = new ComponentName(app(), MainActivity.NotificationReceiver.class);
        assertNotNull(app().getPackageManager().getReceiverInfo(receiver, 0));
        ScheduledAlarm scheduled = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(scheduled.getIntervalMs() > 0);
        Intent alarm = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(receiver, alarm.getComponent());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        new MainActivity.NotificationReceiver().onReceive(app(), alarm);
        String channel = getString(R.string.default_notification_channel_id);
        assertEquals(channel, notifications.getNotification(8008).getChannelId());
        assertNotNull(manager.getNotificationChannel(channel));
        assertNotEquals("", prefs().getString("LAST_NOTIF_TIME", ""));

        manager.cancelAll();
        new MainActivity.NotificationReceiver().onReceive(app(), alarm);
        assertEquals(0, notifications.size());

        prefs().edit().remove("LAST_NOTIF_TIME").commit();
        main.start();
        new MainActivity.NotificationReceiver().onReceive(app(), alarm);
        assertEquals(0, notifications.size());
    }

    @Test
    public void dueTwoDaysAfterTheLastReminder() {
        assertTrue(remindsAfter(2 * 24 * 60 + 1));
        assertFalse(remindsAfter(24 * 60));
    }

    private boolean remindsAfter(int minutes) {
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MINUTE, -minutes);
        prefs().edit().putBoolean("IS_FOREGROUND", false)
                .putString("LAST_NOTIF_TIME", new Methods().calendarToString(last, "MM/dd/yyyy HH:mm:ss a")).commit();
        manager.cancelAll();
        new MainActivity.NotificationReceiver().onReceive(app(), new Intent());
        return notifications.size() > 0;
    }
}
