// Stand-in for JPush's BasicPushNotificationBuilder (cn.jpush.android.api): the look of push
// notifications (Notification.DEFAULT_* flags in notificationDefaults).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
