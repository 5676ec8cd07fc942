/*
 * Decodes one binary BLE record into a new BLETagModel. parse reads a fixed header: a flag byte,
 * an event id, an event time and a three-byte device id. It takes the record type from the low
 * four bits of the flag byte, reads the payload laid out for that type, and copies everything into
 * the model with fixed scaling. The reader is closed on each path that returns, and null comes
 * back when the type matches no RecordType. Header values and power readings are kept in fields,
 * so power values persist between calls until a later power record overwrites them.
 */
package galvoRix;

import android.text.TextUtils;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.configuration.RecordType;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTimeZone;

public class DataParserV2 implements IDataParser{

    private int eventId = 0;
    private byte basicInfo = 0;
    private long eventTime = 0;
    private long deviceId = 0;

    private byte firstByte = 0;

    private Boolean doorStatus = false;

    //Data
    int repponseCount = 0;
    /**
     * Unlike the per-record locals below, these power readings are fields. Each keeps its last
     * parsed value across calls, and a record of another type or mode copies those earlier values
     * into its model.
     */
    float voltage   = (float)0.0;
    float instantCurrent = (float)0.0;
    float frequency   = (float)0.0;
    float powerFactor   = (float)0.0;
    float activePower   = (float)0.0;
    float reactivePower = (float)0.0;
    float apparentPower = (float)0.0;
    long activeEnergy = 0;
    long reactivEnergy = 0;
    long apparentEnergy = 0;

