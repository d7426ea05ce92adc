/*
 * Carries one action button of a local notification through a Parcel so that it can ride in an
 * intent's extras. writeToParcel writes the six fields in declaration order, with foreground as an
 * int. CREATOR reads them back in the same order and passes them straight to the constructor. The
 * getters give the receiving side the identifier, title, icon, foreground flag and Unity target of
 * the button. Because the Parcel format is purely positional, the write order and the read order
 * must stay identical.
 */
package com.prilefen.notificationandroidhandler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One action button of a local notification, created by the engine. Parcelable because it travels
 * in the alarm intent's bundle; pressing it sends the identifier to gameObject.handlerMethod.
 */
public class NotificationAction implements Parcelable {
    private final String identifier;
    private final String title;
    private final String icon;
    private final boolean foreground;
    private final String gameObject;
    private final String handlerMethod;

    public NotificationAction(String identifier, String title, String icon, boolean foreground, String gameObject, String handlerMethod) {
        this.identifier = identifier;
        this.title = title;
        this.icon = icon;
        this.foreground = foreground;
        this.gameObject = gameObject;
        this.handlerMethod = handlerMethod;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isForeground() {
        return foreground;
    }

    public String getGameObject() {
        return gameObject;
    }

    public String getHandlerMethod() {
        return handlerMethod;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(title);
        dest.writeString(icon);
        // The boolean goes out as 1 or 0, and createFromParcel treats only 1 as true.
        dest.writeInt(foreground ? 1 : 0);
        dest.writeString(gameObject);
        dest.writeString(handlerMethod);
    }

    public static final Creator<NotificationAction> CREATOR = new Creator<NotificationAction>() {
        @Override
        public NotificationAction createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the six reads run in the order
            // writeToParcel wrote them. Adding or moving a field on only one side would shift
            // every later value.
            return new NotificationAction(in.readString(), in.readString(), in.readString(), in.readInt() == 1, in.readString(), in.readString());
        }

        @Override
        public NotificationAction[] newArray(int size) {
            return new NotificationAction[size];
        }
    };
}
