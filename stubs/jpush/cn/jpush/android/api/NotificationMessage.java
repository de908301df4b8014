// Stand-in for the JPush client's NotificationMessage: the extras of a notification as a JSON string.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