    @Override
    public BLETagModel parse(BinaryReader reader) {

        basicInfo =  (byte) reader.read();
        eventId = reader.readWord();
        eventTime = reader.readUInt();
        // The word forms the low 16 bits and the extra byte bits 16 to 23. For example, word 4660
        // and byte 5 give 4660 + 5 * 65536 = 332340.
        deviceId = reader.readWord() + reader.read() * 256 * 256;


        // The copy is kept before masking so bits 6 and 7 stay available for the power monitor
        // mode; only bits 4 and 5 are cleared from it below.
        firstByte = basicInfo;

        // Bit 4 carries the door status and must be read before the masking below clears it.
        doorStatus = BinaryReader.isBitSet(basicInfo,4);

        // Clearing bits 4 to 7 leaves basicInfo in 0..15, the RecordType value.
        basicInfo &= ~(1 << 4);
        basicInfo &= ~(1 << 5);
        basicInfo &= ~(1 << 6);
        basicInfo &= ~(1 << 7);

        firstByte &= ~(1 << 4);
        firstByte &= ~(1 << 5);

        if(basicInfo == 255)
        {
            try
            {
                reader.close();
            }
            catch (Exception ex)
            {

            }
            return null;
        }

        float temperature = 0;
        float humidity = 0;
        float angle = 0;
        float angle2 = 0;
        int ambientlight = 0;
        float latitude = 0;
        float longitude = 0;
        int batteryLevel = 0;
        long startTime = 0;
        long imageAddress = 0;
        long imageSequence = 0;
        String vErrorCodes = "";
        float magnetX = 0;
        float magnetY = 0;
        float magnetZ = 0;

        RecordType recordType = RecordType.UNDEFINED;
        // Every constant is checked, so if several share a code the last one wins; no match leaves
        // UNDEFINED.
        for (RecordType type : RecordType.values()) if (type.getRecordType() == basicInfo) recordType = type;
        // The reader is closed here too, since this return skips the close further down.
        if(recordType == RecordType.UNDEFINED)
        {
            try
            {
                reader.close();
            }
            catch (Exception ex)
            {

            }
            return null;
        }

        switch (recordType){
            case POWER_MONITOR:
                // Bit 6 adds 1 and bit 7 adds 2, giving a mode of 0 to 3. For example, both bits
                // set give 3, the apparent energy and power layout.
                int monitorMode = (BinaryReader.isBitSet(firstByte,6) ? 1 : 0) + (BinaryReader.isBitSet(firstByte,7) ? 2 : 0);
                if(monitorMode == 0)
                {
                    // Mode 0 reads one word and three single bytes; current and power factor are
                    // scaled only when copied into the model.
                    voltage   = reader.readWord();
                    instantCurrent = reader.read();
                    frequency   = reader.read();
                    powerFactor   = reader.read();
                }
                else if(monitorMode == 1)
                {
                    activeEnergy = reader.readUInt();
                    activePower   = reader.readWord();
                }
                else if(monitorMode == 2)
                {
                    reactivEnergy = reader.readUInt();
                    reactivePower = reader.readWord();
                }
                else if(monitorMode == 3)
                {
                    apparentEnergy = reader.readUInt();
                    apparentPower = reader.readWord();
                }
                break;
            case GPS_EVENT:
                try
                {
                    // Each coordinate is read as text and parsed as a whole number. IOException
                    // and NumberFormatException are caught here, and leave the value at 0.
                    String lat = reader.readString(3);
                    latitude =  Long.parseLong(lat);
                    String lon = reader.readString(3);
                    longitude =  Long.parseLong(lon);
                }
                catch (IOException e){
                    e.printStackTrace();
                }
                catch (NumberFormatException e){
                    e.printStackTrace();
                }
                break;
            case HELTHY_EVENT:
                // The signed two-byte temperature is in tenths and is divided by 10 when set on
                // the model, so a raw 235 becomes 23.5. ENVIRONMENT uses the same layout.
                temperature = reader.readTwoByteShort();
                humidity = reader.read();
                ambientlight = reader.readWord();
                batteryLevel = reader.read();
                break;
            case ENVIRONMENT:
                temperature = reader.readTwoByteShort();
                humidity = reader.read();
                ambientlight = reader.readWord();
                batteryLevel = reader.read();
                break;
            case MOTION_TIME:
                // A motion-time payload is only a 32-bit start time.
                startTime = reader.readUInt();
                break;
            case IMAGE_EVENT:
                // The sequence number comes first, then two single-byte angles.
                imageSequence = reader.readUInt();
                angle = reader.read();
                angle2 = reader.read();
                break;
            case DOOR_EVENT:
                String[] errorInfo = new String[]{
                        "Camera 1 I2C configuration Fail",
                        "Camera 2 I2C configuration Fail",
                        "Camera 1 image capture timeout",
                        "Camera 2 image capture timeout",
                        "Camera 1 image over size",
                        "Camera 2 image over size",
                        "STM Flash Configuration error",
                        "Door angle1 is not crossed",
                        "Door angle2 is not crossed",
                        "Camera 1 did not complete image capture and Camera 2 triggered",
                        "Take picture disable",
                        "Door open time out",
                        "STM32 tunrned on but no response from it",
                        "STM Hard Fault",
                        "Door is opened while device is connected",
                        "Image capture time is not due"
                };
                int errorCode = 0;
                // Door records start with a 32-bit start time followed by a 16-bit error word.
                startTime = reader.readUInt();
                errorCode = reader.readWord();

                ArrayList<String> vErrorCodesArray = new ArrayList<String>();
                // Each message whose index errorInfoBitSet reports as set in the error word is
                // collected. With none set the joined text is empty; several are joined with a
                // comma and a space.
                for(int i=0; i < errorInfo.length; i++){
                    if(BinaryReader.errorInfoBitSet(errorCode,i))
                        vErrorCodesArray.add(errorInfo[i]);
                }
                vErrorCodes = TextUtils.join(", ", vErrorCodesArray);

                break;
        }

        // The reader is not used after this point, and a failure to close is ignored so the parsed
        // record is still returned.
        try {

            reader.close();
        } catch (Exception ex) {
            // ignore
        }

        BLETagModel model = new BLETagModel();

        //Common Fields
        model.setDeviceId(deviceId);
        model.setId(eventId);
        model.setRecordType(basicInfo);
        model.setDoorStatus(doorStatus);

        //Health
        model.setTemperatureValue(temperature != 0 ? temperature / 10 : temperature);
        model.setHumidityValue(humidity);
        model.setAmbientlightValue(ambientlight);
        model.setDistanceLsb(0);
        model.setDistanceMsb(0);
        model.setAngle(angle);
        model.setAngle2(angle2);
        model.setMagnetX(magnetX);
        model.setMagnetY(magnetY);
        model.setMagnetZ(magnetZ);
        model.setLatitude(latitude);
        model.setLongitude(longitude);
        model.setSoundLevel(0);
        model.setBatteryLevel(batteryLevel);
        model.setPosX(0);
        model.setPosY(0);
        model.setPosZ(0);
        model.setNegX(0);
        model.setNegY(0);
        model.setNegZ(0);
        // Both times are converted in the device's default zone. startTime stays 0 for records
        // other than motion-time and door events.
        model.setEventTime(Utils.getDateFromMilliseconds(eventTime, DateTimeZone.getDefault()));
        model.setStartTime(Utils.getDateFromMilliseconds(startTime, DateTimeZone.getDefault()));

        //Image Event
        model.setImageSequence(imageSequence);

        model.setImageAddress(imageAddress);
        model.setVisionErrorCodes(vErrorCodes);

        //Power
        model.setVoltage(voltage);
        // Raw current is in tenths and power factor in hundredths, so a raw factor of 95 becomes
        // 0.95.
        model.setInstantCurrent(instantCurrent / 10);
        model.setFrequency(frequency);
        model.setPowerFactor(powerFactor / 100);
        model.setActiveEnergy(activeEnergy);
        model.setActivePower(activePower);
        model.setReactivEnergy(reactivEnergy);
        model.setReactivePower(reactivePower);
        model.setApparentEnergy(apparentEnergy);
        model.setApparentPower(apparentPower);

        return model;

    }
}
