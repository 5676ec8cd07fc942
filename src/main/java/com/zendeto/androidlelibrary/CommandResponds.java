/*
 * Turns a raw reply into display rows for one command. getCommandResponds always emits the status
 * row first. A multi-packet reply then gets one hex row per 20 bytes. Otherwise a BinaryReader,
 * placed past the status byte, decodes the fields for that command. add, version and hex are the
 * helpers that build the rows.
 */
package com.zendeto.androidlelibrary;

import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.configuration.Commands;

import java.util.ArrayList;

/**
 * Decodes the reply of a device to a command. Every reply starts with a status byte, 1 meaning
 * success. Item 0 of the list holds the command and that status; the items after it hold the
 * reply's fields as title and text, in the order the device sends them.
 */
public class CommandResponds {

    /**
     * responseCount is the number of 20-byte packets that data joins (0 for a single packet); each
     * packet then becomes one item.
     */
    public static ArrayList<CommandDataModel> getCommandResponds(byte[] data, Commands command, int responseCount) {
        ArrayList<CommandDataModel> list = new ArrayList<>();
        // Only a first byte equal to 1 counts as success; any other value, and null or empty data,
        // give 0.
        int statusId = data != null && data.length > 0 && data[0] == 1 ? 1 : 0;
        add(list, command, statusId, "Status", statusId == 1 ? "Success" : "Failed");
        // A reply holding at most the status byte yields the status row alone.
        if (data == null || data.length < 2) return list;

        if (responseCount > 0) {
            // Chunks start at index 0, so the status byte is inside packet 1; 45 bytes give
            // packets 1 to 3, the last holding 5 bytes.
            for (int i = 0; i * 20 < data.length; i++) {
                add(list, command, statusId, "Packet " + (i + 1), hex(data, i * 20, Math.min(data.length, i * 20 + 20)));
            }
            return list;
        }

        BinaryReader reader = new BinaryReader(data);
        // Consumes the status byte, so the field reads below start at index 1.
        reader.read();
        switch (command) {
            case SET_VALIDATE_PASSWORD:
                add(list, command, statusId, "Firmware", version(reader.read(), reader.read()));
                int stmMajor = reader.read(), stmMinor = reader.read();
                // 0xFF in either byte leaves out the STM firmware row.
                if (stmMajor != 0xFF && stmMinor != 0xFF)
                    add(list, command, statusId, "STM Firmware", version(stmMajor, stmMinor));
                add(list, command, statusId, "Current Event Index", String.valueOf(reader.readWord()));
                add(list, command, statusId, "Last Read Event Index", String.valueOf(reader.readWord()));
                add(list, command, statusId, "Command Sequence", String.valueOf(reader.readThreeByteReverse()));
                break;
            case FIRMWARE_DETAIL:
                add(list, command, statusId, "Firmware", version(reader.read(), reader.read()));
                break;
            case EVENT_COUNT:
                add(list, command, statusId, "Current Event Index", String.valueOf(reader.readWord()));
                add(list, command, statusId, "Last Read Event Index", String.valueOf(reader.readWord()));
                break;
            case CURRENT_TIME:
                add(list, command, statusId, "Device Time", String.valueOf(reader.readUInt()));
                break;
            case READ_GLOBAL_TX_POWER:
                // Two bytes come before the power value. The (byte) cast makes it signed, so 0xFC
                // shows as -4.
                reader.skip(2);
                add(list, command, statusId, "Global Tx Power", String.valueOf((byte) reader.read()));
                break;
            case READ_EDDYSTONE:
                add(list, command, statusId, "Frame", String.valueOf(reader.read()));
                add(list, command, statusId, "Sub Command", String.valueOf(reader.read()));
                // Index 3 is past the status, frame and sub-command bytes; everything after them
                // is shown as hex.
                add(list, command, statusId, "Data", hex(data, 3, data.length));
                break;
            case READ_AVAILABLE_UNREAD_EVENT:
            case READ_OLDEST_N_EVENT:
            case READ_ALL_SAVED_EVENT_LANRATRO:
                add(list, command, statusId, "Record Count", String.valueOf(reader.readWord()));
                break;
            default:
                // Any other command shows all bytes after the status byte as hex.
                add(list, command, statusId, "Data", hex(data, 1, data.length));
                break;
        }
        return list;
    }

    private static void add(ArrayList<CommandDataModel> list, Commands command, int statusId, String title, String data) {
        CommandDataModel model = new CommandDataModel();
        model.Command = command;
        model.StatusId = statusId;
        model.Title = title;
        model.Data = data;
        list.add(model);
    }

    /**
     * The minor number is in hundredths: 1 and 5 give "1.05", 3 and 12 give "3.12".
     */
    private static String version(int major, int minor) {
        return major + "." + (minor < 10 ? "0" : "") + minor;
    }

    private static String hex(byte[] data, int from, int to) {
        StringBuilder builder = new StringBuilder();
        // The end index is exclusive. "%02X" on a byte gives two upper-case digits, so -1 gives
        // "FF".
        for (int i = from; i < to; i++) builder.append(String.format("%02X", data[i]));
        return builder.toString();
    }
}
