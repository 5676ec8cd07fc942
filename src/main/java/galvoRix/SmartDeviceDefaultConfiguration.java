/*
 * Holds beacon advertising settings for iBeacon and the Eddystone UID, URL and TLM frames as
 * public mutable fields that the constructor fills once. A null JSON object selects fixed
 * defaults. Otherwise each field is read from its key and parsed into the field's Java type, so
 * the field widths limit which values are accepted.
 */
package galvoRix;

import org.json.JSONObject;

public class SmartDeviceDefaultConfiguration {
    /**
     * A byte, so the value must parse within -128 to 127; "200" fails.
     */
    public byte HealthInterval;
    /**
     * Frame fields hold 1 for enabled and 0 for disabled.
     */
    public int UIDFrame;
    public int iBeaconframe;
    public int URLframe;
    public int TLMFrame;
    /**
     * Interval fields are shorts limited to 32767. The defaults 2000 and 4000 fit, while "40000"
     * fails to parse.
     */
    public short AdvertisementFrequency;
    /**
     * Identifiers and the URL are stored as the given strings with no format check.
     */
    public String iBeaconUUID;
    public int MajorVersion;
    public int MinorVersion;
    public int RSSIat1meter;
    public short IBeaconAdvertisementInterval;
    public short IBeaconEnergySavingAdvertiseInterval;
    public int IBeaconTXPower;
    public int IBeaconEnergySavingTXPower;
    public String URLstring;
    public short EddyStoneURLAdvertisementInterval;
    public short EddyStoneURLEnergySavingAdvertiseInterval;
    public int EddyStoneURLTXPower;
    public int EddyStoneURLEnergySavingTXPower;
    public String UIDNameSpace;
    public String UIDInstanceId;
    public short EddyStoneUIDAdvertisementInterval;
    public short EddyStoneUIDEnergySavingAdvertiseInterval;
    public int EddyStoneUIDTXPower;
    public int EddyStoneUIDEnergySavingTXPower;
    public short EddyStoneTLMAdvertisementInterval;
    public short EddyStoneTLMEnergySavingAdvertiseInterval;
    public int EddyStoneTLMTXPower;
    public int EddyStoneTLMEnergySavingTXPower;

