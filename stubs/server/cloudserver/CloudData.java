/*
 * Stand-in for the app's cloud server: the small data it holds (users, smart devices, device types
 * and their firmware, the stores the devices stand in) and what logins and uploads change in it.
 */
package cloudserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CloudData {

    /** The servers the info server offers; server n (n > 1) is this one under the path "/n/". */
    static final String[] SERVERS = {"Local cloud", "Local cloud 2"};
    /** Unassigned devices per page of unassignedDevice2. */
    static final int PAGE_SIZE = 2;
    static final List<Object> DEVICE_COLUMNS = Arrays.asList("SmartDeviceId", "SmartDeviceTypeId", "SerialNumber",
            "MacAddress", "IBeaconUuid", "IBeaconMajor", "IBeaconMinor", "EddystoneUid", "EddystoneNameSpace",
            "EddystoneURL", "PrimarySASToken", "SecondarySASToken", "DefaultPassword", "PasswordGroup1",
            "PasswordGroup2", "PasswordGroup3", "PasswordGroup4", "PasswordGroup5");

    static class User {
        final int id, clientId;
        final String name, password, client;
        final boolean clientRole, limitLocation, configurationModule;

        User(int id, String name, String password, int clientId, String client, boolean clientRole,
             boolean limitLocation, boolean configurationModule) {
            this.id = id; this.name = name; this.password = password; this.clientId = clientId; this.client = client;
            this.clientRole = clientRole; this.limitLocation = limitLocation; this.configurationModule = configurationModule;
        }
    }

    static class DeviceType {
        final int id, hwMajor, hwMinor;
        final String name, manufacturer, reference, prefix, fileName, stmFileName, macFrom, macTo;
        final double latestFirmware, latestStmFirmware;
        final boolean cabinetHealth, powerSensor, gps, vision;
        final String createdOn = "2026-01-05T09:00:00", modifiedOn;

        DeviceType(int id, String name, String manufacturer, String reference, String prefix, int hwMajor, int hwMinor,
                   double latestFirmware, double latestStmFirmware, boolean powerSensor, boolean gps, boolean vision,
                   String macFrom, String macTo, String modifiedOn) {
            this.id = id; this.name = name; this.manufacturer = manufacturer; this.reference = reference;
            this.prefix = prefix; this.hwMajor = hwMajor; this.hwMinor = hwMinor; this.latestFirmware = latestFirmware;
            this.latestStmFirmware = latestStmFirmware; this.cabinetHealth = true; this.powerSensor = powerSensor;
            this.gps = gps; this.vision = vision; this.macFrom = macFrom; this.macTo = macTo; this.modifiedOn = modifiedOn;
            this.fileName = String.format(Locale.ROOT, "%s.%.2f.hex", prefix, latestFirmware);
            this.stmFileName = vision ? String.format(Locale.ROOT, "%s-STM.%.2f.bin", prefix, latestStmFirmware) : "";
        }
    }

    static class Device {
        final int id, typeId;
        final String serial, mac, defaultPassword, coolerType, storeName, address;
        final double latitude, longitude;
        Integer ownerId;
        String coolerId;
        long changedOn;

        Device(int id, int typeId, String serial, String mac, String defaultPassword, Integer ownerId, String coolerId,
               String coolerType, String storeName, String address, double latitude, double longitude, long changedOn) {
            this.id = id; this.typeId = typeId; this.serial = serial; this.mac = mac; this.defaultPassword = defaultPassword;
            this.ownerId = ownerId; this.coolerId = coolerId; this.coolerType = coolerType; this.storeName = storeName;
            this.address = address; this.latitude = latitude; this.longitude = longitude; this.changedOn = changedOn;
        }

        /** The row layout of the whitelist and unassignedDevice2 (DEVICE_COLUMNS). */
        List<Object> row() {
            String hex = mac.replace(":", "");
            return Arrays.asList(id, typeId, serial, mac, "4C414E52-0000-4000-8000-" + hex, typeId, id,
                    hex, "4C414E5241544F000000", "https://device.example/" + serial, "sas-primary-" + serial,
                    "sas-secondary-" + serial, defaultPassword, "abc@1234", "bcd@2345", "cde@3456", "def@4567", "efg@5678");
        }
    }

    final List<User> users = new ArrayList<>();
    final List<DeviceType> types = new ArrayList<>();
    final List<Device> devices = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();

    CloudData() {
        long now = System.currentTimeMillis();
        users.add(new User(7, "demo@lanratro.test", "Demo#2024", 3, "Demo Client", false, false, true));
        users.add(new User(8, "field@lanratro.test", "Field#2024", 4, "Field Client", true, true, false));
        types.add(new DeviceType(1, "Smart Cooler Controller", "Lanratro", "CD", "EMD-CD0111", 1, 1, 1.2, 0,
                false, false, false, "C0:01:00:00:00:00", "C0:01:00:00:FF:FF", "2026-03-02T10:15:00"));
        types.add(new DeviceType(2, "EMD Controller", "Sollatek", "EMD", "EMD-CD0211", 2, 1, 2.05, 0,
                false, false, false, "C0:02:00:00:00:00", "C0:02:00:00:FF:FF", "2026-02-11T08:30:00"));
        types.add(new DeviceType(4, "Smart Hub", "Lanratro", "SH", "IMB-SH0111", 1, 1, 1.7, 1.05,
                true, true, true, "C0:04:00:00:00:00", "C0:04:00:00:FF:FF", "2026-04-20T14:00:00"));
        types.add(new DeviceType(5, "FFA Controller", "Sollatek", "FFA", "FFA-CD0211", 2, 1, 3.1, 0,
                true, false, false, "C0:05:00:00:00:00", "C0:05:00:00:FF:FF", "2026-01-28T16:45:00"));
        devices.add(new Device(101, 1, "1000101", "1C:CA:E3:20:00:11", "ins!gm@?", 7, "CL-1001", "Upright cooler 400L",
                "Corner Shop 12", "12 Main Street, Springfield", 52.3702, 4.8952, now));
        devices.add(new Device(102, 4, "4000102", "1C:CA:E3:20:00:12", "ins!gm@?", 7, "", "",
                "Corner Shop 12", "12 Main Street, Springfield", 52.3702, 4.8952, now));
        devices.add(new Device(103, 2, "2000103", "1C:CA:E3:20:00:13", "Sol@0103", 8, "CL-1003", "Chest freezer 300L",
                "Market Hall 3", "3 Market Square, Riverton", 51.9244, 4.4777, now));
        devices.add(new Device(201, 1, "1000201", "1C:CA:E3:20:00:21", "ins!gm@?", null, "", "", "", "", 0, 0, now));
        devices.add(new Device(202, 4, "4000202", "1C:CA:E3:20:00:22", "ins!gm@?", null, "", "", "", "", 0, 0, now));
        devices.add(new Device(203, 5, "5000203", "1C:CA:E3:20:00:23", "ins!gm@?", null, "", "", "", "", 0, 0, now));
    }

    /** The user with that name (case aside) and password, or null. */
    synchronized User login(String name, String password) {
        for (User user : users) {
            if (user.name.equalsIgnoreCase(name.trim()) && user.password.equals(password)) return user;
        }
        return null;
    }

    synchronized String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    synchronized User userOfToken(String token) {
        return token == null ? null : tokens.get(token.trim());
    }

    synchronized List<Device> devices(Integer ownerId, long changedSince) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices) {
            boolean owned = ownerId == null ? device.ownerId == null : ownerId.equals(device.ownerId);
            if (owned && device.changedOn >= changedSince) list.add(device);
        }
        return list;
    }

    /** Assigned devices changed since then: unassignedDevice2 reports them as linked. */
    synchronized List<Object> linkedIds(long changedSince) {
        List<Object> ids = new ArrayList<>();
        for (Device device : devices) {
            if (device.ownerId != null && device.changedOn >= changedSince) ids.add(device.id);
        }
        return ids;
    }

    synchronized Device device(String mac) {
        for (Device device : devices) {
            if (device.mac.replace(":", "").equalsIgnoreCase(mac.replace(":", "").trim())) return device;
        }
        return null;
    }

    synchronized DeviceType type(int id) {
        for (DeviceType type : types) {
            if (type.id == id) return type;
        }
        return null;
    }

    /** An uploaded asset link puts the device with that serial on the asset, for the uploading user. */
    synchronized void link(String assetSerialNo, long smartDeviceSerialNo, User user) {
        for (Device device : devices) {
            if (device.serial.equals(Long.toString(smartDeviceSerialNo))) {
                device.ownerId = user.id;
                device.coolerId = assetSerialNo;
                device.changedOn = System.currentTimeMillis();
            }
        }
    }
}
