// Stand-in for the JPush client's NotificationMessage: what a notification carries, its title, its content
// and its extras as a JSON string.
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
