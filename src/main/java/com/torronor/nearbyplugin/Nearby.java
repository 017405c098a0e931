/*
 * Bridges Unity to the Google Play services Nearby Messages API, either publishing a string or
 * subscribing to strings from nearby devices, and reports each outcome through UnitySendMessage to
 * the NearbyReceiver GameObject. CreateInstance attaches this Fragment to the Unity activity so
 * that permission-resolution dialogs can return through onActivityResult, then Init builds the
 * GoogleApiClient and the message listener. StartPublishing and StartSubscribing connect the
 * client on first use and record a pending state. onConnected then checks permission status and
 * replays the pending request, and a resolvable failure goes through a dialog and back via
 * onActivityResult. m_State, which the asynchronous callbacks also write, decides what Stop
 * undoes.
 */
package com.torronor.nearbyplugin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.PublishCallback;
import com.google.android.gms.nearby.messages.PublishOptions;
import com.google.android.gms.nearby.messages.SubscribeCallback;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.unity3d.player.UnityPlayer;

public class Nearby extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Set by CreateInstance. Stop and the Start methods dereference mGoogleApiClient, which only
     * Init creates, so Init must have run first.
     */
    public static Nearby s_Instance;

    /**
     * The Pending values mean a request is waiting for connection or permission. Subscribing and
     * Publishing are set only after the API reports success, and onExpired or a failed result
     * returns the state to Idle.
     */
    enum eState {
        Idle,
        Subscribing,
        SubscribingPending,
        Publishing,
        PublishingPending
    };

    public static final String TAG = "NearbyPlugin";
    /**
     * Ties the resolution dialog started in ErrorCheckingCallback to the matching branch in
     * onActivityResult.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    // Message kept for publishing once the client is connected
    private String m_CachedMessageString;
    // Our main access point to the google services
    private GoogleApiClient mGoogleApiClient;
    // Whether we are currently publishing or subscribing?
    private eState m_State;
    // Used for subscribing
    private MessageListener mMessageListener;
    // Used for both publishing and unpublishing
    private Message mPubMessage;


    public static void CreateInstance(){
        s_Instance = new Nearby();
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                .add(s_Instance, TAG).commit();
        // Init runs right after the transaction is committed, so the client exists before any
        // Start call. Because commit is asynchronous, the fragment itself may attach later.
        s_Instance.Init();
    }


    public void Init() {
        // A second call leaves the existing client and listener in place and only logs.
        if (mGoogleApiClient != null) {
            LogUnity("Init failed");
            return;
        }
        LogUnity("Initializing");

        m_State = eState.Idle;
        mGoogleApiClient = new GoogleApiClient.Builder(UnityPlayer.currentActivity)
                .addApi(com.google.android.gms.nearby.Nearby.MESSAGES_API).
                        addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        /* Create a MessageListener and instantiate its onFound method to let the  NearbyReceiver GameObject know that we have found a new message. */
        mMessageListener = new MessageListener() {
            @Override
            public void onFound(Message message) {
                // The content bytes are decoded with the platform default charset, matching the
                // message.getBytes() call in StartPublishing.
                String messageAsString = new String(message.getContent());
                LogUnity("Found message: " + messageAsString);
                UnityPlayer.UnitySendMessage("NearbyReceiver", "OnMessageFound", messageAsString);
            }

            @Override
            public void onLost(Message message) {
                String messageAsString = new String(message.getContent());
                LogUnity("Lost sight of message: " + messageAsString);
                UnityPlayer.UnitySendMessage("NearbyReceiver", "OnMessageLost", messageAsString);
            }
        };
    }

    public void Stop() {
        LogUnity("Stop");
        // Only an active subscription or publication is undone. In a Pending state nothing has
        // been registered yet, so only the disconnect applies.
        if (m_State == eState.Subscribing) {
            com.google.android.gms.nearby.Nearby.Messages.unsubscribe(mGoogleApiClient, mMessageListener);
        } else if (m_State == eState.Publishing) {
            com.google.android.gms.nearby.Nearby.Messages.unpublish(mGoogleApiClient, mPubMessage);
        }
        mGoogleApiClient.disconnect();
    }


    /* Start publishing a message containing the specified String*/
    public void StartPublishing(String message) {
        LogUnity("Publishing message: " + message);
        // Cached so that onConnected or onActivityResult can call this method again with the same
        // text.
        m_CachedMessageString = message;
        if (!mGoogleApiClient.isConnected())
        {
            // On the first call the client is unconnected, so the state becomes PublishingPending
            // and connect() returns at once. The actual publish happens on the re-entry from
            // onConnected, which takes the else branch.
            m_State = eState.PublishingPending;
            mGoogleApiClient.connect();
        }
        else {
            // An earlier message is unpublished first, so only the newest one is broadcast.
            if (mPubMessage != null) {
                com.google.android.gms.nearby.Nearby.Messages.unpublish(mGoogleApiClient, mPubMessage);
            }
            mPubMessage = new Message(message.getBytes());
            // Creates a PublishOptions with an onExpired callback that handles when we stop publishing.
            PublishOptions options = new PublishOptions.Builder()
                    .setCallback(new PublishCallback() {
                        @Override
                        public void onExpired() {
                            super.onExpired();
                            m_State = eState.Idle;
                            LogUnity("No longer publishing");
                            UnityPlayer.UnitySendMessage("NearbyReceiver", "OnPublicationExpired", "");
                        }
                    }).build();

            // Call to the Google Services Api to let us publish
            PendingResult<Status> publishResult = com.google.android.gms.nearby.Nearby.Messages.publish(mGoogleApiClient, mPubMessage, options);
            // Since the publish function operates asynchronously we specify what it should do when the result comes back
            publishResult.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (status.isSuccess()) {
                        m_State = eState.Publishing;
                        LogUnity("Published successfully.");
                        UnityPlayer.UnitySendMessage("NearbyReceiver", "OnPublicationSuccess", "");
                    } else {
                        m_State = eState.Idle;
                        LogUnity("Could not publish, status = " + status);
                        UnityPlayer.UnitySendMessage("NearbyReceiver", "OnPublicationFail", "");
                    }
                }
            });
        }
    }

    public void StartSubscribing() {
        LogUnity("Subscribing");
        if (!mGoogleApiClient.isConnected())
        {
            // As with publishing, this branch only records the request. The subscription itself is
            // made when onConnected, after the permission check, calls this method again.
            m_State = eState.SubscribingPending;
            mGoogleApiClient.connect();
        }
        else {
            // Creates a SubscribeOptions with an onExpired callback that handles when we stop subscribing.
            SubscribeOptions options = new SubscribeOptions.Builder()
                    .setCallback(new SubscribeCallback() {
                        @Override
                        public void onExpired() {
                            super.onExpired();
                            m_State = eState.Idle;
                            LogUnity("No longer subscribing");
                            UnityPlayer.UnitySendMessage("NearbyReceiver", "OnSubscribingExpired", "");
                        }
                    }).build();

            PendingResult<Status> subscribeResult = com.google.android.gms.nearby.Nearby.Messages.subscribe(mGoogleApiClient, mMessageListener, options);

            subscribeResult.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (status.isSuccess()) {
                        m_State = eState.Subscribing;
                        LogUnity("Subscribed successfully.");
                        UnityPlayer.UnitySendMessage("NearbyReceiver", "OnSubscribingSuccess", "");
                    } else {
                        m_State = eState.Idle;
                        LogUnity("Could not subscribe, status = " + status);
                        UnityPlayer.UnitySendMessage("NearbyReceiver", "OnSubscribingFail", "");
                    }
                }
            });
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LogUnity("GoogleApiClient connected");
        UnityPlayer.UnitySendMessage("NearbyReceiver", "OnConnectSuccess", "");
        // Permission status is checked before any pending request is replayed. On failure,
        // ErrorCheckingCallback may open a resolution dialog instead of running the Runnable.
        PendingResult<Status> permissionResult = com.google.android.gms.nearby.Nearby.Messages.getPermissionStatus(mGoogleApiClient);
        permissionResult.setResultCallback(new ErrorCheckingCallback("getPermissionStatus", new Runnable() {
                            @Override
                            public void run() {
                                if (m_State == eState.SubscribingPending) {
                                    StartSubscribing();
                                }
                                else if (m_State == eState.PublishingPending) {
                                    StartPublishing(m_CachedMessageString);
                                }
                            }}));
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        UnityPlayer.UnitySendMessage("NearbyReceiver", "OnConnectFail", "");
        LogUnity("Exception while connecting to Google Play services: " + result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must equal the request code passed to startIntentSenderForResult in ErrorCheckingCallback.
        if (requestCode == REQUEST_RESOLVE_ERROR) {

            if (resultCode == Activity.RESULT_OK) {
                // If the client is not connected, reconnecting lets onConnected check permission
                // again and replay the request. If it is connected, the pending request is
                // replayed here directly.
                if (!mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
                else {
                    if (m_State == eState.SubscribingPending) {
                        StartSubscribing();
                    }
                    else if (m_State == eState.PublishingPending) {
                        StartPublishing(m_CachedMessageString);
                    }
                }
            }
            else {
                UnityPlayer.UnitySendMessage("NearbyReceiver", "OnPermissionDenied", "");
                LogUnity("GoogleApiClient connection failed. Unable to resolve.");
            }
        }
        else {
            // Other request codes go to the default Fragment handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        UnityPlayer.UnitySendMessage("NearbyReceiver", "OnConnectSuspended", "");
        LogUnity("Connection suspended. Error code: " + cause);
    }

    public void LogUnity(String message) {
        UnityPlayer.UnitySendMessage("NearbyReceiver", "Log", "Java:" + message);
    }

    /**
     * Logs the outcome of a Status result. On success it runs the optional Runnable. On failure it
     * either starts the resolution intent through this Fragment or tells Unity that permission was
     * denied.
     */
    private class ErrorCheckingCallback implements ResultCallback<Status> {
        private final String method;
        private final Runnable runOnSuccess;

        private ErrorCheckingCallback(String method) {
                this(method, null);
        }

        private ErrorCheckingCallback(String method, @Nullable Runnable runOnSuccess) {
                this.method = method;
                this.runOnSuccess = runOnSuccess;
        }

        @Override
        public void onResult(@NonNull Status status) {
            if (status.isSuccess()) {
                    LogUnity(method + " succeeded.");
                    if (runOnSuccess != null) {
                        runOnSuccess.run();
                    }
            } else {
                    // Let the user resolve the error; the outcome arrives in onActivityResult.
                    if (status.hasResolution()) {
                        try {
                            // Started on the Fragment, so the result comes back to this Fragment's
                            // onActivityResult with REQUEST_RESOLVE_ERROR.
                            startIntentSenderForResult(status.getResolution().getIntentSender(), REQUEST_RESOLVE_ERROR, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                             LogUnity(method + " failed with exception: " + e);
                        }
                    } else {
                            LogUnity(method + " failed with : " + status);
                            UnityPlayer.UnitySendMessage("NearbyReceiver", "OnPermissionDenied", "");
                    }
            }
        }
     }
}