    /**
     * A null object gives the defaults. Otherwise every key must be present and must parse. The
     * first missing key or bad number throws IllegalArgumentException, so no half-filled
     * configuration is returned.
     */
    public SmartDeviceDefaultConfiguration(JSONObject pJSONObj){
        try{
            if(pJSONObj == null){
                // Built-in defaults when no configuration is supplied
                this.HealthInterval  = 60;
                // The defaults enable the iBeacon, UID and URL frames and leave TLM off.
                // Energy-saving intervals are twice the normal one for iBeacon, UID and TLM (2000
                // to 4000) and four times for URL (1000 to 4000). Energy-saving power is -20
                // everywhere, while normal power is 4 for iBeacon and 0 for the rest.
                AdvertisementFrequency = 2 * 1000;
                iBeaconframe = 1;
                UIDFrame = 1;
                URLframe = 1;
                TLMFrame = 0;
                iBeaconUUID = "636f6b65000000000000636368406575";
                MajorVersion = 2;
                MinorVersion = 1;
                RSSIat1meter = -59;
                IBeaconAdvertisementInterval = 2 * 1000;
                IBeaconEnergySavingAdvertiseInterval = 4 * 1000;
                IBeaconTXPower = 4;
                IBeaconEnergySavingTXPower = -20;
                URLstring = "https://device.example";
                EddyStoneURLAdvertisementInterval = 1 * 1000;
                EddyStoneURLEnergySavingAdvertiseInterval = 4 * 1000;
                EddyStoneURLTXPower = 0;
                EddyStoneURLEnergySavingTXPower = -20;
                UIDNameSpace = "636f6b65634063656575";
                UIDInstanceId = "000000000000";
                EddyStoneUIDAdvertisementInterval = 2 * 1000;
                EddyStoneUIDEnergySavingAdvertiseInterval = 4 * 1000;
                EddyStoneUIDTXPower = 0;
                EddyStoneUIDEnergySavingTXPower = -20;
                EddyStoneTLMAdvertisementInterval = 2 * 1000;
                EddyStoneTLMEnergySavingAdvertiseInterval = 4 * 1000;
                EddyStoneTLMTXPower = 0;
                EddyStoneTLMEnergySavingTXPower = -20;

            }
            else{
                // Two keys differ from their field names: HealthEventInterval fills HealthInterval
                // and AdvertisementInterval fills AdvertisementFrequency. Numbers are read as
                // strings and then parsed, so a non-numeric string throws NumberFormatException.
                this.HealthInterval  = Byte.parseByte(pJSONObj.getString("HealthEventInterval"));
                AdvertisementFrequency = Short.parseShort(pJSONObj.getString("AdvertisementInterval"));

                // Only a value equal to the string "true" gives 1. Any other value gives 0, and a
                // missing key throws.
                iBeaconframe = pJSONObj.get("iBeaconframe").equals("true") ? 1 : 0;
                UIDFrame = pJSONObj.get("UIDFrame").equals("true") ? 1 : 0;
                URLframe = pJSONObj.get("URLframe").equals("true") ? 1 : 0;
                TLMFrame = pJSONObj.get("TLMFrame").equals("true") ? 1 : 0;

                iBeaconUUID = pJSONObj.getString("iBeaconUUID");
                MajorVersion = Integer.parseInt(pJSONObj.getString("MajorVersion"));
                MinorVersion = Integer.parseInt(pJSONObj.getString("MinorVersion"));
                RSSIat1meter = Integer.parseInt(pJSONObj.getString("RSSIat1meter"));
                IBeaconAdvertisementInterval = Short.parseShort(pJSONObj.getString("IBeaconAdvertisementInterval"));
                IBeaconEnergySavingAdvertiseInterval = Short.parseShort(pJSONObj.getString("IBeaconEnergySavingAdvertiseInterval"));
                IBeaconTXPower = Integer.parseInt(pJSONObj.getString("IBeaconTXPower"));
                IBeaconEnergySavingTXPower = Integer.parseInt(pJSONObj.getString("IBeaconEnergySavingTXPower"));
                URLstring = pJSONObj.getString("URLstring");
                EddyStoneURLAdvertisementInterval = Short.parseShort(pJSONObj.getString("EddyStoneURLAdvertisementInterval"));
                EddyStoneURLEnergySavingAdvertiseInterval = Short.parseShort(pJSONObj.getString("EddyStoneURLEnergySavingAdvertiseInterval"));
                EddyStoneURLTXPower = Integer.parseInt(pJSONObj.getString("EddyStoneURLTXPower"));
                EddyStoneURLEnergySavingTXPower = Integer.parseInt(pJSONObj.getString("EddyStoneURLEnergySavingTXPower"));
                UIDNameSpace = pJSONObj.getString("UIDNameSpace");
                UIDInstanceId = pJSONObj.getString("UIDInstanceId");
                EddyStoneUIDAdvertisementInterval = Short.parseShort(pJSONObj.getString("EddyStoneUIDAdvertisementInterval"));
                EddyStoneUIDEnergySavingAdvertiseInterval = Short.parseShort(pJSONObj.getString("EddyStoneUIDEnergySavingAdvertiseInterval"));
                EddyStoneUIDTXPower = Integer.parseInt(pJSONObj.getString("EddyStoneUIDTXPower"));
                EddyStoneUIDEnergySavingTXPower = Integer.parseInt(pJSONObj.getString("EddyStoneUIDEnergySavingTXPower"));
                EddyStoneTLMAdvertisementInterval = Short.parseShort(pJSONObj.getString("EddyStoneTLMAdvertisementInterval"));
                EddyStoneTLMEnergySavingAdvertiseInterval = Short.parseShort(pJSONObj.getString("EddyStoneTLMEnergySavingAdvertiseInterval"));
                EddyStoneTLMTXPower = Integer.parseInt(pJSONObj.getString("EddyStoneTLMTXPower"));
                EddyStoneTLMEnergySavingTXPower = Integer.parseInt(pJSONObj.getString("EddyStoneTLMEnergySavingTXPower"));
            }

        }
        catch (Exception e){
            // The caught exception is kept as the cause, so a caller can tell a missing key
            // (JSONException) from a bad number (NumberFormatException).
            throw new IllegalArgumentException(e);
        }
    }
}
