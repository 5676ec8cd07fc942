/*
 * Stand-in for the app's cloud server, for runs and tests on this machine (loopback only). It
 * answers the calls the app makes: the info server's server list, login2, unassignedDevice2,
 * SmartDeviceType.ashx, Firmware/<file>, the tag information, DataUploader.ashx and
 * DeviceRawData.ashx, from the small data in CloudData, and keeps what arrived for a run to see.
 *
 * Start: java -cp target/test-classes cloudserver.CloudServer 8080
 * and point the app at it with -Dlanratro.infoServerUrl=http://127.0.0.1:8080/controllers/mobileV2/info/server
 */
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

public class CloudServer {

    public static final String INFO_SERVER_PATH = "/controllers/mobileV2/info/server";
    /** The tag-information path, R.string.tagurl in the app. */
    public static final String TAG_INFO_PATH = "Controllers/mobilev2/info/tagInfo";

    private final CloudData data = new CloudData();
    private final PrivateKey key;
    private final HttpServer http;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> factorySetups = Collections.synchronizedList(new ArrayList<>());
    private volatile Object[] appVersion = {1, false, ""};

    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Cloud server stand-in: -Dlanratro.infoServerUrl=" + server.infoServerUrl());
    }

    /** Starts on 127.0.0.1 at that port (0: any free one), with the key in stubs/server. */
    public CloudServer(int port) throws IOException, GeneralSecurityException {
        String pem = new String(Files.readAllBytes(Paths.get("stubs/server/private_key.pem")), StandardCharsets.US_ASCII);
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getDecoder().decode(pem.replaceAll("-----[A-Z ]+-----|\\s", ""))));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String infoServerUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + INFO_SERVER_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** The app version that logins announce, whether older apps must update first, and where from. */
    public void publishAppVersion(int versionCode, boolean mustUpdate, String updateLink) {
        appVersion = new Object[]{versionCode, mustUpdate, updateLink};
    }

    /** "METHOD path" of every request, in order. */
    public List<String> calls() {
        return new ArrayList<>(calls);
    }

    public List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The fields of each DeviceRawData.ashx factory-setup upload. */
    public List<Map<String, String>> factorySetups() {
        return new ArrayList<>(factorySetups);
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status; this.type = type; this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            reply = route(exchange);
        } catch (RuntimeException | GeneralSecurityException e) {
            reply = fail(400, "Bad request: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange) throws IOException, GeneralSecurityException {
        String path = exchange.getRequestURI().getPath();
        int server = 1;
        String[] parts = path.split("/", 3);
        if (parts.length == 3 && parts[1].matches("\\d+")
                && Integer.parseInt(parts[1]) > 1 && Integer.parseInt(parts[1]) <= CloudData.SERVERS.length) {
            server = Integer.parseInt(parts[1]);
            path = "/" + parts[2];
        }
        byte[] body = readAll(exchange);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        path = path.toLowerCase(Locale.ROOT);
        if (path.equals("/controllers/datauploader.ashx")) {
            return upload(server, params, exchange.getRequestHeaders().getFirst("bdToken"), body);
        }
        parseForm(new String(body, StandardCharsets.UTF_8), params);
        if (path.equals(INFO_SERVER_PATH.toLowerCase(Locale.ROOT))) return serverList(exchange.getRequestHeaders().getFirst("Host"));
        if (path.equals("/controllers/mobilev2/bd/login2")) return login(params);
        if (path.equals("/controllers/mobilev2/info/unassigneddevice2")) return unassignedDevices(params);
        if (path.equals("/controllers/smartdevicetype.ashx")) return deviceTypes(params);
        if (path.equals("/" + TAG_INFO_PATH.toLowerCase(Locale.ROOT))) return tagInfo(params);
        if (path.equals("/controllers/devicerawdata.ashx")) return factorySetup(params);
        if (path.startsWith("/firmware/")) return firmware(path.substring("/firmware/".length()));
        return fail(404, "No such path: " + path);
    }

    private Reply serverList(String host) {
        List<Object> servers = new ArrayList<>();
        for (int i = 0; i < CloudData.SERVERS.length; i++) {
            String url = "http://" + host + "/" + (i == 0 ? "" : (i + 1) + "/");
            servers.add(object("Id", i + 1, "Name", CloudData.SERVERS[i], "Url", url));
        }
        return ok(object("success", true, "server", servers));
    }

    /** Plain credentials, or RSA ones (Base64) with isEncrypted=1, checked against the users list. */
    private Reply login(Map<String, String> params) throws GeneralSecurityException {
        String name = params.get("bdId"), password = params.get("password");
        if (name == null || password == null) return fail(422, "bdId and password are required");
        if ("1".equals(params.get("isEncrypted"))) {
            name = decrypt(name);
            password = decrypt(password);
        }
        CloudData.User user = data.login(name, password);
        if (user == null) return ok(object("success", false, "message", "Invalid user name or password"));
        List<Object> whitelist = new ArrayList<>();
        whitelist.add(CloudData.DEVICE_COLUMNS);
        for (CloudData.Device device : data.devices(user.id, 0)) whitelist.add(device.row());
        List<Object> typeConfig = new ArrayList<>();
        for (CloudData.DeviceType type : data.types) {
            typeConfig.add(object("SmartDeviceTypeId", type.id, "SmartDeviceType", type.name, "ClientId", user.clientId,
                    "Client", user.client, "Reference", type.reference, "SerialNumberPrefix", type.prefix,
                    "HwMajor", type.hwMajor, "HwMinor", type.hwMinor, "LatestFirmware", String.valueOf(type.latestFirmware),
                    "SmartDeviceTypeConfig", object("FileName", type.fileName, "STMFileName", type.stmFileName)));
        }
        return ok(object("success", true, "bdToken", data.newToken(user), "userName", user.name, "userId", user.id,
                "isLimitLocation", user.limitLocation, "isClientRole", user.clientRole,
                "HasConfigurationModule", user.configurationModule, "whitelist", whitelist,
                "smartDeviceTypeConfig", typeConfig, "LanratroAndroidAppVersion", appVersion[0],
                "LanratroAndroidAppVersionMustUpdate", appVersion[1], "LanratroAndroidAppUpdatelink", appVersion[2]));
    }

    /** Unassigned devices changed since lastSentOn, PAGE_SIZE a page, and the devices linked since then. */
    private Reply unassignedDevices(Map<String, String> params) {
        if (user(params.get("bdToken")) == null) return fail(401, "Invalid token");
        String lastSentOn = params.get("lastSentOn");
        long since = lastSentOn == null ? 0 : Instant.parse(lastSentOn).toEpochMilli();
        String sentOn = Instant.now().toString();
        int page = Integer.parseInt(params.getOrDefault("pageNumber", "1"));
        List<CloudData.Device> free = data.devices(null, since);
        List<Object> rows = new ArrayList<>();
        rows.add(CloudData.DEVICE_COLUMNS);
        for (int i = (page - 1) * CloudData.PAGE_SIZE; i >= 0 && i < Math.min(free.size(), page * CloudData.PAGE_SIZE); i++) {
            rows.add(free.get(i).row());
        }
        int pageCount = Math.max(1, (free.size() + CloudData.PAGE_SIZE - 1) / CloudData.PAGE_SIZE);
        return ok(object("pageCount", pageCount, "linkedDevices", data.linkedIds(since), "devices", rows, "sentOn", sentOn));
    }

    /** The device types, at most limit of them; their keys are also those of the firmware check. */
    private Reply deviceTypes(Map<String, String> params) {
        if (user(params.get("bdToken")) == null) return fail(401, "Invalid token");
        int limit = Integer.parseInt(params.getOrDefault("limit", "1000"));
        List<Object> records = new ArrayList<>();
        for (CloudData.DeviceType t : data.types.subList(0, Math.min(limit, data.types.size()))) {
            records.add(object("RowNumber", records.size() + 1, "SmartDeviceTypeId", t.id, "Name", t.name,
                    "Manufacturer", t.manufacturer, "Reference", t.reference, "SerialNumberPrefix", t.prefix,
                    "HwMajor", t.hwMajor, "HwMinor", t.hwMinor, "LatestFirmware", t.latestFirmware,
                    "LatestSTMFirmware", t.latestStmFirmware, "FileName", t.fileName, "STMFileName", t.stmFileName,
                    "HasCabinetHealth", t.cabinetHealth, "HasPowerSensor", t.powerSensor, "HasGPS", t.gps,
                    "HasVision", t.vision, "MacAddressFrom", t.macFrom, "MacAddressTo", t.macTo,
                    "CreatedOn", t.createdOn, "ModifiedOn", t.modifiedOn));
        }
        return ok(object("success", true, "records", records));
    }

    /** A firmware file of a device type: Intel HEX (or raw bytes for .bin) holding its name and version. */
    private Reply firmware(String file) {
        for (CloudData.DeviceType t : data.types) {
            boolean stm = file.equalsIgnoreCase(t.stmFileName);
            if (!file.equalsIgnoreCase(t.fileName) && !stm) continue;
            byte[] image = (t.prefix + " " + t.name + " " + (stm ? t.latestStmFirmware : t.latestFirmware))
                    .getBytes(StandardCharsets.US_ASCII);
            if (stm) return new Reply(200, "application/octet-stream", image);
            StringBuilder hex = new StringBuilder();
            for (int at = 0; at < image.length; at += 16) {
                int length = Math.min(16, image.length - at), sum = length + (at >> 8) + (at & 0xFF);
                hex.append(String.format(":%02X%04X00", length, at));
                for (int i = at; i < at + length; i++) {
                    hex.append(String.format("%02X", image[i]));
                    sum += image[i] & 0xFF;
                }
                hex.append(String.format("%02X\r\n", -sum & 0xFF));
            }
            return new Reply(200, "application/octet-stream", hex.append(":00000001FF\r\n").toString().getBytes(StandardCharsets.US_ASCII));
        }
        return fail(404, "No firmware file " + file);
    }

    /** What the server knows of the device with that MAC (MacAddress, or tagId). */
    private Reply tagInfo(Map<String, String> params) {
        if (user(params.get("bdToken")) == null) return fail(401, "Invalid token");
        String mac = params.containsKey("MacAddress") ? params.get("MacAddress") : params.getOrDefault("tagId", "");
        CloudData.Device device = data.device(mac);
        if (device == null) return fail(404, "No smart device with MAC " + mac);
        return ok(object("macAddress", device.mac, "serialNumber", device.serial, "tagType", data.type(device.typeId).name,
                "coolerId", device.coolerId, "coolerType", device.coolerType, "storeName", device.storeName,
                "address", device.address, "referenceLatitude", device.latitude, "referenceLongitude", device.longitude));
    }

    /** Keeps the upload's sections, links uploaded assets, and answers the server time (section 5). */
    private Reply upload(int server, Map<String, String> params, String headerToken, byte[] body) {
        CloudData.User user = user(params.containsKey("bdToken") ? params.get("bdToken") : headerToken);
        if (user == null) return fail(401, "Invalid token");
        Upload upload = new Upload(server, user.name, body);
        for (Map<String, Object> link : upload.records(7)) {
            data.link((String) link.get("assetSerialNo"), (Long) link.get("smartDeviceSerialNo"), user);
        }
        uploads.add(upload);
        ByteBuffer reply = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put((byte) 5).putLong(System.currentTimeMillis());
        return new Reply(200, "application/octet-stream", reply.array());
    }

    private Reply factorySetup(Map<String, String> params) {
        if (user(params.get("bdToken")) == null) return fail(401, "Invalid token");
        if (!params.containsKey("FactorySetupData")) return fail(422, "FactorySetupData is required");
        factorySetups.add(params);
        return ok(object("success", true));
    }

    /** The user of a token sent plain, or RSA-encrypted. */
    private CloudData.User user(String token) {
        CloudData.User user = data.userOfToken(token);
        try {
            return user != null || token == null ? user : data.userOfToken(decrypt(token));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private String decrypt(String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> object(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        return map;
    }

    private static Reply ok(Map<String, Object> json) {
        return new Reply(200, "application/json", json(json).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply fail(int status, String message) {
        return new Reply(status, "application/json",
                json(object("success", false, "message", message)).getBytes(StandardCharsets.UTF_8));
    }

    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) out.append(out.length() == 0 ? "[" : ",").append(json(item));
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        if (!(value instanceof String)) return String.valueOf(value);
        for (char c : ((String) value).toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + out + "\"";
    }
}
