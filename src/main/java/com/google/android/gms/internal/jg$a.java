package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class jg$a implements SafeParcelable {
    public static final gb CREATOR;
    private final String b;
    private final int d;
    private final String e;
    private final int a;
    private final List<String> c;
    
    jg$a(final int versionCode, final String label, final List<String> list, final int priority, final String description) {
        this.c = new ArrayList<String>();
        this.a = versionCode;
        this.b = label;
        // Copies the caller's list, so later changes to it do not reach this object; a null list
        // throws NullPointerException.
        this.c.addAll(list);
        this.d = priority;
        this.e = description;
    }
    
    public final String a() {
        return this.b;
    }
    
    public final int b() {
        return this.d;
    }
    
    public final String c() {
        return this.e;
    }
    
    public final List<String> d() {
        // Returns a fresh copy on every call, so callers cannot modify the stored list.
        return new ArrayList<String>(this.c);
    }
    
    @Override
    public final int describeContents() {
        return 0;
    }
    
    public final int e() {
        return this.a;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        // Parcel writing is handed to gb, the same class used as CREATOR.
        gb.a(this, parcel);
    }
    
    static {
        CREATOR = new gb();
    }
}
