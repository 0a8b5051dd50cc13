/*
 * Stand-in for the Facebook login/publish library: the configuration and its builder (app id,
 * namespace, permissions); a() ends the building.
 */
package com.a.a.a;

public class i {
	String appId;
	String namespace;
	a_2[] permissions;

	public i a(String appId) {
		this.appId = appId;
		return this;
	}

	public i b(String namespace) {
		this.namespace = namespace;
		return this;
	}

	public i a(a_2[] permissions) {
		this.permissions = permissions;
		return this;
	}

	public i a() {
		return this;
	}
}
