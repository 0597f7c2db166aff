/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging,
 * not served by the registries this build reaches). Google's push server is not rebuilt: a test or the
 * start hands a RemoteMessage to the service's onMessageReceived as its delivery would, and a new
 * registration token to onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    // Called with a new registration token of this device
    public void onNewToken(String token) {
    }

    // Called with each message delivered to this device
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
