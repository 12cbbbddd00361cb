/*
 * Turns Firebase Cloud Messaging data messages into a local notification that opens CameraActivity
 * when tapped. It reads the title, message, action and eight optional emoji fields from the
 * payload. The message is dropped according to the user's stored notification level; otherwise hex
 * emoji codes are converted to text and the channel, notification and tap intent are built. A
 * posted notification is reported through App.logEvent, and any exception discards the message
 * silently.
 */
package com.tallavia.LinkCamera;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CustomFirebaseMessagingService extends FirebaseMessagingService{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        try{
            String title = remoteMessage.getData().get("title");
            String content = remoteMessage.getData().get("message");
            String action=remoteMessage.getData().get("action");
            // Slots are joined in a fixed order below: 3, 4 and 5 go before the title, 0, 1 and 2
            // after it, and 6 and 7 go before the message text.
            String[] emojiArray = new String[8];
            emojiArray[0] = remoteMessage.getData().get("emoji");
            emojiArray[1] =  remoteMessage.getData().get("emoji_title_last_1");
            emojiArray[2] = remoteMessage.getData().get("emoji_title_last_2");
            emojiArray[3] = remoteMessage.getData().get("emoji_title_first_0");
            emojiArray[4] = remoteMessage.getData().get("emoji_title_first_1");
            emojiArray[5] = remoteMessage.getData().get("emoji_title_first_2");
            emojiArray[6] = remoteMessage.getData().get("emoji_message_first_0");
            emojiArray[7] = remoteMessage.getData().get("emoji_message_first_1");

            // Level 0 hides everything, and level 2 lets through only messages whose action is
            // null or "update"; any other value, including the default 1, shows all. For example,
            // level 2 with action "promo" returns here, while action "update" is shown.
            int notificationLevel= getSharedPreferences("info", MODE_PRIVATE).getInt("notification",1);
            if(notificationLevel==0)return;
            if(notificationLevel==2&&action!=null&&!action.equals("update"))return;
            //将数字的unicode编码表示成emoji
            for(int i=0;i<emojiArray.length;i++)
                if(emojiArray[i]!=null&&emojiArray[i].matches("0x.*"))
                    emojiArray[i]=new String(Character.toChars(Integer.decode(emojiArray[i])));
                else
                    emojiArray[i]="";

            //准备图标
            int iconId;
            // Before Lollipop the colour launcher icon is used; later versions get a white icon,
            // since small status-bar icons there are drawn as a silhouette.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
                iconId=R.mipmap.ic_link_camera;
            else
                iconId=R.drawable.ic_system_update_white_24dp;

            //准备点击后打开应用的intent
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("action",action);
            intent.putExtra("from","notification");
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a
            // tap carries the action of the newest message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Set up notification content.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"channel_notification");
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[]{0,200,100,200})
                    .setAutoCancel(true)
                    .setColor(Color.RED)
                    .setSmallIcon(iconId)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_link_camera))
                    .setContentTitle(emojiArray[3]+emojiArray[4]+emojiArray[5]+title+emojiArray[0]+emojiArray[1]+emojiArray[2])
                    .setContentText(emojiArray[6]+emojiArray[7]+content)
                    .setContentIntent(pendingIntent);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channels exist only from Android O, and this id must match the one given to the
            // builder. Creating an existing channel again on each message is allowed and does not
            // reset settings the user changed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                CharSequence name =  getString(R.string.notification);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("channel_notification", name, importance);
                mChannel.setShowBadge(true);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                mChannel.enableVibration(true);
                manager.createNotificationChannel(mChannel);
            }
            // The fixed id 0 means each new message replaces the previous notification rather than
            // stacking.
            manager.notify(0, builder.build());
            ((App)getApplication()).logEvent("notification","action","receive");
        }catch(Throwable t){
        }
    }
}
