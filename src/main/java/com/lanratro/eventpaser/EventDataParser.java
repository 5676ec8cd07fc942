/*
 * Decodes one saved event record from a device into a SavedEventModel. A BinaryReader walks the
 * array in order: a type byte, an event id, an epoch time and a three-byte device id, then a
 * payload whose layout depends on the type. The lower nibble of the type byte selects the event
 * kind and its upper bits are read back as flags by the door, alarm and power cases. Door and
 * alarm events turn byte-reversed four-byte second counts into formatted times through
 * getCurrentTime.
 */
package com.lanratro.eventpaser;

import android.content.Context;
import android.support.bugfender.MyBugfender;

import com.lanratro.model.AlarmBitModel;
import com.lanratro.model.DoorEventModel;
import com.lanratro.model.EnvironmentEventModel;
import com.lanratro.model.EventAlarmModel;
import com.lanratro.model.EventBitModel;
import com.lanratro.model.HealthEventModel;
import com.lanratro.model.PowerEventModel;
import com.lanratro.model.SavedEventModel;
import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.DateUtils;
import com.zendeto.androidlelibrary.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class EventDataParser {

	private static final String TAG = "EventDataParser";


	public EventDataParser(Context context) {
	}


	/**
	 * Fields are read strictly in sequence, so each case must consume its payload in wire order.
	 * Types other than 0, 4, 10, 12 and 13 return a model with only the header fields set.
	 */
	public SavedEventModel getEventModel(byte[] data, byte deviceType) {
		SavedEventModel eventModel = new SavedEventModel();

		BinaryReader reader = new BinaryReader( data );

		// upper bits carry event flags, lower nibble is the event type
		byte eventTypeByte = (byte) reader.read();
		// Clearing bits 4 to 7 keeps the lower nibble, e.g. 0x94 becomes 0x04, a door event. The
		// unmasked eventTypeByte is kept because the cases below read their flags from it.
		byte savedEvenType = (byte) ( eventTypeByte & ~0x10 );

		savedEvenType = (byte) ( savedEvenType & ~0x20 );
		savedEvenType = (byte) ( savedEvenType & ~0x40 );
		savedEvenType = (byte) ( savedEvenType & ~0x80 );


		eventModel.setSavedEventType( savedEvenType );

		eventModel.setEventId( reader.readWord() );

		long epochTime = reader.readUInt();
		Date date = DateUtils.getDateFromMilliseconds( epochTime, TimeZone.getDefault() );
		String currentDateTime = Utils.getDateToString( date);
		eventModel.setCurrentEpochTime( currentDateTime );

		int lByte = reader.readWord();
		int hByte = reader.read();

		// The word supplies the low 16 bits and the byte bits 16 to 23, e.g. word 0x1234 and byte
		// 0x05 give 0x051234 = 332340, whose decimal text becomes the serial number.
		long deviceId = lByte + (hByte * 256 * 256);

		eventModel.setSerialNumber( getSerialOfDevice( deviceId ) );




		switch ( savedEvenType ) {
			case 0:
				HealthEventModel healthEventModel = new HealthEventModel();

				float cooler = reader.readTwoByteShort();
				float evaporator = reader.readTwoByteShort();

				float condenser = reader.readTwoByteShort();

				// A raw magnitude of exactly 460 shows N/A. Any other value is in tenths, so raw
				// 235 shows as 23.5.
				if ( Math.abs( cooler ) == 460 ) {
					healthEventModel.setCoolerTemparature( "N/A" );
				} else {
					healthEventModel.setCoolerTemparature( String.valueOf( cooler/10f ) );
				}


				if ( Math.abs( evaporator ) == 460 ) {
					healthEventModel.setEvaporatorTemparature( "N/A" );
				} else {
					healthEventModel.setEvaporatorTemparature( String.valueOf( evaporator/10f ) );
				}


				if ( Math.abs( condenser ) == 460 ) {
					healthEventModel.setCondensorTemparature( "N/A" );
				} else {
					healthEventModel.setCondensorTemparature( String.valueOf( condenser/10f ) );
				}


				eventModel.setHealthEventModel( healthEventModel );

				break;
			case 4:
				DoorEventModel doorEventModel = new DoorEventModel();

				try {

					// Bit 7 of the type byte flags a door open timeout and bit 4 the open or
					// closed state.
					doorEventModel.setDoorOpenTimeout( BinaryReader.isBitSet( eventTypeByte, 7 ) ? 1 : 0 );

					if ( BinaryReader.isBitSet( eventTypeByte, 4 ) ) {
						doorEventModel.setDoorStatus("OPEN");
					} else {
						doorEventModel.setDoorStatus("CLOSE");
					}


					byte[] lastDoorOpenTime = reader.readByteArray( 4 );

					String timeStr = getCurrentTime(lastDoorOpenTime);

					// Both times pass through the same pattern, so they share second precision
					// before subtracting. The duration is the event time minus the last open time,
					// in seconds.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);

					Date eventDate = new Date(epochTime*1000);
					String epochTimeStr = simpleDateFormat.format(eventDate);

					Date dateEpochTime = simpleDateFormat.parse( epochTimeStr );
					Date lastDoorOpenTimeDate = simpleDateFormat.parse( timeStr);

					doorEventModel.setLastDoorOpenTime( Utils.getDateToString(lastDoorOpenTimeDate) );

					long diff = ( dateEpochTime.getTime()  - lastDoorOpenTimeDate.getTime() );
					doorEventModel.setDurationOfDoorOpen( TimeUnit.MILLISECONDS.toSeconds( diff ) );

				} catch ( Exception e ) {
					// A read or parse failure is logged, and the door model is still attached with
					// whatever fields were set before it.
					MyBugfender.Log.e( TAG, e );
				}
				eventModel.setDoorEventModel( doorEventModel );

				break;
			case 10:

				EnvironmentEventModel environmentEventModel = new EnvironmentEventModel();

				float temp = reader.readTwoByteShort();

				// skip one byte
				reader.read();
				// Voltage arrives in tenths, so 2305 becomes 230.5 V. Zero leaves the voltage
				// unset.
				float coolerVoltage = (float)reader.readWord()/10;

				if ( Math.abs( temp ) == 460 ) {
					environmentEventModel.setEnvironmentTemperature( "N/A" );
				} else {
					environmentEventModel.setEnvironmentTemperature( String.valueOf( temp/10 ) );
				}


				if (coolerVoltage > 0) {
					environmentEventModel.setCoolerVoltage( String.valueOf( coolerVoltage ) + " V" );
				}


				eventModel.setEnviormentEventModel( environmentEventModel );

				break;
			case 13:
				EventAlarmModel alarmEventModel = new EventAlarmModel();

				int bit7 = getBit( eventTypeByte, 7 );
				int bit6 = getBit( eventTypeByte, 6 );

				// Bits 7 and 6 form the subsequence, e.g. bit 7 set and bit 6 clear gives 2.
				// Values 2 and 3 store only the subsequence.
				int subsequewnce = ( bit7 << 1 ) | bit6;

				alarmEventModel.setSubsequence( subsequewnce );

				if ( subsequewnce == 0 ) {
					int mcAlarm = reader.readWord();
					EventBitModel eventBitModel = new EventBitModel( mcAlarm );

					alarmEventModel.setEvenBitModel( eventBitModel );

					int cAlarm = reader.readThreeByteReverse();

					AlarmBitModel alarmBitModel = new AlarmBitModel( cAlarm );

					alarmEventModel.setAlarmBitModel( alarmBitModel );

				} else if ( subsequewnce == 1 ) {
					int errorCode = reader.read();

					alarmEventModel.setErrorCode( errorCode );

					byte[] mcErrorCode1 = new byte[4];

					// The error time is copied from fixed offset 11 of the raw array, independent
					// of the reader's position.
					System.arraycopy( data, 11, mcErrorCode1, 0, mcErrorCode1.length );

					String lastErrorTime = getCurrentTime( mcErrorCode1 );

					alarmEventModel.setLastErrorOccurTime( lastErrorTime );
				}

				eventModel.setEventAlarmModel( alarmEventModel );

				break;
			case 12:
				PowerEventModel powerEventModel = new PowerEventModel();
				boolean isMainsConnected = BinaryReader.isBitSet( eventTypeByte, 5 );

				if ( isMainsConnected ) {
					powerEventModel.setPowerType( "Mains" );
				} else {
					powerEventModel.setPowerType( "Battery" );
				}

				eventModel.setPowerEventModel( powerEventModel );

				break;
		}

		return eventModel;
	}

	/**
	 * Reverses four bytes, parses them as hexadecimal seconds and formats the result in the
	 * default time zone, e.g. bytes 01 02 03 04 become 0x04030201 = 67305985 seconds.
	 */
	private String getCurrentTime(byte[] mcErrorCode1) {
		byte[] mcErrorCode2 = { mcErrorCode1[3],mcErrorCode1[2],mcErrorCode1[1],mcErrorCode1[0], };

		String hexValue = com.lanratro.common.Utils.byteArrayToHex( mcErrorCode2 );

		Long epochTime = Long.parseLong( hexValue, 16 ) * 1000L;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH );

		Date date = new Date( epochTime );

		return simpleDateFormat.format( date );
	}


	private String getSerialOfDevice(long deviceId) {
		return String.valueOf( deviceId );
	}


	/**
	 * Sign extension only fills bits above 7, so positions 0 to 7 give the right bit even for a
	 * negative byte.
	 */
	private int getBit(byte data, int position) {
		return ( data >> position ) & 1;
	}


}
