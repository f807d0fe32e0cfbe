// Stand-in for the PDF SDK's SavedPresenterState (not served): called members only.
// The note editor's state kept across stop/start and recreation: whether the editor was editing.

package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedPresenterState implements NoteEditorContract.BackPressHandler, Parcelable {

    public static final Creator<SavedPresenterState> CREATOR = new Creator<SavedPresenterState>() {
        @Override
        public SavedPresenterState createFromParcel(Parcel in) {
            return new SavedPresenterState(in.readInt() != 0);
        }

        @Override
        public SavedPresenterState[] newArray(int size) {
            return new SavedPresenterState[size];
        }
    };

    private final boolean editing;

    public SavedPresenterState(boolean editing) {
        this.editing = editing;
    }

    /** A saved state handles no back press. */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(editing ? 1 : 0);
    }
}
