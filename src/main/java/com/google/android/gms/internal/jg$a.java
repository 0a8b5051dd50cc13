/*
 * Holds a version code, a label, a priority, a description and a list of strings, and writes
 * itself to an Android Parcel through the static CREATOR.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class jg$a implements SafeParcelable {
    public static final gb CREATOR;
    private final String label;
    private final int priority;
    private final String description;
    private final int versionCode;
    private final List<String> list;
    
    jg$a(final int versionCode, final String label, final List<String> list, final int priority, final String description) {
        // The caller's list is copied, so later changes to it do not reach this object; a null
        // list makes addAll throw NullPointerException.
        this.list = new ArrayList<String>();
        this.versionCode = versionCode;
        this.label = label;
        this.list.addAll(list);
        this.priority = priority;
        this.description = description;
    }
    
    public final String a() {
        return this.label;
    }
    
    public final int b() {
        return this.priority;
    }
    
    public final String c() {
        return this.description;
    }
    
    public final List<String> d() {
        // Returns a fresh copy each call, so callers cannot alter the stored list.
        return new ArrayList<String>(this.list);
    }
    
    @Override
    public final int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }
    
    public final int e() {
        return this.versionCode;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // Writing goes through gb.a with this object and the parcel; flags are ignored.
        gb.a(this, parcel);
    }
    
    static {
        // Android's Parcelable convention looks up a static CREATOR field by this name.
        CREATOR = new gb();
    }
}
