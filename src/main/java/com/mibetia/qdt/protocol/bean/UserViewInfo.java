/*
 * Parcelable gallery entry for the preview library. It carries an image URL and the thumbnail's
 * on-screen Rect. It writes both to a Parcel in that order and rebuilds them through CREATOR in
 * the same order.
 */
package com.mibetia.qdt.protocol.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One image of the preview gallery: its URL and the on-screen bounds the zoom starts from.
 */
public class UserViewInfo implements IThumbViewInfo {

    private String url;
    /**
     * Null until setBounds is called; writeParcelable and readParcelable carry a null Rect through
     * as null.
     */
    private Rect bounds;

    public UserViewInfo(String url) {
        this.url = url;
    }

    /**
     * Reads in the order writeToParcel writes; changing one order without the other would put each
     * value into the wrong field.
     */
    protected UserViewInfo(Parcel in) {
        url = in.readString();
        // Rect's class loader is passed so the Parcel can rebuild the Rect.
        bounds = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    /**
     * Images only, so there is no video.
     */
    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(bounds, flags);
    }

    /**
     * Android looks up the factory through this public static field named CREATOR, so the name
     * must stay.
     */
    public static final Creator<UserViewInfo> CREATOR = new Creator<UserViewInfo>() {
        @Override
        public UserViewInfo createFromParcel(Parcel source) {
            return new UserViewInfo(source);
        }

        @Override
        public UserViewInfo[] newArray(int size) {
            return new UserViewInfo[size];
        }
    };
}
