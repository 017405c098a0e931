/*
 * Drives the Nearby plug-in against the in-process Nearby Messages exchange and checks what it
 * sends to the game. Instances come from createInstance, which records them so that tearDown stops
 * each one, because the exchange is static and outlives a test. told() first drains the main
 * looper, where connection, results and found or lost calls are all posted. It then strips the
 * NearbyReceiver prefix from each Unity-tagged log entry.
 */
package com.torronor.nearbyplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    private final List<Nearby> devices = new ArrayList<>();

    @Before
    public void setUp() {
        // A fresh Activity for each test; the first test checks that the plug-in is attached to
        // this activity's fragment manager.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The exchange outlives a test: every device made here leaves it. */
    @After
    public void tearDown() {
        for (Nearby device : devices) {
            device.Stop();
        }
    }

    /**
     * CreateInstance returns nothing, so the new instance is read from the static s_Instance right
     * after the call, before another CreateInstance can change it.
     */
    private Nearby createInstance() {
        Nearby.CreateInstance();
        devices.add(Nearby.s_Instance);
        return Nearby.s_Instance;
    }

    /** What the game was told, as "Method(message)", in order. */
    private static List<String> told() {
        // Without this idle, posted connections, PendingResult callbacks and listener calls would
        // not have run yet and would be missing from the log.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // A log entry such as "NearbyReceiver.OnMessageFound(hello)" becomes
            // "OnMessageFound(hello)".
            told.add(item.msg.replaceFirst("^NearbyReceiver\\.", ""));
        }
        return told;
    }

    @Test
    public void createInstanceAddsTheFragmentAndASecondInitOnlyLogs() {
        Nearby nearby = createInstance();
        // A second Init on the same instance must only log "Init failed" after the first
        // "Initializing".
        nearby.Init();

        assertEquals(List.of("Log(Java:Initializing)", "Log(Java:Init failed)"), told());
        assertSame(nearby, UnityPlayer.currentActivity.getFragmentManager().findFragmentByTag(Nearby.TAG));
    }

    @Test
    public void publishedTextIsFoundBySubscriberAndLostOnStop() {
        Nearby publisher = createInstance();
        publisher.StartPublishing("hello");
        createInstance().StartSubscribing();
        List<String> told = told();

        // Both instances connect, so success is reported twice; the subscriber finds "hello"
        // because the exchange tells a client only of other clients' publications.
        assertEquals(2, told.stream().filter("OnConnectSuccess()"::equals).count());
        assertTrue(told.contains("OnPublicationSuccess()"));
        assertTrue(told.contains("OnSubscribingSuccess()"));
        assertTrue(told.contains("OnMessageFound(hello)"));
        assertFalse(told.contains("OnMessageLost(hello)"));
        publisher.Stop();
        // The loss is reported only after Stop, once told() has drained the looper again; the
        // exchange reports a loss when a publication is unpublished, expires or its client
        // disconnects.
        assertTrue(told().contains("OnMessageLost(hello)"));
    }

    @Test
    public void publicationAndSubscriptionExpire() {
        createInstance().StartPublishing("hello");
        createInstance().StartSubscribing();
        // The exchange's time to live is 300 seconds: at 299 nothing has expired, and one more
        // second fires both the publication's and the subscription's expiry callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertFalse(told().contains("OnPublicationExpired()"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> told = told();

        assertTrue(told.contains("OnPublicationExpired()"));
        assertTrue(told.contains("OnSubscribingExpired()"));
    }

    @Test
    public void consentResultResumesThePendingPublishOrIsDenied() {
        Nearby nearby = createInstance();
        nearby.StartPublishing("hello");
        nearby.Stop(); // drops the connection before it is made; the publish stays pending
        // With request code 1001, a cancelled result must report denial and must not publish.
        nearby.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertTrue(told().contains("OnPermissionDenied()"));
        assertFalse(told().contains("OnPublicationSuccess()"));

        // The same request code with RESULT_OK resumes the publish held since Stop; the exchange
        // reports success only for a connected client.
        nearby.onActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(told().contains("OnPublicationSuccess()"));
    }

    @Test
    public void connectionTroubleIsReported() {
        Nearby nearby = createInstance();
        // Called directly because the GoogleApiClient stub never fails or suspends a connection
        // itself; any ConnectionResult serves.
        nearby.onConnectionFailed(new ConnectionResult(7));
        nearby.onConnectionSuspended(2);

        List<String> told = told();
        assertTrue(told.contains("OnConnectFail()"));
        assertTrue(told.contains("OnConnectSuspended()"));
    }
}
