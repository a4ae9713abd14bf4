/*
 * Platforms a client may run on, each with a fixed integer code from 0 for undefined up to 4.
 */
package com.dalbetro.utils.client.session;

public enum ClientPlatform {

	OOClientPlatform_undefined (0),
	OOClientPlatform_ios (1),
	OOClientPlatform_osx (2),
	OOClientPlatform_android (3),
	OOClientPlatform_web (4);

	private int code;

	ClientPlatform (int code) {

		this.code = code;
	}

	public final int getCode () {

		return this.code;
	}

}
