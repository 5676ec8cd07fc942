package galvoRix;

import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * What SmartDeviceManager reports about a connection and the replies of the device.
 */
public interface SmartDeviceCallback {
    void onUpdate(String message);

    void onConnectStateChange(SmartDevice device, String status, Boolean isError);

    /**
     * The password handshake succeeded; commands may be sent.
     */
    void onConnect(SmartDevice device);

    void onDisconnect(SmartDevice device);

    /**
     * All records of an event read have arrived. data holds their raw bytes and may be null when
     * there were none.
     */
    void onData(ArrayList<BLETagModel> list, ByteArrayOutputStream data);

    void onDataProgress(int progress, int total);

    /**
     * A command reply, decoded by CommandResponds: item 0 holds the command and its status.
     */
    void onCommandData(ArrayList<CommandDataModel> commands, ByteArrayOutputStream data);

    void onImageDownload(ByteArrayOutputStream image, Boolean lastPacket, int packetIndex, int packetCount);
}
