/*
 * Posts an alert naming a category. Its text joins category_notify_text with the category name,
 * and tapping it opens MainActivity with the login saved in "mysettings".
 */
package renvanex.com.yourfinancepro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

class MyNotification {

    private Context context;
    /**
     * Every call posts under this same id, so a new notification replaces the one already shown
     * rather than adding another.
     */
    private static final int NOTIFY_ID = 101; // id уведомления

    public MyNotification(Context context) {
        this.context = context;
    }

    public void sendNotification(String category){
        // текст уведомления
        Resources res = context.getResources();
        String notifyDetails = res.getString(R.string.category_notify_text) + " " + category;

        // ссылка на вызываемую активити
        Intent notifyIntent = new Intent(context, MainActivity.class);
        // Falls back to an empty login when none is saved.
        notifyIntent.putExtra("login", context.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString("login", ""));

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0, so the tap
        // always carries the login read on this call.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // создаем объект уведомления
        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.notify_one)
                .setTicker(res.getString(R.string.warning))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(res.getString(R.string.notify))
                .setContentText(res.getString(R.string.category_notify_text) + " " + category);

        // BigTextStyle shows the full text when the notification is expanded, and the defaults add
        // the system sound and vibration.
        Notification notification = new Notification.BigTextStyle(builder).bigText(notifyDetails).build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // отправим уведомление
        notificationManager.notify(NOTIFY_ID, notification);
    }
}
