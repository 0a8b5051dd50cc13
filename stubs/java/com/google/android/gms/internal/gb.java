/*
 * Stand-in for the parcel support of jg$a: it is jg$a.CREATOR, a(record, parcel) writes the
 * record's fields and createFromParcel reads them back in the same order.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class gb implements Parcelable.Creator<jg$a> {
	static void a(jg$a record, Parcel parcel) {
		parcel.writeInt(record.e());
		parcel.writeString(record.a());
		parcel.writeStringList(record.d());
		parcel.writeInt(record.b());
		parcel.writeString(record.c());
	}

	@Override
	public jg$a createFromParcel(Parcel parcel) {
		int versionCode = parcel.readInt();
		String label = parcel.readString();
		List<String> list = new ArrayList<String>();
		parcel.readStringList(list);
		return new jg$a(versionCode, label, list, parcel.readInt(), parcel.readString());
	}

	@Override
	public jg$a[] newArray(int size) {
		return new jg$a[size];
	}
}
