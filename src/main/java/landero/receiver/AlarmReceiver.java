/*
 * Posts the reminder notification when a broadcast with the alarm action arrives; any other action
 * is ignored.
 */
package landero.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import landero.R;
import landero.activity.MainActivity;

/**
 * Shows the reminder that My Work schedules for the day after an unfinished work was seen; a tap
 * opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_ALARM_PUSH = "pixel.draw.coloring.number.unicorn.art.ALARM_PUSH";

    private static final String CHANNEL_ID = "reminder";

    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_ALARM_PUSH.equals(intent.getAction())) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification must name a channel, so the channel is created before
        // posting; creating it again on later alarms keeps the existing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.alarm_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP reuses an
        // open MainActivity and closes the screens above it.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes it each
        // time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id makes a new reminder replace the previous one instead of stacking, and
        // auto-cancel removes it once tapped.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.alarm_title))
                .setContentText(context.getString(R.string.alarm_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
