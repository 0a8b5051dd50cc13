/*
 * Stand-in for the Facebook login/publish library: the permissions asked for.
 */
package com.a.a.a;

public enum a_2 {
	USER_PHOTOS,
	EMAIL,
	PUBLISH_ACTION,
}
