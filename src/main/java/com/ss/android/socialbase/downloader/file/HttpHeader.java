/*
 * Immutable name/value pair for one request header, able to cross processes as a Parcelable.
 */
package com.ss.android.socialbase.downloader.file;

import android.os.Parcel;
import android.os.Parcelable;

// One request header (name, value).
public class HttpHeader implements Parcelable {
    public static final Parcelable.Creator<HttpHeader> CREATOR = new Parcelable.Creator<HttpHeader>() {
        @Override
        public HttpHeader createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString gives the name and
            // the second gives the value, matching writeToParcel.
            return new HttpHeader(in.readString(), in.readString());
        }

        @Override
        public HttpHeader[] newArray(int size) {
            return new HttpHeader[size];
        }
    };

    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls survive the round trip, because writeString records a null and readString returns
        // it.
        dest.writeString(name);
        dest.writeString(value);
    }
}
