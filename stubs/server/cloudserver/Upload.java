/*
 * Stand-in for the app's cloud server: one body that arrived at DataUploader.ashx, read into its
 * sections (the hub MAC, then [type byte][payload] sections; numbers little-endian, strings with a
 * UInt16 length), so that a run or a test can see what the app uploaded.
 */
package cloudserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Upload {

    public static class Section {
        public final int type;
        public final List<Map<String, Object>> records = new ArrayList<>();

        Section(int type) {
            this.type = type;
        }

        private void add(Object... namesAndValues) {
            Map<String, Object> record = new LinkedHashMap<>();
            for (int i = 0; i < namesAndValues.length; i += 2) record.put((String) namesAndValues[i], namesAndValues[i + 1]);
            records.add(record);
        }
    }

    /** The server (1, 2, ...) it arrived at, the user whose token came with it, and the hub MAC. */
    public final int server;
    public final String userName, hubMac;
    public final List<Section> sections = new ArrayList<>();

    /** Throws BufferUnderflowException or IllegalArgumentException on a body that doesn't read. */
    Upload(int server, String userName, byte[] body) {
        ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        this.server = server;
        this.userName = userName;
        this.hubMac = mac(in);
        while (in.hasRemaining()) {
            Section s = new Section(in.get() & 0xFF);
            sections.add(s);
            switch (s.type) {
                case 1: // device data record
                case 2: // image
                case 20: // hub log data
                    byte[] rest = new byte[in.remaining()];
                    in.get(rest);
                    s.add("bytes", rest);
                    break;
                case 3: // command responses
                    for (int n = in.getShort() & 0xFFFF; n > 0; n--) {
                        s.add("mac", mac(in), "smartDeviceCommandId", u32(in), "smartDeviceTypeCommandId", u32(in),
                                "success", in.get() != 0, "executedAt", u32(in), "value", string(in),
                                "result", string(in), "modifiedByUserId", u32(in));
                    }
                    break;
                case 4: // whitelist request: no payload
                    break;
                case 7: // asset serial numbers linked to smart device serial numbers
                    for (int n = in.getShort() & 0xFFFF; n > 0; n--) {
                        s.add("assetSerialNo", string(in), "smartDeviceSerialNo", u32(in));
                    }
                    break;
                case 12: // hub information
                    s.add("version", string(in), "latitude", in.getDouble(), "longitude", in.getDouble(),
                            "userName", string(in), "model", string(in), "osVersion", string(in),
                            "battery", in.get() & 0xFF, "charger", in.get() != 0);
                    break;
                case 17: // user locations, to the end
                    while (in.hasRemaining()) s.add("latitude", in.getDouble(), "longitude", in.getDouble(), "time", u32(in));
                    break;
                case 23: // smart device pings, to the end, each closed by a zero byte
                    while (in.hasRemaining()) {
                        s.add("mac", mac(in), "rssi", (int) in.get(), "advertisementInfo", in.get() & 0xFF,
                                "lastSeen", u32(in), "firstSeen", u32(in), "latitude", in.getDouble(),
                                "longitude", in.getDouble(), "firmwareVersion", in.getDouble());
                        if (in.get() != 0) throw new IllegalArgumentException("ping record not closed by 0");
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown section type " + s.type);
            }
        }
    }

    /** The records of every section of that type, in the order they arrived. */
    public List<Map<String, Object>> records(int type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Section s : sections) {
            if (s.type == type) list.addAll(s.records);
        }
        return list;
    }

    private static String mac(ByteBuffer in) {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) mac.append(i == 0 ? "" : ":").append(String.format("%02X", in.get()));
        return mac.toString();
    }

    private static long u32(ByteBuffer in) {
        return in.getInt() & 0xFFFFFFFFL;
    }

    private static String string(ByteBuffer in) {
        byte[] bytes = new byte[in.getShort() & 0xFFFF];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
