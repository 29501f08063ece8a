/*
 * Sends two messages to the service and checks that one notification results. It must take the
 * latest title, list both bodies in order and open MainActivity. Starting MainActivity must then
 * empty the service's static list.
 */
package id.sch.mulia.kymmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFirebaseMessagingServiceTest extends AppTestCase {

    @Test
    public void messagesShowAsOneNotificationThatOpensTheAppWhichClearsThem() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("Pengumuman", "Tes masuk 15 Januari"));
        service.onMessageReceived(new RemoteMessage("Pembayaran", "Biaya formulir diterima"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one entry despite two messages, because both notify calls use the same id.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pembayaran", notification.extras.getString(Notification.EXTRA_TITLE));
        // Lines come out in arrival order, because each message rebuilds the inbox from the whole
        // list.
        assertArrayEquals(new CharSequence[] {"Tes masuk 15 Januari", "Biaya formulir diterima"},
                notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The service never clears its list itself; launching MainActivity is what empties it.
        mainOnTab(0);
        assertTrue(MyFirebaseMessagingService.notifications.isEmpty());
    }
}
