/*
 * Feeds messaging events straight to CustomFirebaseMessagingService as intents and collects the
 * notifications it posts. push turns alternating key and value arguments into extras and starts
 * the service once. It then cancels everything, so each call returns only its own notifications.
 * level writes the stored notification level, which the tests expect the service to apply.
 */
package com.tallavia.LinkCamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Context app = RuntimeEnvironment.getApplication();
    final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    List<Notification> push(String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments go in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(CustomFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        manager.cancelAll();
        return all;
    }

    void level(int level) {
        app.getSharedPreferences("info", 0).edit().putInt("notification", level).commit();
    }

    @Test
    public void messagePostsOneNotificationWithEmojiTitleAndText() {
        // Per the expected strings, the hex code points in emoji_title_first_0 and
        // emoji_message_first_0 go before the title and message. The one under emoji goes after
        // the title. emoji_title_last_1, whose value is not hex, leaves no trace.
        List<Notification> all = push("title", "Hello", "message", "World", "action", "update",
                "emoji_title_first_0", "0x1F600", "emoji", "0x2764", "emoji_message_first_0", "0x1F44D", "emoji_title_last_1", "smile");
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("\uD83D\uDE00Hello\u2764", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("\uD83D\uDC4DWorld", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel_notification", n.getChannelId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        // Tapping the notification opens CameraActivity, carrying the push's action and
        // from=notification.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("update", open.getStringExtra("action"));
        assertEquals("notification", open.getStringExtra("from"));
    }

    @Test
    public void notificationLevelFiltersMessages() {
        // As traced here, level 0 blocks every message. Level 2 passes only action update or no
        // action at all. Level 1 also passes other actions.
        level(0);
        assertEquals(0, push("title", "t", "message", "m", "action", "update").size());
        level(2);
        assertEquals(0, push("title", "t", "message", "m", "action", "other").size());
        assertEquals(1, push("title", "t", "message", "m", "action", "update").size());
        assertEquals(1, push("title", "t", "message", "m").size());
        level(1);
        assertEquals(1, push("title", "t", "message", "m", "action", "other").size());
    }
}
