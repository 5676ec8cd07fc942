/*
 * A mutable holder for one device as the hub shows it: address, name, signal strength, tags, data,
 * image and status strings, a colour and an updating flag. Values are stored as given, with two
 * exceptions: getMacAddress strips colons and outer whitespace, and setDeviceName fills in a null
 * name from the MAC address.
 */
package com.lanratro.virtualhub;

import com.zendeto.androidlelibrary.Utils;

public class VirtualHubMessage {

	private String macAddress;
	private String deviceName;
	private String rssi;
	private String tags;
	private String deviceData;
	private String deviceDataStatus;
	private String deviceStatus;
	private String deviceImage;
	private String deviceImageStatus;
	private String color;
	private boolean isUpdating;

	public boolean isUpdating() {
		return isUpdating;
	}

	public void setUpdating(boolean updating) {
		this.isUpdating = updating;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		// Throws NullPointerException if no MAC address has been set. For example,
		// "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		return macAddress.replace(":", "").trim();
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {

		// A null name is derived from the colon-stripped MAC through Utils.getDeviceSerialFromMac,
		// so setMacAddress must be called before passing null here.
		if (deviceName == null)
			deviceName = Utils.getDeviceSerialFromMac(this.getMacAddress(), 1,
					false);
		this.deviceName = deviceName;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getRssi() {
		return rssi;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	public String getDeviceData() {
		return deviceData;
	}

	public void setDeviceData(String deviceData) {
		this.deviceData = deviceData;
	}

	public String getDeviceDataStatus() {
		return deviceDataStatus;
	}

	public void setDeviceDataStatus(String deviceDataStatus) {
		this.deviceDataStatus = deviceDataStatus;
	}

	public String getDeviceImage() {
		return deviceImage;
	}

	public void setDeviceImage(String deviceImage) {
		this.deviceImage = deviceImage;
	}

	public String getDeviceImageStatus() {
		return deviceImageStatus;
	}

	public void setDeviceImageStatus(String deviceImageStatus) {
		this.deviceImageStatus = deviceImageStatus;
	}

	public String getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

}
