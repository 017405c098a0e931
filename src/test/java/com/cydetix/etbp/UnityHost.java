/*
 * Runs the notification and Nearby plug-ins in one sequence driven by system properties, printing
 * outcomes instead of asserting them. The notification half schedules and optionally cancels an
 * alarm, advances the main looper by the delay, and fires only the alarms that are due. The Nearby
 * half makes a publishing and a subscribing instance, stops the publisher, and prints every
 * message logged under the Unity tag.
 */
package com.cydetix.etbp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.torronor.nearbyplugin.Nearby;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

/**
 * Example, not a test: does the Unity game's part on a Robolectric Activity and prints what the game would see.
 * mvn -q test -Dtest=UnityHost -Dtitle=Hi -Dmessage=Soon -Ddelay=30 -Dkey=3 -Dpublish=hello [-Dcancel=true]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void play() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both properties fall back to their defaults when unset or not an integer: delay 10
        // seconds, key 1.
        int delay = Integer.getInteger("delay", 10);
        int key = Integer.getInteger("key", 1);
        new localNotification().sendNotification(System.getProperty("title", "Title"),
                System.getProperty("message", "Message"), delay, key);
        // Boolean.getBoolean is true only when the property equals "true", ignoring case, so a
        // bare -Dcancel leaves the alarm in place.
        if (Boolean.getBoolean("cancel")) {
            new localNotification().cancelNotification(key);
        }
        // Advancing by exactly the delay makes the alarm due, since its trigger time is now plus
        // delay seconds; alarms do not fire by themselves here, hence the loop below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(delay));
        ShadowAlarmManager alarms = shadowOf((AlarmManager)
                UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Unlike the tests, only due alarms fire, so idling for less than the delay would
            // print "no notification shown".
            if (alarm.triggerAtTime <= ShadowSystem.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager)
                UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(key);
        System.out.println(shown == null ? "no notification shown" : "notification " + key + ": "
                + shadowOf(shown).getContentTitle() + " / " + shadowOf(shown).getContentText());
        System.out.println("used memory: " + localNotification.getUsedMemorySize() + " kB");

        // The publisher is kept in a local before the second CreateInstance; the subscriber is
        // then read from s_Instance.
        Nearby.CreateInstance();
        Nearby publisher = Nearby.s_Instance;
        publisher.StartPublishing(System.getProperty("publish", "hello"));
        Nearby.CreateInstance();
        Nearby.s_Instance.StartSubscribing();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping only after the looper has delivered the found message lets the log show the
        // subscriber both finding and losing it.
        publisher.Stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Each UnitySendMessage call is one entry under this tag in the UnityPlayer stub, printed
        // as "Object.Method(message)".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity: " + item.msg);
        }
    }
}
