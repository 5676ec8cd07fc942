/*
 * Byte codes that label request kinds. The values are sparse rather than consecutive, so a code
 * cannot be derived from a position or a count and must be matched exactly.
 */
package com.zendeto.androidlelibrary;

public class HarborRequestTypes
{
    public static final byte Data = 1;
    public static final byte Image = 2;
    public static final byte CommandResponse = 3;
    public static final byte WhitelistDevices = 4;
    public static final byte DeviceAssetData = 7;
    public static final byte ListRemoteCommands = 11;
    public static final byte HubInfo = 12;
    public static final byte UserGpsLocation = 17;
    public static final byte GetAndroidVersion = 18;
    public static final byte GetLanratroHubRequest = 20;
    public static final byte SmartDevicePing = 23;
}
