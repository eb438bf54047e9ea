// Stand-in for firebase-messaging (its old API is not served here): FirebaseMessagingService. A push
// message arrives as the intent that starts the service; its string extras are the message's data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service
{
    public void onMessageReceived(RemoteMessage message)
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Map<String, String> data = new HashMap<String, String>();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null)
        {
            for (String key : extras.keySet())
            {
                String value = extras.getString(key);
                if (value != null)
                    data.put(key, value);
            }
        }
        onMessageReceived(new RemoteMessage(data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
