/*
 * Stand-in for the offer and reward ad service: one of the listener types that the connecting
 * activity implements.
 */
package jp.noahapps.sdk;

public interface t {
	void on15minutes();
}
