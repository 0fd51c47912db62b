/*
 * A Parcelable shot that adds nothing to BaseShot. Writing defers to the base class, and CREATOR
 * rebuilds instances from a Parcel through the private constructor.
 */
package com.cytevo.android.sauce.campaign.shots.curated;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytevo.android.sauce.campaign.shots.BaseShot;

public class CuratedShot extends BaseShot implements Parcelable {
	private CuratedShot(Parcel source) {
		super(source);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel readers find this field by name, so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<CuratedShot> CREATOR = new Parcelable.Creator<CuratedShot>() {
		@Override
		public CuratedShot createFromParcel(Parcel source) {
			return new CuratedShot(source);
		}

		@Override
		public CuratedShot[] newArray(int size) {
			return new CuratedShot[size];
		}
	};

}
