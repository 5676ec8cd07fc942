/*
 * Names the device families a SmartDevice can report; parsing assigns EmberaDevices or
 * LanratroHub.
 */
package galvoRix;

public enum SmartDeviceType {
    SmartTag,
    SmartVision,
	SmartTrack,
    SmartEnergyMeter,
    SmartController,
    SmartHub,
    SmartShelf,
    Eddystone,
    SmartBeacon,
    SecondGenerationSmartTag,
    SecondGenerationSmartVision,
    SecondGenerationSmartBeacon,
    ThirdPartyBeacon,
    SecondGenerationSmartHub,
    EmberaDevices,
    SollatekDevices,
    SollatekDevicesFFA,
    LanratroHub;

    /**
     * Builds a new array on each call, so callers may change it.
     */
    public static String[] getValidDevice() {
        return new String[]{"SBB", "SBC", "MBA", "SHH"};
    }
}
