/*
 * Holds the DeviceInfo singleton, built when this class is first initialized.
 */
package com.dalbetro.utils.core;

final class DeviceInfoHolder {
	public static DeviceInfo instance = new DeviceInfo();

	private DeviceInfoHolder() {}
}
