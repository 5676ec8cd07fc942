package com.lanratro.virtualhub;

import android.os.Environment;

import com.lanratro.common.Utils;

import java.io.File;

/**
 * Constants of the virtual hub.
 */
public class Constants {

	/**
	 * Tx power choices in dBm, the same list as Utils.globalTxPower.
	 */
	public static String[] globalTxPower = Utils.globalTxPower;

	/**
	 * Folder of the downloaded firmware files, the one the hub's Nordic DFU copies its files to.
	 */
	public static final File BASE_FOLDER = new File(Environment.getExternalStorageDirectory(), "SmartCooler");
}
