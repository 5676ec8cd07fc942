package galvoRix;

/**
 * Which devices a BluetoothLeScanner run reports; LeScanParser decides validity by it.
 */
public enum ScanType {
    All,
    DfuDevices,
    SmartDevices,
    WhitelistDevices,
    NewDevices,
    SmartHubInstallation,
    SmartTagInstallation,
    SmartBeaconInstallation,
    SmartVisionInstallation
}
