/*
 * Stand-in for the Facebook login/publish library: the type of a permission not accepted.
 */
package com.a.a.a;

public enum b_2 {
	READ,
	PUBLISH,
}
