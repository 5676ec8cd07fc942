/*
 * A public-field record holding a colour, device and image statuses, and a data index and count.
 */
package com.lanratro.virtualhub;

public class VirtualHubUpdateData {
	public String Color;
	public String DeviceStatus;
	public String ImageStatus;
	public int DataIndex;
	public int DataCount;
}
