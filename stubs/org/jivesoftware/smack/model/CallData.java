// Stand-in for the app's renamed Smack fork (not served): one piece of call signalling (its kind,
// such as "sdp", "set-sdp", "candidate" or "remove-candidate", and its JSON).
package org.jivesoftware.smack.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CallData implements Parcelable {
    private final String type;
    private final String data;

    public CallData(String type, String data) {
        this.type = type;
        this.data = data;
    }

    /** The JSON text. */
    public String a() {
        return data;
    }

    /** The kind. */
    public String q() {
        return type;
    }

    /** True for an ICE candidate. */
    public boolean r() {
        return "candidate".equalsIgnoreCase(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeString(data);
    }

    public static final Creator<CallData> CREATOR = new Creator<CallData>() {
        @Override
        public CallData createFromParcel(Parcel in) {
            return new CallData(in.readString(), in.readString());
        }

        @Override
        public CallData[] newArray(int size) {
            return new CallData[size];
        }
    };
}
