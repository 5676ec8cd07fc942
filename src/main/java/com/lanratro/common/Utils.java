/*
 * Static helpers and shared constants for the app's Bluetooth device screens. The class holds
 * broadcast action and extra names, byte, hex and bit conversions, time and number formatting,
 * dialogs, and helpers that read and write one SharedPreferences file named by the app_name
 * string. It also holds process-wide mutable state that other classes read and replace through
 * plain static fields and setters: the current device model, the BluetoothDeviceActor, the last
 * location dialog and a few EMD values. The password helpers query the white-list table first and
 * fall back to the unassigned-device table, both looked up by MAC address.
 */
package com.lanratro.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanratro.ble.BluetoothDeviceActor;
import com.lanratro.main.R;
import com.lanratro.model.LanratroDeviceModel;
import com.lanratro.model.SollatekKeyValueModel;
import com.zendeto.androidlelibrary.model.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.model.SqLiteWhiteListDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Utils {
	/**
	 * Action strings sent and received as Intent actions; a receiver gets one of these only if its
	 * IntentFilter lists it, and makeIntentFilter below lists most of them.
	 */
	public static final String ACTION_CYCLE_RSSI_TEMPOFFSET = "com.lanratro.common.ACTION_CYCLE_RSSI_TEMPOFFSET";
	public static final String ACTION_DESCRIPTOR_WRITE = "com.lanratro.common.ACTION_DESCRIPTOR_WRITE";
	public static final String ACTION_COMMAND_WRITE = "com.lanratro.common.ACTION_COMMAND_WRITE";
	public static final String ACTION_DIAGNOSTIC_ON = "com.lanratro.common.ACTION_DIAGNOSTIC_ON";
	public static final String ACTION_DIAGNOSTIC_OFF = "com.lanratro.common.ACTION_DIAGNOSTIC_OFF";
	public static final String ACTION_DIAGNOSTIC_ALL_MODE_OFF = "com.lanratro.common.ACTION_DIAGNOSTIC_ALL_MODE_OFF";
	public static final String ACTION_INTERVAL = "com.lanratro.common.ACTION_INTERVAL";
	public static final String ACTION_EMD_LIST = "com.lanratro.common.ACTION_EMD_LIST";
	public static final String ACTION_DATE = "com.lanratro.common.ACTION_DATE";
	/**
	 * Private, but makeIntentFilter still adds it, so a receiver registered with that filter can
	 * receive it even though other classes cannot name it.
	 */
	private static final String ACTION_DEVICE_NOT_FOUND = "com.lanratro.common.ACTION_DEVICE_NOT_FOUND";
	private static final String ACTION_CONNECT_FAIL = "com.lanratro.common.ACTION_CONNECT_FAIL";
	public static final String ACTION_DEVICE_DISCONNECTED = "com.lanratro.common.ACTION_DEVICE_DISCONNECTED";
	public static final String ACTION_DEVICE_CONNECTED = "com.lanratro.common.ACTION_DEVICE_CONNECTED";
	public static final String ACTION_BATTERY_LEVEL = "com.lanratro.common.ACTION_BATTERY_LEVEL";
	public static final String ACTION_RSSI = "com.lanratro.common.ACTION_RSSI";
	private static final String HUB_ACTION_FAILED = "com.lanratro.common.HUB_ACTION_FAILED";
	public static final String ACTION_FAILED = "com.lanratro.common.ACTION_FAILED";
	public static final String ACTION_ERROR_IN_DOWNLOADING_FIRMWARE = "com.lanratro.common.ACTION_ERROR_IN_DOWNLOADING_FIRMWARE";
	public static final String ACTION_SUCCESS = "com.lanratro.common.ACTION_SUCCESS";
	public static final String ACTION_HUB_FIRMWARE_OLD = "com.lanratro.common.ACTION_HUB_FIRMWARE_OLD";
	public static final String ACTION_PARAMETER_READ_FAILED = "com.lanratro.common.ACTION_PARAMETER_READ_FAILED";
	public static final String ACTION_SOLLATEK_EMD = "com.lanratro.common.ACTION_SOLLATEK_EMD";
	public static final String ACTION_DFU = "com.lanratro.common.ACTION_DFU";
	/**
	 * Platform network and Wi-Fi actions kept here by their literal values; makeIntentFilter does
	 * not add them, so they need a separate filter.
	 */
	public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String ACTION_STATE_CHANGE = "android.net.wifi.STATE_CHANGE";
	public static final String ACTION_WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	public static final String ACTION_FIRMWARE_VERSION = "com.lanratro.common.ACTION_FIRMWARE_VERSION";
	public static final String ACTION_SETTING_TEST_DEVICE = "com.lanratro.common.ACTION_SETTING_TEST_DEVICE";
	public static final String ACTION_DOOR_STATUS = "com.lanratro.common.ACTION_DOOR_STATUS";
	public static final String ACTION_EMD_NOT_ATTACHED = "com.lanratro.common.ACTION_EMD_NOT_ATTACHED";
	public static final String ACTION_EMD_IN_DIAGNOSTIC_MODE = "com.lanratro.common.ACTION_EMD_IN_DIAGNOSTICMODE";
	public static final String ACTION_SET_INTERVAL = "com.lanratro.common.ACTION_SET_INTERVAL";
	public static final String ACTION_SET_STANDBY_ONOFF = "com.lanratro.common.ACTION_SET_STANDBY_ONOFF";
	public static final String ACTION_SET_ADVERTISMENT_INTERVAL = "com.lanratro.common.ACTION_SET_ADVERTISMENT_INTERVAL";

	public static final String ACTION_CANCEL_GBR_PARAMETER = "com.lanratro.common.ACTION_CANCEL_GBR_PARAMETER";
	public static final String ACTION_GBR_RESET_DOOR_OPENING = "com.lanratro.common.ACTION_GBR_RESET_DOOR_OPENING";
	public static final String ACTION_GBR_TOGGLE_ECO_MODE = "com.lanratro.common.ACTION_GBR_TOGGLE_ECO_MODE";
	public static final String ACTION_GBR_RESET_FTB = "com.lanratro.common.ACTION_GBR_RESET_FTB";
	public static final String ACTION_GBR_RESTORE_FACTORY = "com.lanratro.common.ACTION_GBR_RESTORE_FACTORY";
	public static final String ACTION_WRITE_GBR_PARAMETER = "com.lanratro.common.ACTION_WRITE_GBR_PARAMETER";
	public static final String ACTION_SAVE_GBR_PARAMETER = "com.lanratro.common.ACTION_SAVE_GBR_PARAMETER";
	public static final String ACTION_FAILED_GBR_PARAMETER = "com.lanratro.common.ACTION_FAILED_GBR_PARAMETER";

	public static final String ACTION_READ_ALL_SAVEEVENT_DATA = "com.lanratro.common.ACTION_READ_ALL_SAVEEVENT_DATA";
	public static final String ACTION_NO_EVENT_FOUND = "com.lanratro.common.ACTION_NO_EVENT_FOUND";
	public static final String ACTION_RESET_DEVICE = "com.lanratro.common.ACTION_RESET_DEVICE";
	public static final String ACTION_FACTORY_RESET_DEVICE = "com.lanratro.common.ACTION_FACTORY_RESET_DEVICE";

	public static final String ACTION_SENSOR_THRESOLD = "com.lanratro.common.ACTION_SENSOR_THRESOLD";
	public static final String ACTION_PUT_IN_DEEP_SLEEP = "com.lanratro.common.ACTION_PUT_IN_DEEP_SLEEP";
	public static final String ACTION_MULTIPLE_PASSWORD_FAILED = "com.lanratro.common.ACTION_MULTIPLE_PASSWORD_FAILED";
	public static final String ACTION_READ_SERIAL_NUMBER = "com.lanratro.common.action_read_serial_number";
	public static final String ACTION_WRITE_SERIAL_NUMBER = "com.lanratro.common.action_write_serial_number";
	public static final String ACTION_WRITE_MAC_ADDRESS = "com.lanratro.common.action_write_mac_address";
	public static final String ACTION_FFA_PARAMETER_UPDATE = "com.lanratro.common.action_ffa_parameter_update";
	public static final String ACTION_READ_EDDYSTONE_PARAMETER = "com.lanratro.common.ACTION_READ_EDDYSTONE_PARAMETER";
	public static final String ACTION_EMD_PARAMETER_PROGRESS_UPDATE = "com.lanratro.common.ACTION_EMD_PARAMETER_PROGRESS_UPDATE";
	public static final String ACTION_GBR_PARAMETER_PROGRESS_UPDATE = "com.lanratro.common.ACTION_GBR_PARAMETER_PROGRESS_UPDATE";
	public static final String ACTION_READ_GLOBAL_POWER_TX = "com.lanratro.common.ACTION_READ_GLOBAL_POWER_TX";
	public static final String ACTION_WRITE_GLOBAL_POWER_TX = "com.lanratro.common.ACTION_WRITE_GLOBAL_POWER_TX";
	public static final String ACTION_FFA_PARAMETER_PROGRESS_UPDATE = "com.lanratro.common.action_ffa_parameter_progress_update";
	public static final String ACTION_FFA_PARAMETER_READING_TIMEOUT = "com.lanratro.common.action_ffa_parameter_reading_timeout";
	public static final String ACTION_READ_FFA_PARAMETER_FAILED = "com.lanratro.common.ACTION_READ_FFA_PARAMETER_FAILED";
	public static final String ACTION_READ_EVENT_COUNT = "com.lanratro.common.ACTION_READ_EVENT_COUNT";
	public static final String ACTION_READ_BATTERY_MODE_TIMEOUT = "com.lanratro.common.ACTION_READ_BATTERY_MODE_TIMEOUT";
	public static final String ACTION_WRITE_BATTERY_MODE_TIMEOUT = "com.lanratro.common.ACTION_WRITE_BATTERY_MODE_TIMEOUT";
	public static final String ACTION_BEACON_FRAME_TYPE = "com.lanratro.common.ACTION_BEACON_FRAME_TYPE";
	public static final String ACTION_GBR_READ_PARAMETER_FAILED = "com.lanratro.common.ACTION_GBR_READ_PARAMETER_FAILED";

	public static final String ACTION_GBR_LIST = "com.lanratro.common.ACTION_GBRLIST";
	/**
	 * Keys for Intent extras that travel with the actions above; sender and receiver must use the
	 * same constant for a value to arrive.
	 */
	public static final String EXTRA_DEVICE_NAME = "extra_device_name";
	public static final String EXTRA_DEVICE_MODEL = "extra_device_model";
	public static final String EXTRA_DEVICE_TYPE = "extra_device_type";
	public static final String EXTRA_TAG_MODEL = "extra_tag_model";
	public static final String EXTRA_VH_RUNNING_TAG = "extra_vh_running_tag";
	public static final String EXTRA_MAC_ADDRESS = "extra_mac_address";
	public static final String EXTRA_HUB_FIRMWARE_VERSION = "extra_hub_firmware_version";
	public static final String EXTRA_COMMUNICATION_STATUS = "extra_communication_status";
	public static final String EXTRA_BATTERY_STATUS = "battery_status_emd";
	public static final String EXTRA_HUB_DATE_TYPE = "extra_hub_date_type";
	public static final String EXTRA_STAND_BY_STATUS = "extra_stand_by_status";
	public static final String EXTRA_LAST_INDEX_COUNT = "extra_last_index_count";
	public static final String EXTRA_CURRENT_INDEX_COUNT = "extra_current_index_count";
	public static final String EXTRA_GBR_PARAMETER_VALUE = "extra_gbr_parameter_value";
	public static final String EXTRA_MULTIPLE_PASSWORD_ERROR_MESSAGE = "extra_multiple_password_error_message";
	public static final String EXTRA_SERIAL_NUMBER_BYTE_ARRAY = "extra_serial_number_byte_array";
	public static final String EXTRA_EVENT_TYPE = "extra_event_type";
	public static final String EXTRA_FFA_DEVICE_SERIAL_NUMBER = "extra_ffa_device_serial_number";
	public static final String EXTRA_FFA_DEVICE_MAC_ID = "extra_ffa_device_mac_id";
	public static final String EXTRA_EMD_CURRENT_PARAMETER_VALUE = "extra_emd_current_parameter_value";
	public static final String EXTRA_EMD_TOTAL_PARAMETER_VALUE = "extra_emd_total_parameter_value";
	public static final String EXTRA_FFA_CURRENT_PARAMETER_VALUE = "extra_ffa_current_parameter_value";
	public static final String EXTRA_FFA_TOTAL_PARAMETER_VALUE = "extra_ffa_total_parameter_value";
	public static final String EXTRA_EDDYSTONE_PARAMETER = "extra_eddystone_parameter";
	public static final String EXTRA_SET_EDDYSTONE_MESSAGE = "extra_set_eddystone_message";
	public static final String EXTRA_READ_GLOBAL_POWER_TX = "extra_read_global_power_tx";
	public static final String EXTRA_BATTERY_MODE_TIMEOUT = "extra_battery_mode_timeout";
	public static final String EXTRA_GBR_ALARM_BYTE = "extra_gbr_alarm_byte";
	public static final String EXTRA_GBR_PARAMETER_LIST = "extra_gbr_parameter_list";
	public static final String EXTRA_GBR_TOTAL_PARAMETER_VALUE = "extra_gbr_total_parameter_value";
	public static final String EXTRA_GBR_CURRENT_PARAMETER_VALUE = "extra_gbr_current_parameter_value";

	public static final String SECURE_SETTINGS_BLUETOOTH_ADDRESS = "bluetooth_address";
	public static final String USER_EMAIL = "useremail";

	public static final byte GLB_PARAMETER_BYTE_SIZE = 0x02;
	public static final byte GLB_TOTAT_PACKET_SINGLE = 0x01;
	public static final byte GLB_CURRENT_PACKET_SINGLE = 0x01;

	/**
	 * Longer forms come before their shorter prefixes: slash forms precede the bare domains and
	 * the www schemes precede the bare schemes.
	 */
	public static final String[] urlDomainCode = new String[]{".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};
	public static final String[] urlSchemePrefix = new String[]{"http://www.", "https://www.", "http://", "https://"};
	public static final String[] globalTxPower = new String[]{"-20", "-16", "-12", "-8", "-4", "0", "4"};

	public static final String advertisementBaseUrl = "beacon.example";

	public static final String PROVIDE_MULTIPLE_PASSWORD_VALUE = "AA";
	public static final String ACTION_PROVIDE_MULTIPLE_PASSWORD = "com.lanratro.common.ACTION_PROVIDE_MULTIPLE_PASSWORD";

	public static final int UUID_BYTES_16_BIT = 2;
	public static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03;
	public static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
	public static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
	public static final String CONFIG_OPERATION = "Config";
	public static final String READ_ONLY_OPERATION = "ReadOnly";

	/**
	 * 30 in decimal is 0x1E, so this int and the two hex strings below name the same command id.
	 */
	public static final int globalEmdCommandId = 30;
	public static final String GLB_EMD_COMMAND_ID = "1E";
	public static final String GLB_EMD_COMMAND_ID_SOLLATEK = "1E";
	/**
	 * Mutable and shared across the process; starts at 0 until some caller assigns it.
	 */
	public static int sollatekEmdParameterSize = 0;

	private static final String KEY_FIRMWARE_SOLLATEK_FFA_FILE_NAME = "key_firmware_sollatek_ffa_file_name";
	private static final String KEY_FIRMWARE_SOLLATEK_CMD_FILE_NAME = "key_firmware_sollatek_cmd_file_name";
	private static final String KEY_FIRMWARE_LANRATRO_CMD_FILE_NAME = "key_firmware_lanratro_cmd_file_name";
	private static final String KEY_FIRMWARE_LANRATRO_HUB_FILE_NAME = "key_firmware_lanratro_hub_file_name";
	private static final String KEY_FIRMWARE_VERSION = "key_firmware_version";

	private static final String KEY_DOWNLOADING_STATUS = "key_downloading_status";
	public static final String KEY_DOWNLOADING_ERROR_STATUS = "key_downloading_error_status";
	private static final String KEY_IS_DEVICE_IN_DFU_MODE = "key_is_device_in_dfu_mode";
	public static final String KEY_DEVICE_SERIAL_NUMBER = "key_device_serial_number";
	public static final String KEY_SOLLATEK_EMD_PARAMETER = "key_sollatek_emd_parameter";

	/**
	 * Mutable shared value, empty until assigned elsewhere.
	 */
	public static String GLB_EMD_VERSION = "";
	public static final String GLB_BDTOKEN = "bdtoken";

	/**
	 * Firmware thresholds used only by isDeviceMultiplePasswordSupported; see there for which
	 * comparison each one uses.
	 */
	private static final float LANRATRO_FIRMWARE_VERSION = 1.32f;
	private static final float SOLLATEK_FFA_FIRMWARE_VERSION = 2.08f;
	private static final float SOLLATEK_GBR4_FIRMWARE_VERSION = 2.06f;
	private static final float LANRATRO_HUB_FIRMWARE_VERSION = 1.04f;

	/**
	 * Process-wide flags shared between screens; they keep their value until reassigned and reset
	 * only when the process restarts.
	 */
	public static boolean IsLiveCoolerData = false;
	public static String newMacId = "";

	/**
	 * Shared device actor and device model; every caller of the getters below sees whatever
	 * instance was set last, so replacing one affects every screen that reads it.
	 */
	public static BluetoothDeviceActor BDA;
	public static LanratroDeviceModel model = new LanratroDeviceModel();

	public static LanratroDeviceModel getModel() {
		return model;
	}

	public static void setModel(LanratroDeviceModel model) {
		Utils.model = model;
	}

	public static final String KEY_PASSWORD = "key_password";

	private static final int sizeOfIntInHalfBytes = 8;
	private static final int halfByte = 0x0F;
	private static final int numberOfBitsInAHalfByte = 4;

	/**
	 * Shared two-byte buffer; writers and readers use the same array instance.
	 */
	public static byte[] temperatyreData = new byte[2]; // Temperature Data

	/**
	 * Holds the last dialog built by showDialogTostartLocation, replaced on each call.
	 */
	public static AlertDialog adialog;
	public static final int WEB_RESPONSE_SUCCESS = 200;
	public static final int WEB_REQUEST_LOGIN = 1;
	public static final int WEB_REQUEST_GET_TAGINFO = 2;
	/**
	 * Request codes passed to startActivityForResult by the dialogs below, so the Activity's
	 * onActivityResult can tell the Bluetooth and location results apart.
	 */
	public static final int REQUEST_ENABLE_BT = 1001;
	public static final int REQUEST_ENABLE_LOCATION = 1002;

	public static BluetoothDeviceActor getBDA() {
		return BDA;
	}

	public static void setBDA(BluetoothDeviceActor bda) {
		Utils.BDA = bda;
	}

	public static final int TIMEOUT_CONNECTION = 10000;
	public static final int TIMEOUT_WRITE = 10000;
	public static final int TIMEOUT_READ = 10000;

	public static final String BUG_FENDER_LOGIN_WEB_SERVICE = "Login Webservice";
	public static final String BUG_FENDER_TAG_INFO_SERVICE = "Tag Information Webservice";
	public static final String BUG_FENDER_FIRMWARE_DATA_SERVICE = "Firmware Destails Webservice";

	/**
	 * Upper-case digit table used by decToHex, indexed by a four-bit value.
	 */
	private static final char[] hexDigits = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	public static final String TAG_CLOUD_FRAGMENT = "tag_cloud_fragment";
	public static final String TAG_BLUETOOTH_FRAGMENT = "tag_bluetooth_fragment";
	public static final String TAG_EMD_FRAGMENT = "tag_emd_fragment";
	public static final String TAG_GBR_FRAGMENT = "tag_gbr_fragment";
	public static final String TAG_DEVICE_FRAGMENT = "tag_device_fragment";

	/**
	 * Swaps ends toward the middle in place and returns the same array, so the caller's array is
	 * changed too. For {1,2,3} it becomes {3,2,1}; null stays null and arrays of length 0 or 1 are
	 * left as they are.
	 */
	public static byte[] reverse(byte[] array) {
		if (array == null) {
			return null;
		}
		int i = 0;
		int j = array.length - 1;
		byte tmp;
		while (j > i) {
			tmp = array[j];
			array[j] = array[i];
			array[i] = tmp;
			j--;
			i++;
		}
		return array;
	}

	/**
	 * For four bytes this joins them big-endian into a signed int, for example
	 * {0x00,0x00,0x01,0x02} gives 258. The first byte is not masked, so its sign carries into the
	 * result. Lengths other than 3 and 4 return 0.
	 */
	public static int byteArrayToInt(byte[] b) {
		if (b.length == 4)
			return b[0] << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8
					| (b[3] & 0xff);
		if (b.length == 3)
			return (b[0] & 0xff) << 8
					| (b[1] & 0xff);
		else
			return 0;
	}

	/**
	 * Two hex characters make one byte, high nibble first: "1A2B" gives {0x1A,0x2B}. An odd length
	 * throws StringIndexOutOfBoundsException on the last charAt(i + 1), and a non-hex character
	 * gives digit -1 with no exception, so the byte comes out wrong.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Reads two bytes big-endian as a signed short: {0xFF,0xFE} at index 0 gives -2. index + 1
	 * must lie inside the array.
	 */
	public static short readShort(byte[] value, int index) {
		return (short) ((value[index] << 8) | (value[index + 1] & 0xff));
	}

	/**
	 * Returns count bits as '0'/'1' characters, starting start bits in from the most significant
	 * bit of the first byte. Example: {0xA5} (10100101), start 2, count 4 gives "1001". If the
	 * array ends first the string is shorter than count.
	 */
	public static String getBitSequence(byte[] ba, int start, int count) {
		int byteIndex = start / 8;
		int bitIndex = start % 8;
		StringBuilder sb = new StringBuilder();
		loop:
		for (int i = byteIndex; i < ba.length; ++i) {
			// The first byte begins at the mask for bitIndex; later bytes begin at 0x80 because
			// bitIndex is reset to 0 after each byte.
			for (int mask = 1 << (7 - bitIndex); mask > 0; mask >>= 1) {
				if (count == 0) {
					break loop;
				}
				if ((ba[i] & mask) == 0) {
					sb.append('0');
				} else {
					sb.append('1');
				}
				count--;
			}
			bitIndex = 0;
		}
		return sb.toString();
	}

	/**
	 * LOCATION_PROVIDERS_ALLOWED lists the enabled providers; null or empty means none, so the
	 * prompt dialog is shown and false returned.
	 */
	public static boolean initLocation(Context context) {
		final String provider = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider == null || provider.equals("")) {
			showDialogTostartLocation(context);
			return false;
		} else {
			return true;
		}
	}
	// --------------------show dialog to start location provider---------------

	public static void showDialogTostartLocation(final Context context) {
		if (context != null) {
			// Built with setCancelable(false), so the only way out is the OK button, which opens
			// location settings; context must be an Activity or the cast in the click handler
			// throws ClassCastException.
			adialog = new AlertDialog.Builder(context)
					.setMessage(context.getString(R.string.locationservice)).setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.strok),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									final Intent intent = new Intent(
											"android.settings.LOCATION_SOURCE_SETTINGS");
									((Activity) context).startActivityForResult(intent, Utils.REQUEST_ENABLE_LOCATION);
								}
							}).show();
		}
	}

	/**
	 * Settings opens the system Bluetooth enable request with REQUEST_ENABLE_BT, and Cancel only
	 * dismisses; context must be an Activity for the cast. A null context shows nothing.
	 */
	public static void showBluetoothDialog(String title, String message, final Context context) {
		if (context != null) {
			AlertDialog.Builder AlertDialog = new AlertDialog.Builder(context);
			AlertDialog.setPositiveButton(context.getResources()
							.getString(R.string.strsetting),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();
							// The result comes back to the Activity's onActivityResult under
							// REQUEST_ENABLE_BT.
							final Intent intent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							((Activity) context).startActivityForResult(intent, Utils.REQUEST_ENABLE_BT);

						}

					});
			AlertDialog.setNegativeButton(
					context.getResources().getString(R.string.strcancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();

						}
					});

			AlertDialog.setTitle(title);
			AlertDialog.setMessage(message);
			AlertDialog.show();
		}
	}

	// -----------------------makeintentfilter------------
	public static IntentFilter makeIntentFilter() {
		// Builds a new filter on each call with most of the action constants above. Constants left
		// out, such as ACTION_RSSI, ACTION_GBR_READ_PARAMETER_FAILED and the platform network
		// actions, are not delivered to a receiver registered with only this filter.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SETTING_TEST_DEVICE);
		intentFilter.addAction(ACTION_DEVICE_NOT_FOUND);
		intentFilter.addAction(ACTION_CONNECT_FAIL);
		intentFilter.addAction(ACTION_BATTERY_LEVEL);
		intentFilter.addAction(ACTION_DESCRIPTOR_WRITE);
		intentFilter.addAction(ACTION_DEVICE_CONNECTED);
		intentFilter.addAction(ACTION_DEVICE_DISCONNECTED);
		intentFilter.addAction(ACTION_COMMAND_WRITE);
		intentFilter.addAction(ACTION_DATE);
		intentFilter.addAction(ACTION_HUB_FIRMWARE_OLD);
		intentFilter.addAction(ACTION_CYCLE_RSSI_TEMPOFFSET);
		intentFilter.addAction(ACTION_FIRMWARE_VERSION);
		intentFilter.addAction(ACTION_INTERVAL);
		intentFilter.addAction(ACTION_EMD_LIST);
		intentFilter.addAction(ACTION_SOLLATEK_EMD);
		intentFilter.addAction(ACTION_DIAGNOSTIC_ON);
		intentFilter.addAction(ACTION_DIAGNOSTIC_OFF);
		intentFilter.addAction(ACTION_SUCCESS);
		intentFilter.addAction(HUB_ACTION_FAILED);
		intentFilter.addAction(ACTION_FAILED);
		intentFilter.addAction(ACTION_PARAMETER_READ_FAILED);
		intentFilter.addAction(ACTION_DFU);
		intentFilter.addAction(ACTION_DOOR_STATUS);
		intentFilter.addAction(ACTION_EMD_NOT_ATTACHED);
		intentFilter.addAction(ACTION_EMD_IN_DIAGNOSTIC_MODE);
		intentFilter.addAction(ACTION_DIAGNOSTIC_ALL_MODE_OFF);
		intentFilter.addAction(ACTION_SET_INTERVAL);
		intentFilter.addAction(ACTION_SET_STANDBY_ONOFF);
		intentFilter.addAction(ACTION_READ_ALL_SAVEEVENT_DATA);
		intentFilter.addAction(ACTION_NO_EVENT_FOUND);
		intentFilter.addAction(ACTION_SET_ADVERTISMENT_INTERVAL);
		intentFilter.addAction(ACTION_RESET_DEVICE);
		intentFilter.addAction(ACTION_FACTORY_RESET_DEVICE);
		intentFilter.addAction(ACTION_SENSOR_THRESOLD);
		intentFilter.addAction(ACTION_PUT_IN_DEEP_SLEEP);
		intentFilter.addAction(ACTION_MULTIPLE_PASSWORD_FAILED);
		intentFilter.addAction(ACTION_READ_SERIAL_NUMBER);
		intentFilter.addAction(ACTION_WRITE_SERIAL_NUMBER);
		intentFilter.addAction(ACTION_WRITE_MAC_ADDRESS);
		intentFilter.addAction(ACTION_FFA_PARAMETER_UPDATE);
		intentFilter.addAction(ACTION_READ_EDDYSTONE_PARAMETER);
		intentFilter.addAction(ACTION_EMD_PARAMETER_PROGRESS_UPDATE);
		intentFilter.addAction(ACTION_FFA_PARAMETER_PROGRESS_UPDATE);
		intentFilter.addAction(ACTION_FFA_PARAMETER_READING_TIMEOUT);
		intentFilter.addAction(ACTION_READ_FFA_PARAMETER_FAILED);
		intentFilter.addAction(ACTION_ERROR_IN_DOWNLOADING_FIRMWARE);
		intentFilter.addAction(ACTION_READ_GLOBAL_POWER_TX);
		intentFilter.addAction(ACTION_WRITE_GLOBAL_POWER_TX);
		intentFilter.addAction(ACTION_READ_EVENT_COUNT);
		intentFilter.addAction(ACTION_READ_BATTERY_MODE_TIMEOUT);
		intentFilter.addAction(ACTION_WRITE_BATTERY_MODE_TIMEOUT);
		intentFilter.addAction(ACTION_BEACON_FRAME_TYPE);
		intentFilter.addAction(ACTION_GBR_LIST);
		intentFilter.addAction(ACTION_GBR_PARAMETER_PROGRESS_UPDATE);
		intentFilter.addAction(ACTION_WRITE_GBR_PARAMETER);
		intentFilter.addAction(ACTION_SAVE_GBR_PARAMETER);
		intentFilter.addAction(ACTION_FAILED_GBR_PARAMETER);
		intentFilter.addAction(ACTION_CANCEL_GBR_PARAMETER);

		intentFilter.addAction(ACTION_GBR_RESET_DOOR_OPENING);
		intentFilter.addAction(ACTION_GBR_TOGGLE_ECO_MODE);
		intentFilter.addAction(ACTION_GBR_RESET_FTB);
		intentFilter.addAction(ACTION_GBR_RESTORE_FACTORY);
		intentFilter.addAction(ACTION_PROVIDE_MULTIPLE_PASSWORD);
		return intentFilter;

	}

	/**
	 * Convert byte to hex
	 *
	 * @param items byte
	 * @return String
	 */
	public static String byteArrayToHex(byte[] items) {
		// Null input returns "", and any exception is logged and also yields "".
		try {
			StringBuilder sb;
			if (null != items) {
				sb = new StringBuilder();
				for (byte b : items) {
					// %02x gives two lower-case digits per byte with no separator; Formatter
					// converts a negative byte to its unsigned two-digit form, so 0xAB prints as
					// "ab".
					sb.append(String.format("%02x", b));
				}
			} else {
				return "";
			}

			return sb.toString();

		} catch (Exception e) {
			MyBugfender.Log.e("byteArrayToHex", e);
		}
		return "";
	}

	// ---crate dialog----

	public static void alertDialog(final Context context, String message) {
		// Shows an app-titled message with a single OK button that just dismisses it; a null
		// context does nothing.
		if (context != null) {
			AlertDialog.Builder alerdialog = new AlertDialog.Builder(context);
			alerdialog.setTitle(context.getString(R.string.app_name));
			alerdialog.setMessage(message);
			alerdialog.setPositiveButton(
					context.getResources().getString(R.string.strok),
					(dialog, which) -> dialog.dismiss());
			alerdialog.create().show();
		}
	}

	// --------hide keyboard-----------
	public static void hidekeyboard(Context ctx) {
		// ctx must be an Activity because of the cast on the next line.
		final InputMethodManager inputManager = (InputMethodManager) ctx
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to use, so the method returns without
		// hiding anything.
		final View v = ((Activity) ctx).getCurrentFocus();
		if (v == null)
			return;
		inputManager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// -----------------check internet-----------
	public static boolean isNetworkAvailable(final Context context) {
		// Returns true only when mobile data or Wi-Fi reports connected or connecting; a null
		// context, missing ConnectivityManager or missing network info all give false.
		if (context != null) {
			final ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				final NetworkInfo mobileDataInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo WifiInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean isMobileDataAvailable = false;
				if (mobileDataInfo != null) {
					isMobileDataAvailable = mobileDataInfo.isAvailable();
				}
				boolean isWifiAvailable = false;
				if (WifiInfo != null) {
					isWifiAvailable = WifiInfo.isAvailable();
				}
				boolean isMobileDataConnectedOrConnecting = false;
				boolean isWifiConnectedOrConnecting = false;
				// When neither network is available both flags stay false, so the connected check
				// is skipped.
				if (!isWifiAvailable && !isMobileDataAvailable) {
					isMobileDataConnectedOrConnecting = false;
					isWifiConnectedOrConnecting = false;

				} else {
					if (mobileDataInfo != null) {
						isMobileDataConnectedOrConnecting = mobileDataInfo
								.isConnectedOrConnecting();
					}
					if (WifiInfo != null) {
						isWifiConnectedOrConnecting = WifiInfo
								.isConnectedOrConnecting();
					}
				}
				if (isMobileDataConnectedOrConnecting
						|| isWifiConnectedOrConnecting) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Save preference for application
	 *
	 * @param ctx   Context
	 * @param key   String
	 * @param value String
	 */
	public static void savePreference(final Context ctx, final String key,
									  final String value) {
		try {
			// Writes into the same app_name preferences file, mode 0, that the getters below read.
			// apply() updates memory at once and writes to disk in the background. Exceptions are
			// only printed.
			SharedPreferences pref = ctx.getSharedPreferences(ctx
					.getResources().getString(R.string.app_name), 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posting to the view's message queue runs the hide on the UI thread after pending work;
	 * synchronized covers only posting the Runnable, not the hide.
	 */
	public static synchronized void hideSoftKeyboard(final View caller) {
		if (caller == null) {
			return;
		}
		try {
			// A view that is not attached to a window may never run the posted Runnable.
			caller.post(new Runnable() {
				public void run() {
					final InputMethodManager inputManager = (InputMethodManager) caller
							.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							caller.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps four fixed serial strings, compared case-insensitively, to their own preference keys;
	 * any other serial returns "". A null serial throws NullPointerException.
	 */
	public static String getFirmWareFileNameFromPref(Context context, String deviceSerialNumber) {
		String resultFileName = "";
		MyBugfender.Log.d("getFirmWareFile", "getFirmWareFileNameFromPref: deviceSerialNumber " + deviceSerialNumber);
		SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0);

		// The serial strings here must match the ones in setFirmWareFileNameToPref exactly, or a
		// stored name cannot be read back.
		if (deviceSerialNumber.equalsIgnoreCase("FFA-CD0211")) {
			resultFileName = pref.getString(KEY_FIRMWARE_SOLLATEK_FFA_FILE_NAME, "");
		} else if (deviceSerialNumber.equalsIgnoreCase("EMD-CD0211")) {

			resultFileName = pref.getString(KEY_FIRMWARE_SOLLATEK_CMD_FILE_NAME, "");
		} else if (deviceSerialNumber.equalsIgnoreCase("EMD-CD0111")) {

			resultFileName = pref.getString(KEY_FIRMWARE_LANRATRO_CMD_FILE_NAME, "");
		} else if (deviceSerialNumber.equalsIgnoreCase("IMB-SH0111")) {
			resultFileName = pref.getString(KEY_FIRMWARE_LANRATRO_HUB_FILE_NAME, "");
		}

		return resultFileName;
	}

	/**
	 * An unmatched serial still calls apply() with no changes, so nothing is stored.
	 */
	public static void setFirmWareFileNameToPref(Context context, String firmWareName, String deviceSerialNumber) {
		MyBugfender.Log.d("setFirmWareFile", "setFirmWareFileNameToPref: deviceSerialNumber " + deviceSerialNumber + " fileName " + firmWareName);

		SharedPreferences.Editor pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).edit();

		if (deviceSerialNumber.equalsIgnoreCase("FFA-CD0211")) {
			pref.putString(KEY_FIRMWARE_SOLLATEK_FFA_FILE_NAME, firmWareName);
		} else if (deviceSerialNumber.equalsIgnoreCase("EMD-CD0211")) {
			pref.putString(KEY_FIRMWARE_SOLLATEK_CMD_FILE_NAME, firmWareName);
		} else if (deviceSerialNumber.equalsIgnoreCase("EMD-CD0111")) {
			pref.putString(KEY_FIRMWARE_LANRATRO_CMD_FILE_NAME, firmWareName);
		} else if (deviceSerialNumber.equalsIgnoreCase("IMB-SH0111")) {
			pref.putString(KEY_FIRMWARE_LANRATRO_HUB_FILE_NAME, firmWareName);
		}

		// apply() updates the in-memory values first, so getFirmWareFileNameFromPref sees the new
		// name at once.
		pref.apply();
	}

	/**
	 * Stores the id as text; getFirmwareVersion later parses it as a float, so a value that is not
	 * numeric will make that read throw.
	 */
	public static void setFirmWareId(Context context, String fileId) {
		SharedPreferences.Editor pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).edit();
		pref.putString(KEY_FIRMWARE_VERSION, fileId);
		pref.apply();
	}

	/**
	 * An unset or empty value gives 0.0; a non-numeric stored string makes Float.parseFloat throw
	 * NumberFormatException, which is not caught here.
	 */
	public static float getFirmwareVersion(Context context) {
		SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0);
		String version = pref.getString(KEY_FIRMWARE_VERSION, "");
		float result = 0.0f;
		if (!TextUtils.isEmpty(version)) {
			result = Float.parseFloat(version);
		}
		return result;
	}

	/**
	 * Each setter and getter pair below shares one boolean key in the app_name preferences file;
	 * an unset key reads as false.
	 */
	public static void setDownloadingStatus(Context context, boolean flag){
		SharedPreferences.Editor pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).edit();
		pref.putBoolean(KEY_DOWNLOADING_STATUS, flag);
		pref.apply();
	}

	public static boolean getDownloadingStatus(Context context){
		boolean flag = false;
		SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0);
		flag = pref.getBoolean(KEY_DOWNLOADING_STATUS, false);
		return flag;
	}

	public static void setIsErrorInDownload(Context context, boolean flag){
		SharedPreferences.Editor pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).edit();
		pref.putBoolean(KEY_DOWNLOADING_ERROR_STATUS, flag);
		pref.apply();
	}

	public static boolean getIsErrorInDownload(Context context){
		boolean flag = false;
		SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0);
		flag = pref.getBoolean(KEY_DOWNLOADING_ERROR_STATUS, false);
		return flag;
	}

	public static void setIsDeviceInDFUMode(Context context, boolean flag){
		SharedPreferences.Editor pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0).edit();
		pref.putBoolean(KEY_IS_DEVICE_IN_DFU_MODE, flag);
		pref.apply();
	}

	public static boolean getIsDeviceInDFUMode(Context context){
		boolean flag = false;
		SharedPreferences pref = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0);
		flag = pref.getBoolean(KEY_IS_DEVICE_IN_DFU_MODE, false);
		return flag;
	}

	public static String hexToBin(byte bv) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb = new StringBuilder(String.format("%8s", Integer.toBinaryString(Integer.parseInt(String.valueOf(bv), 16))).replace(' ', '0'));
		return sb.toString();
	}

	/**
	 * Parses s as hex and pads the binary text to eight characters on the left: "A5" gives
	 * "10100101", "3" gives "00000011". Values above 0xFF give more than eight characters; invalid
	 * hex throws NumberFormatException.
	 */
	public static String hexToBin(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb = new StringBuilder(String.format("%8s", Integer.toBinaryString(Integer.parseInt(s, 16))).replace(' ', '0'));
		return sb.toString();
	}

	/**
	 * Writes every bit most significant first, eight characters per byte: {0x05} gives "00000101".
	 */
	public static String toBinary( byte[] bytes )
	{
		StringBuilder sb = new StringBuilder(bytes.length * Byte.SIZE);
		// Shift binds tighter than &, so each byte is shifted left by the bit's position and bit 7
		// tested; the 0x80 mask hides sign extension.
		for( int i = 0; i < Byte.SIZE * bytes.length; i++ )
			sb.append((bytes[i / Byte.SIZE] << i % Byte.SIZE & 0x80) == 0 ? '0' : '1');
		return sb.toString();
	}

	/**
	 * Formats the gap between two millisecond times, in either order since the absolute value is
	 * used. Example: a gap of 3725000 ms gives "1h 2m 5s Ago"; under one second gives "Now".
	 */
	public static synchronized String getTime(long starttime, long stoptime) {
		String totaltime = "";
		int seconds;
		long minutes;
		int hrs;
		try {
			long diff = starttime - stoptime;
			long diffabs = Math.abs(diff);
			hrs = (int) (diffabs / (1000 * 60 * 60));
			minutes = (int) (diffabs / (1000 * 60)) % 60;
			seconds = (int) (diffabs / 1000) % 60;
			if (hrs == 0 && minutes == 0 && seconds == 0) {
				totaltime = "Now";
			} else {
				// Seconds always appear, while minutes and hours are prefixed only when non-zero,
				// so 3605000 ms gives "1h 5s Ago".
				totaltime = seconds + "s Ago";
				if (minutes != 0) {
					totaltime = minutes + "m " + totaltime;
				}
				if (hrs != 0) {
					totaltime = hrs + "h " + totaltime;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totaltime;
	}

	/**
	 * Matches by the full class name returned by ComponentName.getClassName, so serviceName must
	 * be fully qualified.
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE))
			if (service.service.getClassName().equals(serviceName)) {
				return true;
			}
		return false;
	}

	/**
	 * Splits "k1=v1&k2=v2" into key/value models in order of first appearance. A null string
	 * throws NullPointerException; an empty one gives one entry with an empty key and value.
	 */
	public static List<SollatekKeyValueModel> getData(String hexData) {
		List<SollatekKeyValueModel> stringArrayList;
		stringArrayList = new ArrayList<>();
		String[] vals;
		List<String> strings = new ArrayList<>();

		vals = hexData.split("&");
		if (vals != null && vals.length > 0) {
			Collections.addAll(strings, vals);
		}

		if (strings.size() > 0) {

			Map<String, String> map = new LinkedHashMap<>();
			for (String group : strings) {
				// A part without '=' or with more than one ("a=1=2") gets the value ""; a repeated
				// key keeps its first position in the LinkedHashMap but takes the last value.
				String[] pair = group.split("=");
				if (pair.length == 2)
					map.put(pair[0], pair[1]);
				else
					map.put(pair[0], "");
			}
			if (map.size() > 0) {
				Set<Map.Entry<String, String>> set = map.entrySet();
				if (set != null && set.size() > 0) {

					Iterator<Map.Entry<String, String>> iterator = set.iterator();
					if (iterator != null) {
						while (iterator.hasNext()) {
							Map.Entry<String, String> mentry = iterator.next();
							String key = mentry.getKey().toString();
							String value = mentry.getValue().toString();

							MyBugfender.Log.d("SollatekKeyValueModel", "getData: key --> value " + key + " --> " + value);

							SollatekKeyValueModel model = new SollatekKeyValueModel();
							model.setKey(key);
							model.setValue(value);
							stringArrayList.add(model);
						}
					}
				}
			}
		}
		return stringArrayList;
	}

	/**
	 * Returns the shared static newMacId field.
	 */
	public static String getNewMacId() {
		return newMacId;
	}

	// Readable name for a parameter key
	public static String getParameterNameFromKey(String key) {
		String parameterName = "";

		// Null, empty and unknown keys all give "", so callers cannot tell a missing key from an
		// unmapped one.
		if (!TextUtils.isEmpty(key)) {
			switch (key) {
				case "probe_selection":
					parameterName = "Probe Selection";
					break;

				case "temperature_control":
					parameterName = "Temperature Control";
					break;

				case "defrost_control":
					parameterName = "Defrost Control";
					break;

				case "voltage_protection":
					parameterName = "Voltage Protection";
					break;

				case "delays_timers":
					parameterName = "Delays Timers";
					break;

				case "condenser_control":
					parameterName = "Condenser Control";
					break;

				case "lights_control":
					parameterName = "Lights Control";
					break;

				case "door_s_w":
					parameterName = "Door S/W";
					break;

				case "power_on_off":
					parameterName = "Power ON/OFF";
					break;

				case "pull_down":
					parameterName = "Pull Down";
					break;

				case "evaporator_fan":
					parameterName = "Evaporator Fan";
					break;

				case "winter_mode":
					parameterName = "Winter Mode";
					break;

				case "ambient_temperature":
					parameterName = "Ambient Temperature";
					break;

				case "long_life_saving":
					parameterName = "Long Life Saving";
					break;

				case "identification":
					parameterName = "Identification";
					break;

				case "learning_algorithm":
					parameterName = "Learning Algorithm";
					break;

				case "movement_durations":
					parameterName = "Movement Durations";
					break;

				case "stabilizer":
					parameterName = "Stabiliser";
					break;

				default:
					parameterName = "";
					break;
			}

		}
		return parameterName;
	}

	/**
	 * Strips leading '-' and '0' characters, then puts the sign back. Examples: "-007.50" gives
	 * "-7.5", "0.5" stays "0.5" by the '.' rule, "000" gives "0". Strings shorter than 2, or whose
	 * first character is neither '-' nor '0', come back unchanged.
	 */
	public static String trimLeadingZeros(String value) {
		String result;

		int loopCount = 0;
		int length = value.length();
		if (length < 2) return value;

		// Stops one short of the end so at least one character is always left: for "000" loopCount
		// ends at 2 and the result is "0".
		for (; loopCount < length - 1; loopCount++) {
			char ch = value.charAt(loopCount);

			if (ch == '-' || ch == '0') continue;
			break;

		}
		if (loopCount == 0) return value;

		result = value.substring(loopCount);

		// Skipping the zeros of "0.5" leaves ".5", so a zero is added back before the decimal
		// point.
		if (result.charAt(0) == '.') {
			result = '0' + result;
		}
		// Non-integers go through Float to drop trailing zeros, as "7.50" becomes "7.5";
		// non-numeric text throws NumberFormatException here.
		if(!isStringInteger(result)) {
			Float f = Float.parseFloat(result);
			result = String.valueOf(f);
		}

		// The sign comes from the original string; "-0" parses as -0.0, which is not below 0, so
		// it becomes "0".
		if (isStringNegative(value)) {
			result = '-' + result;
		}

		return result;
	}

	/**
	 * True only for text that Integer.parseInt accepts, so decimals, values beyond the int range
	 * and null all return false.
	 */
	public static boolean isStringInteger(String str) {
		try {
			Integer i = Integer.parseInt(str);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Non-numeric and null input return false instead of throwing.
	 */
	public static boolean isStringNegative(String str)
	{
		try {
			double val = Double.parseDouble(str);
			if( val < 0 )
				return true;
			else
				return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Uses the raw offset, which leaves out daylight saving, converted to minutes: UTC+05:30 gives
	 * 330, and zones west of UTC give negative values.
	 */
	public static int getTimeZoneOffSet() {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		int toffset = tz.getRawOffset();

		return (int) TimeUnit.MINUTES.convert(toffset, TimeUnit.MILLISECONDS);
	}

	/**
	 * Formats seconds as "HH:MM" with seconds dropped and hours not wrapped: 3725 gives "01:02",
	 * 90000 gives "25:00".
	 */
	public static String getHourAndMinuteFromSecond(int result) {
		// The multiply is done in int, so inputs above 2147483 seconds overflow.
		result = result * 1000;
		int hour = (int) ((result / (1000 * 60 * 60)));
		// total number of minutes
		int totalMinutes = (int) (result / (1000 * 60));
		// actual number of current minutes
		int minutes = totalMinutes % 60;
		MyBugfender.Log.d("Mins", "getHourAndMinuteFromSecond: result " + result + " Hours " + hour + " Mins " + minutes);
		return String.format(Locale.ENGLISH, "%02d:%02d", hour, minutes);
	}

	/**
	 * Formats seconds as "MM:SS" with hours dropped: 3725 gives "02:05". The same int overflow
	 * above 2147483 seconds applies.
	 */
	public static String getMinuteFromSecond(int result) {
		result = result * 1000;
		int totalMinutes = (int) (result / (1000 * 60));
		// actual number of current minutes
		int minutes = totalMinutes % 60;
		int totalSecond = (int) (result / (1000));
		long second = totalSecond % 60;
		MyBugfender.Log.d("Mins", "getMinuteFromSecond: result " + result + " Mins " + minutes + " Secs " + second);
		return String.format(Locale.ENGLISH, "%02d:%02d", minutes, second);
	}

	/**
	 * Colons are removed first, so "AA:BB" and "AABB" both give {0xAA,0xBB}; non-hex text throws
	 * NumberFormatException.
	 */
	public static byte[] hexToBytes(String s) {
		s = s.replace(":", "");
		int len = s.length();
		byte[] data = new byte[len / 2];
		// With an odd length the last character is skipped, since i + 1 < len fails, and the array
		// is sized len / 2.
		for (int i = 0; i + 1 < len; i += 2) {
			data[i / 2] = Integer.valueOf(Integer.parseInt(s.substring(i, i + 2), 16)).byteValue();

		}
		return data;

	}

	/**
	 * Parses a decimal string to a byte through its hex text. Values from 0 to 127 round-trip
	 * ("100" gives 100); larger or negative values fail in Byte.parseByte and return -1.
	 */
	public byte getHexFromString(String val) {
		try {
			return Byte.parseByte(Integer.toHexString(Integer.valueOf(Integer.parseInt(val))), 16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -0x01;
	}

	/**
	 * Inverse of encodeSerial: reads mc as base 11, where digit 0 prints as 'a' and digits 1 to 10
	 * print as '0' to '9'. Example: 25 is 2·11 + 3, giving "12". Zero or negative input returns
	 * "".
	 */
	public static String decodeSerial(long mc) {
		String result = "";
		// Digits come out least significant first, so the array is reversed below; encodeSerial
		// never makes a zero digit, so its values decode without 'a'.
		char[] chars = "a0123456789".toCharArray();
		while (mc > 0) {
			result += chars[(int) (mc % 11)];
			mc = mc / 11;
		}
		char[] r = result.toCharArray();
		for (int i = 0; i < r.length / 2; i++) {
			char c = r[i];
			r[i] = r[r.length - 1 - i];
			r[r.length - 1 - i] = c;
		}
		return new String(r);
	}

	/**
	 * The input is parsed as a decimal number, not hex; hex text and back gives the same number,
	 * so the result is its low byte: "30" gives 0x1E and "300" gives 0x2C. Negative input throws,
	 * because "ffffffff" is too large for Integer.parseInt.
	 */
	public static byte getCommandByte(String commandHex) {
		return (byte) ((Integer.parseInt(Integer.toHexString(Integer.parseInt(commandHex)),
				16)) & 0xFF);

	}

	/**
	 * Same conversion as getCommandByte: decimal text to its low byte.
	 */
	public static byte getSubCommandByte(String subCommandHex) {
		return (byte) ((Integer.parseInt(Integer
				.toHexString(Integer.parseInt(subCommandHex)), 16)) & 0xFF);

	}

	/**
	 * Same conversion as getCommandByte: decimal text to its low byte.
	 */
	public static byte getParameterByte(String parameterHex) {
		return (byte) ((Integer.parseInt(Integer.toHexString(Integer.parseInt(parameterHex)),
				16)) & 0xFF);
	}

	/**
	 * Builds all eight hex digits of v and keeps the last two, which is the low byte in upper
	 * case: 30 gives "1E", -1 gives "FF".
	 */
	public static String decToHex(int v) {
		String hex;
		final StringBuilder sb = new StringBuilder(8);
		sb.setLength(8);
		for (int i = 8 - 1; i >= 0; --i) {
			sb.setCharAt(i, hexDigits[v & 0xF]);
			v >>= 4;
		}
		hex = sb.toString();
		// The builder always has length 8, so this branch always runs.
		if (hex.length() > 2) {
			hex = hex.substring((hex.length() - 2), hex.length());
		}
		return hex;
	}

	/**
	 * Maps each decimal digit d to d + 1 and reads them as base 11; any other character is
	 * skipped. Example: "12" gives 2·11 + 3 = 25, and "A-12" gives the same. More than 18 digits
	 * can overflow the long.
	 */
	public static long encodeSerial(String sc) {
		long result = 0;
		for (int i = 0; i < sc.length(); i++) {
			if ('0' <= sc.charAt(i) && sc.charAt(i) <= '9') {
				result *= 11;
				result += (sc.charAt(i) - '0' + 1);
			}
		}
		return result;
	}

	/**
	 * Reads the first four bytes big-endian as a signed int, so values with the top bit set come
	 * out negative; fewer than four bytes throws BufferUnderflowException.
	 */
	public static int readUInt(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getInt();
	}

	/**
	 * Upper-case digit table used by bytesToHex.
	 */
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Gives upper-case hex with colons between byte pairs: {0xAA,0x0B} gives "AA:0B". An empty
	 * array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}

		return getMacFormate(new String(hexChars));
	}

	public static String getMacFormate(String value) {
		StringBuilder sb = null;
		sb = new StringBuilder(value);
		// Each insert shifts the text by one, so the next slot is three ahead and i / 3 makes up
		// for the added colons. For "AABBCC": insert at 2, then 5, then stop at 8, giving
		// "AA:BB:CC".
		for (int i = 2; i < value.length() + i / 3; i += 3) {
			sb.insert(i, ':');
		}
		return sb.toString();
	}

	/**
	 * Removes every '0' from the right end: "1.500" gives "1.5" and "100" gives "1". A string of
	 * only zeros gives "", and null gives null.
	 */
	public static String removeTrailingZeros(String numStr){
		if(numStr == null){
			return null;
		}else{
			char[] reversedStr = numStr.toCharArray();
			int length = numStr.length() - 1;
			int i = length;
			// iterate reversedStr from right until not '0'
			for(; i >= 0; i--){
				if( reversedStr[i] != '0' ){
					break;
				}
			}
			// Are there any zeros ?
			if( ++i != length+1 ){
				// i is now the index just after the last non-zero character, so the substring
				// keeps everything up to it.
				numStr = numStr.substring(0, i);
			}
			return numStr;
		}

	}

	/**
	 * Null-safe emptiness check: null and "" both return true.
	 */
	public static synchronized boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * Below API 23 this always returns true. Otherwise it returns true only if the app already
	 * ignores battery optimizations; if not, it opens the system request screen and returns false
	 * without waiting for the user's choice.
	 */
	public static boolean isDozeWhiteListing(Activity activity) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intent = new Intent();
				String packageName = activity.getPackageName();

				PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
				if (pm.isIgnoringBatteryOptimizations(packageName))
					return true;

				String WHITE_LIST_BATTERY_ACTION = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;
				intent.setAction(WHITE_LIST_BATTERY_ACTION);
				intent.setData(Uri.parse("package:" + packageName));
				activity.startActivity(intent);
			} else {
				// Exceptions are logged and fall through to false.
				return true;
			}


		} catch (Exception e) {
			e.printStackTrace();
			MyBugfender.Log.e("isDozeWhiteListing", e);
		}

		return false;
	}

	/**
	 * Looks the address up in the white-list table, then in the unassigned table, and finally uses
	 * the ProvidePassword string resource, so a normal run never returns empty. An exception is
	 * logged and returns whatever was found before it, which may be "".
	 */
	public static synchronized String getDefaultBLEPassword(Context context, String newMacId) {
		String resultPassword = "";
		try {
			// quotes are doubled so the address cannot break out of the SQL literal
			String macAddress = String.valueOf(newMacId).replace("'", "''");
			// Only the first matching row is used if several share the address.
			List<SqLiteWhiteListDeviceModel> whiteListDeviceModelList = new SqLiteWhiteListDeviceModel().load(context.getApplicationContext(), String.format("MacAddress = '%s'", macAddress));
			if (whiteListDeviceModelList != null && whiteListDeviceModelList.size() > 0) {
				SqLiteWhiteListDeviceModel model = whiteListDeviceModelList.get(0);
				if (model != null) {
					resultPassword = model.getDefaultPassword();
					MyBugfender.Log.d(BluetoothDeviceActor.TAG, "MacAddress => " + newMacId + " WhiteList DefaultPassword => " + resultPassword);
				}
			}

			// The unassigned table is queried only when the white-list gave no password or an
			// empty one.
			if (TextUtils.isEmpty(resultPassword)) {
				List<SqLiteUnassignedDeviceModel> unAssignedDeviceModelList = new SqLiteUnassignedDeviceModel().load(context.getApplicationContext(), String.format("MacAddress = '%s'", macAddress));
				if (unAssignedDeviceModelList != null && unAssignedDeviceModelList.size() > 0) {
					SqLiteUnassignedDeviceModel model = unAssignedDeviceModelList.get(0);
					if (model != null) {
						resultPassword = model.getDefaultPassword();
						MyBugfender.Log.d(BluetoothDeviceActor.TAG, "MacAddress => " + newMacId + " Unassigned DefaultPassword => " + resultPassword);
					}
				}
			}
			if (TextUtils.isEmpty(resultPassword)) {
				resultPassword = context.getResources().getString(R.string.ProvidePassword);
			}
		} catch (Exception e) {
			MyBugfender.Log.e(BluetoothDeviceActor.TAG, e);
		}

		return resultPassword;
	}

	/**
	 * Index 0 to 4 selects password group 1 to 5. Unlike getDefaultBLEPassword there is no
	 * resource fallback, so an unknown index, no matching row or an exception returns null.
	 */
	public static synchronized String getMultiBLEPassword(Context context, String newMacId, int passwordIndexValue) {
		String resultPassword = null;
		try {
			// quotes are doubled so the address cannot break out of the SQL literal
			String macAddress = String.valueOf(newMacId).replace("'", "''");
			List<SqLiteWhiteListDeviceModel> whiteListDeviceModelList = new SqLiteWhiteListDeviceModel().load(context.getApplicationContext(), String.format("MacAddress = '%s'", macAddress));
			if (whiteListDeviceModelList != null && whiteListDeviceModelList.size() > 0) {
				SqLiteWhiteListDeviceModel model = whiteListDeviceModelList.get(0);
				if (model != null) {
					// An index outside 0 to 4 leaves resultPassword null, which also sends the
					// lookup on to the unassigned table below.
					switch (passwordIndexValue) {
						case 0:
							resultPassword = model.getPasswordGroup1();
							break;

						case 1:
							resultPassword = model.getPasswordGroup2();
							break;

						case 2:
							resultPassword = model.getPasswordGroup3();
							break;

						case 3:
							resultPassword = model.getPasswordGroup4();
							break;

						case 4:
							resultPassword = model.getPasswordGroup5();
							break;

						default:
							break;
					}
					MyBugfender.Log.d(BluetoothDeviceActor.TAG, "MacAddress : " + newMacId + " WhiteListDevice MultiPassword : " + resultPassword + " PasswordIndex : " + passwordIndexValue);
				}
			}

			// An empty group on the white-list row also falls through to the unassigned table's
			// matching group.
			if (TextUtils.isEmpty(resultPassword)) {
				List<SqLiteUnassignedDeviceModel> unAssignedDeviceModelList = new SqLiteUnassignedDeviceModel().load(context.getApplicationContext(), String.format("MacAddress = '%s'", macAddress));
				if (unAssignedDeviceModelList != null && unAssignedDeviceModelList.size() > 0) {
					SqLiteUnassignedDeviceModel model = unAssignedDeviceModelList.get(0);
					if (model != null) {
						switch (passwordIndexValue) {
							case 0:
								resultPassword = model.getPasswordGroup1();
								break;

							case 1:
								resultPassword = model.getPasswordGroup2();
								break;

							case 2:
								resultPassword = model.getPasswordGroup3();
								break;

							case 3:
								resultPassword = model.getPasswordGroup4();
								break;

							case 4:
								resultPassword = model.getPasswordGroup5();
								break;

							default:
								break;
						}
						MyBugfender.Log.d(BluetoothDeviceActor.TAG, "MacAddress : " + newMacId + " UnassignedDevice MultiPassword : " + resultPassword + " PasswordIndex : " + passwordIndexValue);
					}
				}
			}
		} catch (Exception e) {
			MyBugfender.Log.e("getMultiBLEPassword", e);
		}

		return resultPassword;
	}

	/**
	 * Celsius to Fahrenheit: 25 gives 77.
	 */
	public static float getCelciusToFeranhit(float value) {
		return (float) (1.8 * value + 32);
	}

	// Copies the app database to external storage
	@SuppressLint("SdCardPath")
	public static File copyDBToLocal(Activity activity) {
		// Returns null when external storage is not writable or an exception occurs before the
		// path is built.
		File archive = null;
		try {
			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {
				String currentDBPath = activity.getDatabasePath(SQLiteHelper.DATABASE_NAME).getPath();
				// The name joins the current millisecond time and the database version, so each
				// copy gets its own file name.
				String backupDBPath = System.currentTimeMillis() + "_" + Utils.getDBVersion() + "_smartcooler_lanratro.db";
				File currentDB = new File(currentDBPath);
				archive = new File(sd, backupDBPath);

				// archive is already set before this check, so a non-null result does not by
				// itself show that a copy was written.
				if (currentDB.exists()) {
					try (FileChannel src = new FileInputStream(currentDB).getChannel();
						 FileChannel dst = new FileOutputStream(archive).getChannel()) {
						// try-with-resources closes both channels even if the transfer throws.
						dst.transferFrom(src, 0, src.size());
					}
					MyBugfender.Log.d("", "Database Store : " + (archive == null ? "" : archive.getAbsolutePath()));
					showAlertDialog(activity, "Database copied to => " + archive.getAbsolutePath(), "OK", false);
				}
			}
		} catch (Exception e) {
			MyBugfender.Log.e("", e);
		}

		return archive;
	}


	/**
	 * Builds and shows the dialog on the UI thread. When isFinish is true the dialog cannot be
	 * cancelled and OK also finishes the activity; otherwise back dismisses it but touching
	 * outside does not.
	 */
	private static synchronized void showAlertDialog(Activity activity, String msg, String buttonTitle, boolean isFinish) {

		try {
			if (activity != null && activity.isFinishing() == false) {
				activity.runOnUiThread(() -> {
					// Checked again inside the Runnable because the activity may start finishing
					// between posting and running.
					if (activity != null && activity.isFinishing() == false) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(msg + "");
						if (isFinish == true)
							builder.setCancelable(false);
						else
							builder.setCancelable(true);
						builder.setPositiveButton(buttonTitle == null ? "OK" : buttonTitle, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								try {
									if (dialogInterface != null) {
										dialogInterface.dismiss();
									}
									if (isFinish == true)
										if (activity != null && activity.isFinishing() == false)
											activity.finish();
								} catch (Exception e) {
									MyBugfender.Log.e("showAlertDialog", e);
								}
							}
						});

						AlertDialog alertDialog = builder.create();
						if (isFinish == true) {
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setCancelable(false);
						} else {
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setCancelable(true);
						}
						alertDialog.show();
					}
				});
			}

		} catch (Exception e) {
			MyBugfender.Log.e("showAlertDialog", e);
		}

	}

	/**
	 * Adds the lowest bit and recurses on n >> 1: 11 (1011) gives 3. The arithmetic shift keeps a
	 * negative n at -1, never reaching 0, so n must be non-negative or the recursion overflows the
	 * stack.
	 */
	public static int countSetBits(int n) {
		if (n == 0) //we are done as no 1 is left
			return 0;
		else //if last digit is 1 add 1 else add 0
			return (n & 1) + countSetBits(n >> 1);
	}

	/**
	 * The remainder is -1 for negative shifted values, so testing against 0 works for either sign.
	 */
	public static Boolean IsBitSetInt(int b, int pos) {
		return (((b >> pos) % 2) != 0);
	}

	/**
	 * Same conversion as hexStringToByteArray, with the same odd-length and non-hex behaviour.
	 */
	public static byte[] hexToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * pos is meant to be 0 to 7; b is sign-extended to int, so for a negative byte higher
	 * positions also read as set.
	 */
	public static boolean IsBitSet(byte b, int pos) {
		return (b & (1 << pos)) != 0;
	}

	/**
	 * Tests each of the eight low bits: 0xA5 gives 4.
	 */
	public static int bitsCount(byte b) {
		int noOfBits = 0;
		for (int i = 0; i < 8; i++) {
			if ((b & (1 << i)) != 0)
				noOfBits = noOfBits + 1;
		}

		return noOfBits;
	}

	/**
	 * Counts the set bits of b.
	 */
	public static int countBits(byte b) {
		// Same count as bitsCount, scanning from bit 7 down.
		int count = 0;
		byte mask = (byte) (1 << 7);
		for (int i = 0; i < 8; i++) {
			if ((b & mask) != 0) {
				count++;
			}
			// The & 0xff drops the sign extension of the byte mask; without it the first shift of
			// -128 would give 0xC0 and test two bits at once.
			mask = (byte) ((mask & 0xff) >>> 1);
		}

		return count;
	}

	/**
	 * The database version as text, used in the backup file name in copyDBToLocal.
	 */
	public static String getDBVersion() {
		return String.valueOf(SQLiteHelper.DATABASE_VERSION);
	}

	/**
	 * Device type 1 passes at exactly its threshold (1.32 qualifies), while types 5, 2 and 4 must
	 * exceed theirs (1.04 fails for type 4, 1.05 passes). Any other type returns false.
	 */
	public static boolean isDeviceMultiplePasswordSupported(int deviceType, float firmwareVersion) {
		boolean isAllowed = false;
		if (deviceType == 1) {
			isAllowed = (firmwareVersion >= LANRATRO_FIRMWARE_VERSION);
		} else if (deviceType == 5) {
			isAllowed = (firmwareVersion > SOLLATEK_FFA_FIRMWARE_VERSION);
		} else if (deviceType == 2) {
			isAllowed = (firmwareVersion > SOLLATEK_GBR4_FIRMWARE_VERSION);
		} else if (deviceType == 4) {
			isAllowed = (firmwareVersion > LANRATRO_HUB_FIRMWARE_VERSION);
		}
		return isAllowed;
	}

	/**
	 * Counts the set bits of b, leaving out bit 2.
	 */
	public static int skipAndCountBits(byte b) {
		// Bit 2 is never counted: 0x07 gives 2 and 0xFF gives 7.
		int count = 0;
		for (int i = 0; i < 8; i++) {
			if (((b >> i) & 1) != 0 && i != 2) {
				count++;
			}
		}
		return count;
	}
}
