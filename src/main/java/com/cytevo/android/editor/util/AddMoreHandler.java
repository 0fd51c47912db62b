/*
 * An immutable Parcelable holding a label, an icon resource id and an Intent, so it can travel in
 * a Bundle or an Intent extra. writeToParcel and the Parcel constructor must handle the three
 * fields in the same order: string, then int, then Parcelable. CREATOR rebuilds instances through
 * that constructor.
 */
package com.cytevo.android.editor.util;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One "add more" entry of the editor: a label, an icon and the intent it starts.
 */
public class AddMoreHandler implements Parcelable {
    private final String label;
    private final int iconRes;
    private final Intent intent;

    public AddMoreHandler(String label, int iconRes, Intent intent) {
        this.label = label;
        this.iconRes = iconRes;
        this.intent = intent;
    }

    protected AddMoreHandler(Parcel in) {
        label = in.readString();
        iconRes = in.readInt();
        // The Intent's class loader is passed so the nested Intent can be recreated. A null
        // written by writeParcelable reads back as null.
        intent = in.readParcelable(Intent.class.getClassLoader());
    }

    public String getLabel() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(iconRes);
        dest.writeParcelable(intent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this static field by this name. The platform uses it to
     * rebuild instances.
     */
    public static final Creator<AddMoreHandler> CREATOR = new Creator<AddMoreHandler>() {
        @Override
        public AddMoreHandler createFromParcel(Parcel in) {
            return new AddMoreHandler(in);
        }

        @Override
        public AddMoreHandler[] newArray(int size) {
            return new AddMoreHandler[size];
        }
    };
}
