/*
 * Decodes a hub event frame into a SavedHubEventModel. After a three-byte prefix is dropped, a
 * BinaryReader reads the type, event id and MAC address in order. Other fields are cut from a hex
 * copy of the same bytes at fixed character offsets, two characters per byte. Type 1 fills an
 * advertisement sub-model with bit fields, temperatures, alarms, door counts and position. Type 2
 * fills a GPS sub-model with speed, position and a signal byte.
 */
package com.lanratro.eventpaser;

import android.content.Context;
import android.support.bugfender.MyBugfender;

import com.lanratro.common.AdvertisementEventModel;
import com.lanratro.common.Utils;
import com.lanratro.model.AlarmBitModel;
import com.lanratro.model.BitFieldModel;
import com.lanratro.model.DoorCountModel;
import com.lanratro.model.EventBitModel;
import com.lanratro.model.GPSEventModel;
import com.lanratro.model.LatLngModel;
import com.lanratro.model.SavedHubEventModel;
import com.zendeto.androidlelibrary.BinaryReader;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class HubEventParser {

	private static final String TAG = "HubEventParser";

	private Context context;


	public HubEventParser(Context context) {
		this.context = context;
	}


	public SavedHubEventModel getEventModel(byte[] data) {

		SavedHubEventModel savedHubEventModel = new SavedHubEventModel();
		// Frames shorter than 47 bytes return an empty model. Otherwise at least 44 bytes (88 hex
		// characters) remain after the prefix, which covers every fixed substring below, the last
		// of which ends at character 88.
		if(data.length>=47){
		data = Arrays.copyOfRange( data, 3, data.length );
		BinaryReader reader = new BinaryReader( data );

		StringBuilder hexString =new StringBuilder();
		for (byte aData : data) {
			hexString.append(String.format("%02X", aData));
		}
		MyBugfender.Log.d(TAG,"getEventModel: HubEvent Data => "+ hexString);
		String hexData = hexString.toString();

		int eventType = reader.read();

		savedHubEventModel.setEventType( eventType );

		savedHubEventModel.setEventId( reader.readWord() );

		String macAddress = reader.readHex( 6 );

		savedHubEventModel.setMacAddress( macAddress );

		// Characters 78 to 86 are bytes 39 to 42 of the trimmed data, taken by position regardless
		// of how far the reader has advanced.
		savedHubEventModel.setEpochTime( getCurrentTime( Utils.hexToBytes( hexData.substring( 78, 86 ) ) ) );

		if ( eventType==1 ) {
			AdvertisementEventModel advertisementEventModel = new AdvertisementEventModel();

			int lenght = reader.read();
			byte bitFields = (byte)reader.read();

			BitFieldModel bitFieldModel = new BitFieldModel(bitFields,lenght);

			advertisementEventModel.setBitFieldModel(bitFieldModel);


			int eventBits = reader.readWord();
			EventBitModel eventBitModel = new EventBitModel( eventBits );
			advertisementEventModel.setEventBitModel(eventBitModel);


			int coolerTemp = reader.readShort();
			int evaporatorTemp = reader.readShort();
			int condensorTemp = reader.readShort();
			int environmentTemp = reader.readShort();
			int coolerVoltage = reader.read();

			advertisementEventModel.setCoolerTemp(coolerTemp);
			advertisementEventModel.setEvaporatorTemp(evaporatorTemp);
			advertisementEventModel.setCondensorTemp(condensorTemp);
			advertisementEventModel.setEnvironmentTemp(environmentTemp);
			advertisementEventModel.setCoolerVoltage(coolerVoltage);


			int alarmBits = reader.readThreeByteReverse();
			AlarmBitModel alarmBitModel = new AlarmBitModel( alarmBits );
			advertisementEventModel.setAlarmBitModel(alarmBitModel);


			String door = hexData.substring( 42, 54 );
			try {
				advertisementEventModel.setDoorCountModel(new DoorCountModel(reader.readByteArray(6)));
			} catch (Exception e) {
				MyBugfender.Log.e(TAG,e);
			}

			// Characters 54 to 78 are the twelve bytes 27 to 38, joined as latitude followed by
			// longitude.
			String latitudeValue = hexData.substring( 54, 66 );
			String longitudeVlaue = hexData.substring( 66, 78 );

			advertisementEventModel.setLatLngModel( new LatLngModel( Utils.hexToBytes( latitudeValue + longitudeVlaue ) ) );

			reader.read();

			savedHubEventModel.setAdvertisementEventModel(advertisementEventModel);
			// The bit field model attached last is rebuilt with a fixed length of 4, replacing the
			// one built from the length byte.
			bitFieldModel= new BitFieldModel(bitFields,4);
			advertisementEventModel.setBitFieldModel(bitFieldModel);

		} else if( eventType==2) {
			GPSEventModel gpsEventModel = new GPSEventModel();

			// Characters 50 to 54 are bytes 25 and 26. getSpeed receives the second as its high
			// byte and the first as its low byte.
			byte[] bytes = Utils.hexToBytes( hexData.substring( 50, 54 ) );
			gpsEventModel.setSpeed( getSpeed( bytes[1],bytes[0] ) );

			byte[] LatLonHex = new byte[0];
			try {
				LatLonHex = reader.readByteArray( 12 );
				gpsEventModel.setLatLngModel( new LatLngModel( LatLonHex ) );
			} catch (Exception e) {
				MyBugfender.Log.e(TAG,e);
			}

			// Characters 86 to 88 are byte 43, narrowed to a signed byte for the bit field model.
			byte rssi = (byte)( Integer.parseInt( hexData.substring( 86, 88 ), 16 ) & 0xFF);
			BitFieldModel bitFieldModel = new BitFieldModel(rssi,4);
			gpsEventModel.setBitFieldModel(bitFieldModel);

			savedHubEventModel.setGpsEventModel(gpsEventModel);

		}

		}

		return savedHubEventModel;

	}

	/**
	 * Puts the two bytes in the last two slots of a four-byte array for Utils.byteArrayToInt, then
	 * multiplies the result by 100.
	 */
	private int getSpeed(byte high, byte low) {
		byte[] bytes = new byte[]{ 0, 0, high,low };

		return Utils.byteArrayToInt( bytes ) * 100;
	}


	/**
	 * Reverses four bytes, parses them as hexadecimal seconds, scales them to milliseconds and
	 * formats them with the default time zone.
	 */
	private String getCurrentTime(byte[] mcErrorCode1) {
		byte[] mcErrorCode2 = { mcErrorCode1[3],mcErrorCode1[2],mcErrorCode1[1],mcErrorCode1[0], };

		String hexValue = Utils.byteArrayToHex( mcErrorCode2 );

		Long epochTime = Long.parseLong( hexValue, 16 ) * 1000L;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH );

		Date date = new Date( epochTime );

		return simpleDateFormat.format( date );
	}

	private int getbyteArrToInt(String hex) {

		byte lByte = (byte) ( Integer.parseInt( hex.substring( 2, 4 ), 16 ) & 0xFF);
		byte hByte = (byte) ( Integer.parseInt( hex.substring( 0, 2 ), 16 ) & 0xFF);

		byte[] bytes = new byte[]{ 0, 0, lByte, hByte };


		return Utils.byteArrayToInt( bytes );

	}
}
