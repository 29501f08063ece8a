/*
 * Handles each incoming push message by appending its body to a static list and rebuilding one
 * notification under a fixed id. Each new message therefore replaces the shown notification with
 * one that has an inbox line for every body kept so far. The list only shrinks when other code
 * clears it. Tapping the notification opens MainActivity. On Android O and later a channel is
 * created before the builder uses it.
 */
package id.sch.mulia.kymmobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

/**
 * Receives the school's push messages and shows one notification listing every message received
 * since MainActivity last cleared the list.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Public and static so code outside the service can empty it; each message adds one entry.
     */
    public static final ArrayList<String> notifications = new ArrayList<>();
    private static final String CHANNEL_ID = "pengumuman";
    /**
     * Notifying again with the same id replaces the earlier notification instead of adding a
     * second one.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification pesan = remoteMessage.getNotification();
        // Added before the inbox is built, so the newest body is the last line.
        notifications.add(pesan.getBody());

        Notification.InboxStyle inbox = new Notification.InboxStyle();
        for (String isi : notifications) {
            inbox.addLine(isi);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the task and finishes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second channel, so
            // calling this on every message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Pengumuman",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.ic_notif)
                .setContentTitle(pesan.getTitle())
                .setContentText(pesan.getBody())
                .setStyle(inbox)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
