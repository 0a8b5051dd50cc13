/*
 * Round-trips one jg$a through a Parcel: the test writes it, rewinds, rebuilds it with CREATOR and
 * compares the five accessors with the constructor arguments.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
	@Test
	public void recordSurvivesAParcelRoundTripThroughItsCreator() {
		Parcel parcel = Parcel.obtain();
		new jg$a(2, "label", Arrays.asList("x", "y"), 5, "description").writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the data, so the read would find nothing
		// without rewinding to 0.
		parcel.setDataPosition(0);

		jg$a record = jg$a.CREATOR.createFromParcel(parcel);
		assertEquals(2, record.e());
		assertEquals("label", record.a());
		assertEquals(Arrays.asList("x", "y"), record.d());
		assertEquals(5, record.b());
		assertEquals("description", record.c());
	}
}
