/*
 * Error type carrying an int code and a text description that can cross processes as a Parcelable.
 * Only the code and description are parcelled, so the cause, the stack trace and any subclass are
 * lost on the way.
 */
package com.ss.android.socialbase.downloader.exception;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadException extends Exception implements Parcelable {
    public static final Parcelable.Creator<DownloadException> CREATOR = new Parcelable.Creator<DownloadException>() {
        @Override
        public DownloadException createFromParcel(Parcel in) {
            // Reads the fields in the order writeToParcel writes them: code first, then
            // description.
            return new DownloadException(in.readInt(), in.readString());
        }

        @Override
        public DownloadException[] newArray(int size) {
            return new DownloadException[size];
        }
    };

    private final int code;
    private String description;

    public DownloadException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public DownloadException(int code, Throwable cause) {
        super(cause);
        this.code = code;
        // A cause whose message is null gives the text "null", not a null description.
        this.description = cause == null ? null : String.valueOf(cause.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Changes only the description; getMessage keeps the text given to the constructor.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(description);
    }
}
