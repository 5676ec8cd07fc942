/*
 * Process-wide application object. It keeps a static reference to itself so that get() can return
 * it from anywhere. On creation it installs multidex support, starts crash and log reporting, and
 * creates and opens the shared database. Secure preferences and the RSA cipher are created lazily,
 * on the first call to their getters. The integer constants are device type codes numbered 1 to 7.
 */
package com.lanratro.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.bugfender.MyBugfender;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.lanratro.dbhelper.DBHelper;
import com.torneren.rsaencryption.RSACipher;
import com.zendeto.configuration.SPreferences;

import io.fabric.sdk.android.Fabric;

public class LanratroApplication extends MultiDexApplication {

	private static final String TAG = "LanratroApplication";
	protected static LanratroApplication instance;
	private static DBHelper dbhelper;

	private SPreferences mSecurePreferences;
	private RSACipher rsaCipher;

	public final static int LANRATRO_EMD = 1;
	public final static int SOLLATEK_GBR4 = 2;
	public final static int LANRATRO_TEST_DEVICE = 3;
	public final static int LANRATRO_HUB_DEVICE = 4;
	public final static int SOLLATEK_FFA_DEVICE = 5;
	public final static int SOLLATEK_GBR3 = 6;
	public final static int SOLLATEK_GBR1 = 7;

	public LanratroApplication() {
		super();
		// The instance is set in the constructor, so get() returns it from the moment the
		// framework builds the application object.
		instance = this;
	}

	public static LanratroApplication get() {

		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Multidex has to be installed here, before onCreate, so that classes in secondary dex
		// files can be loaded.
		MultiDex.install(this);
	}

	public DBHelper getDbhelper() {
		return dbhelper;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		//For Crashlytics
		Fabric.with(this, new Crashlytics());
		MyBugfender.init(this, "YOUR_BUGFENDER_APP_KEY", false);

		dbhelper = new DBHelper(this);
		// Failures while creating or opening the database are logged only. getDbhelper still
		// returns the helper, which may not be open.
		try {
			dbhelper.createDataBase();
			dbhelper.openDataBase();
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if(dbhelper!=null){
			dbhelper.close();
		}
	}

	public SharedPreferences getSecurePreferences() {
		if (mSecurePreferences == null) {
			// The preferences file name is the package name, an underscore and the app_name
			// string.
			mSecurePreferences = new SPreferences(getApplicationContext(), 
					"com.lanratro.main",
					getPackageName() + "_" + 
					getResources().getString(R.string.app_name));
		}
		return mSecurePreferences;
	}

	public RSACipher getRSACipher() {
		// If construction throws, this returns null, and the next call tries to construct the
		// cipher again.
		if (rsaCipher == null) {
			try {
				rsaCipher = new RSACipher();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rsaCipher;
	}
}
