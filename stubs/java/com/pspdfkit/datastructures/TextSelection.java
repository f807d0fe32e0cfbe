// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.datastructures;

import android.os.Parcel;
import android.os.Parcelable;

/** Selected text on one page. */
public class TextSelection implements Parcelable {
    public final int pageIndex;
    public final String text;

    public TextSelection(int pageIndex, String text) {
        this.pageIndex = pageIndex;
        this.text = text;
    }

    protected TextSelection(Parcel in) {
        pageIndex = in.readInt();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageIndex);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextSelection> CREATOR = new Creator<TextSelection>() {
        @Override
        public TextSelection createFromParcel(Parcel in) {
            return new TextSelection(in);
        }

        @Override
        public TextSelection[] newArray(int size) {
            return new TextSelection[size];
        }
    };
}
