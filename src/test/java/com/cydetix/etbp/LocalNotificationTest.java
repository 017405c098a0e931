/*
 * Checks, under Robolectric, what localNotification leaves in the system services: the alarm that
 * sendNotification schedules, the notification shown once that alarm fires, what
 * cancelNotification removes, and that getUsedMemorySize gives a positive figure. Each test sets a
 * fresh Activity as UnityPlayer.currentActivity and calls the plug-in. It then fires every
 * scheduled alarm by hand and drains the main looper. Only then does it read the notification from
 * the NotificationManager shadow by its key.
 */
package com.cydetix.etbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * Shadow of the activity's AlarmManager; alarms scheduled through it fire here only when
     * fireAlarm is called.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in reaches Android through this static field, so it must be set before any
        // localNotification call; each test replaces it with a new Activity.
        UnityPlayer.currentActivity = activity;
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Fires every alarm whatever its trigger time, then idles the main looper so that anything the
     * delivery queued there has run before notifications are read.
     */
    private void fireAll() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void schedulingAKeyAgainReplacesItsAlarmAndText() {
        // Read before scheduling so the expected trigger time is exactly now plus the delay; the
        // Robolectric clock stays put unless the looper is advanced.
        long now = ShadowSystem.currentTimeMillis();
        new localNotification().sendNotification("Old", "old text", 30, 7);
        // Same key 7 as the call above: this call must replace the 30-second alarm and its text,
        // leaving a single alarm.
        new localNotification().sendNotification("Hi", "Soon", 60, 7);

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        // The delay argument is in seconds: 60 gives a trigger time 60 000 ms after now.
        assertEquals(now + 60_000, scheduled.get(0).triggerAtTime);
        fireAll();
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Hi", shadowOf(shown).getContentTitle().toString());
        assertEquals("Soon", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void firedAlarmShowsTheNotificationThatLaunchesTheGame() {
        new localNotification().sendNotification("Title", "Text", 5, 3);
        // Nothing is shown when the alarm is scheduled; the notification appears only once the
        // alarm fires.
        assertNull(shadowOf(notifications).getNotification(3));
        fireAll();

        Notification shown = shadowOf(notifications).getNotification(3);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Title", shadowOf(shown).getContentTitle().toString());
        assertEquals("Text", shadowOf(shown).getContentText().toString());
        // The ticker text is a fixed string, taken from neither the title nor the text passed in.
        assertEquals("プラトレからお知らせ", shown.tickerText.toString());
        assertEquals(R.drawable.ic_launcher, shown.icon);
        assertNotNull(shown.getLargeIcon());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap action is read from the PendingIntent's saved Intent; it must name the game
        // activity in package com.cydetix.etb, which is not this test's package com.cydetix.etbp.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.cydetix.etb", tap.getComponent().getPackageName());
        assertEquals("net.gree.unitywebview.CUnityPlayerActivity", tap.getComponent().getClassName());
    }

    @Test
    public void cancellingOneKeyLeavesTheOther() {
        new localNotification().sendNotification("One", "first", 10, 1);
        new localNotification().sendNotification("Two", "second", 10, 2);
        // Only key 1 is cancelled; firing afterwards shows that key 1 produces nothing while key
        // 2's alarm survived.
        new localNotification().cancelNotification(1);
        fireAll();

        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals("second", shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
    }

    @Test
    public void usedMemorySizeIsThisProcessPss() {
        // The exact size varies between runs, so only a positive value is required.
        assertTrue(localNotification.getUsedMemorySize() > 0);
    }
}
