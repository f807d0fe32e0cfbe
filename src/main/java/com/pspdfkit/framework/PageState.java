/*
 * Holds a page's index, scroll offset, fit-to-screen flag and rotation, and writes them to and
 * reads them from a Parcel so the state can be saved and restored. writeToParcel and the Parcel
 * constructor must keep the same field order: int, int, the flag as a byte, int.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

public final class PageState implements Parcelable {
    public int pageIndex;
    public int scrollOffset;
    public boolean fitToScreen = true;
    public int rotation = 0;

    public PageState(final int pageIndex, final int scrollOffset, final boolean fitToScreen, final int rotation) {
        this.pageIndex = pageIndex;
        this.scrollOffset = scrollOffset;
        this.fitToScreen = fitToScreen;
        this.rotation = rotation;
    }

    protected PageState(Parcel in) {
        this.pageIndex = in.readInt();
        this.scrollOffset = in.readInt();
        // The flag is stored as byte 1 or 0; any nonzero byte reads back as true.
        this.fitToScreen = (in.readByte() != 0);
        this.rotation = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageIndex);
        dest.writeInt(this.scrollOffset);
        dest.writeByte((byte) (this.fitToScreen ? 1 : 0));
        dest.writeInt(this.rotation);
    }

    public static final Parcelable.Creator<PageState> CREATOR = new Parcelable.Creator<PageState>() {
        public PageState createFromParcel(Parcel in) {
            return new PageState(in);
        }

        public PageState[] newArray(int size) {
            return new PageState[size];
        }
    };
}
