/*
 * Shows a login screen that either skips ahead to the scan screen when a same-day session is
 * stored, or collects credentials and sends a login request through a background web task whose
 * result comes back in onTaskComplete. The chosen server is held in Prefix_Index, ServerName and
 * ServerURL. These are filled first from an offline server list and then from a fetched one, and
 * login is refused until the id is above zero. The gateway MAC is resolved from Common, Bluetooth
 * or the secure settings, then saved and shown. On creation the security provider is installed;
 * after a recovery dialog, onActivityResult sets a flag that onPostResume uses to retry once.
 */
package com.lanratro.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.lanratro.common.AppInfoUtils;
import com.lanratro.common.Utils;
import com.lanratro.model.WebRequestModel;
import com.lanratro.model.WebResponseModel;
import com.lanratro.services.UploadDataService;
import com.lanratro.services.VHDataUploadService;
import com.lanratro.virtualhub.Common;
import com.lanratro.webservice.WebAsyncTask;
import com.lanratro.webservice.WebInterfaceComplete;
import com.lanratro.webservice.WebServiceRequest;
import com.zendeto.androidlelibrary.server.ServerConfig;
import com.zendeto.androidlelibrary.server.ServerInfoModel;
import com.zendeto.configuration.SPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener, as the callback for the web task and as the listener for the
 * provider install, so all three kinds of event arrive in this one instance.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		WebInterfaceComplete, ProviderInstaller.ProviderInstallListener {

	private static final String TAG = "LoginActivity";
	private static final int ERROR_DIALOG_REQUEST_CODE = 1;

	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to the instance being
	 * destroyed, so a newer instance's reference is not wiped by an older one.
	 */
	public static LoginActivity loginActivity = null;

	private Context context;
	private EditText edtlogin, edtpassword;
	private CheckBox chkSavedPassword;
	private RelativeLayout relLogin;

	private ProgressDialog prgDialgo;
	private TextView txtGatewayMac;
	private TextView txtVersionNumber;
	private TextView txtPrivacyPolicy;

	private String gatewayMac = "";
	private String userName = "";
	private String password = "";

	/**
	 * Request code passed to the Play services error dialog in isPlayServiceAvailable.
	 */
	private int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	private BluetoothAdapter btAdapter;
	private TextView mSelectServerTextView;
	private SPreferences mSPreferences;
	/**
	 * Set when the Play services error dialog returns in onActivityResult, then read and reset to
	 * false in onPostResume, so a retry happens at most once per recovery.
	 */
	private boolean mRetryProviderInstall; //should retry provider install

	/**
	 * Id of the chosen server. It stays 0 until setServerDetails runs, and the login click rejects
	 * any value of 0 or less.
	 */
	private int Prefix_Index = 0;
	private String ServerName = "";
	private String ServerURL = "";

	/**
	 * Position selected in the server dialog, or -1 until it is resolved from the stored id. It
	 * keeps its value between openings of the dialog.
	 */
	private int checkedItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		loginActivity = this;
		setContentView(R.layout.loginscreen);

		// Runs in the background; the outcome is reported to onProviderInstalled or
		// onProviderInstallFailed on this activity.
		ProviderInstaller.installIfNeededAsync(this, this);

		
		Log.e(TAG, "mSPreferences: before init" );
		// Must be obtained before initScreen, because initScreen and checkLoginCall read and write
		// these preferences from their first step.
		mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
        Log.e(TAG, "onCreate: before init" );
		// May end by starting the scan screen and finishing, in which case no views are bound.
		initScreen();
	}

	/**
	 * Called at the end of initScreen because relLogin and mSelectServerTextView are only bound by
	 * findViewById there; calling it earlier would dereference null.
	 */
	private void setListener() {

		relLogin.setOnClickListener(this);
		mSelectServerTextView.setOnClickListener(this);

	}

	private void initScreen() {

		Log.e(TAG, "initScreen: initStart" );
		Common.isDozeWhiteListing(this);

		// Written on every launch before the stored credentials are read.
		mSPreferences.setAppType(context, BuildConfig.APP_TYPE);

		userName = mSPreferences.getUserName(this);
		password = mSPreferences.getPassword(this);

		// A false result means moveToNextPage has already started the scan screen and finished
		// this activity, so all view setup is skipped and the view fields stay null.
		if(!checkLoginCall()) {
			return;
		}

		edtlogin = (EditText) findViewById(R.id.loginscreen_edt_email);
		boolean rememberMe = mSPreferences.getRememberMe(this);
		// Both fields are prefilled only when remember-me was saved; otherwise they start empty
		// even if a user name is stored.
		edtlogin.setText(rememberMe ?  mSPreferences.getUserName(this) : "");
		edtpassword = (EditText) findViewById(R.id.loginscreen_edt_password);
		edtpassword.setText(rememberMe ? mSPreferences.getPassword(this) : "");

		relLogin = (RelativeLayout) findViewById(R.id.loginscreen_rel_login);

		chkSavedPassword = (CheckBox) findViewById(R.id.chkSavedPassword);

		txtVersionNumber = (TextView) findViewById(R.id.txtVersionNumber);

		txtVersionNumber.setText("v1.66.2");

		txtPrivacyPolicy = (TextView) findViewById(R.id.txtPrivacyPolicy);
		mSelectServerTextView = (TextView) findViewById(R.id.mSelectServerTextView);

		txtGatewayMac = (TextView) findViewById(R.id.txtGatewayMac);

		// Puts the cursor after any prefilled text.
		edtlogin.setSelection(edtlogin.getText().length());
		edtpassword.setSelection(edtpassword.getText().length());

		gatewayMac = Common.getVHMacAddress(this);
		
		// An empty address, or this fixed placeholder address, is treated as unknown. The
		// Bluetooth lookup then replaces gatewayMac and also saves and displays the result through
		// getMac.
		if (TextUtils.isEmpty(gatewayMac) || gatewayMac.equalsIgnoreCase("02:00:00:00:00:00")) {
			getVHMacAddresFromBluetooth();
		}

		// This can overwrite the text already set by getMac, using the same gatewayMac value.
		txtGatewayMac.setText("Gateway Mac : " + gatewayMac);

		// The box is ticked only when a password was restored, which needs remember-me to have
		// been saved.
		if (edtpassword.getText().length() > 0) {
			chkSavedPassword.setChecked(true);
		}

		// A long press on the MAC label opens the release history dialog.
		txtGatewayMac.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				showVersionHistory();

				return true;
			}
		});

		setPrivacyPolicyText();

		txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://docs.google.com/gview?embedded=true&url=https://apps.vendor.example/policies/privacy/Privacy_Policy.pdf"));
				startActivity(i);
			}

		});

		
		Log.e(TAG, "initScreen: initEnd setListener" );
		// setListener must run before getServerInfo only because both rely on views bound above;
		// getServerInfo writes the server name into mSelectServerTextView through
		// setServerDetails.
		setListener();
		getServerInfo();

        Log.e(TAG, "initScreen: initEnd getServerInfo" );
	}





	private void setPrivacyPolicyText()
	{
		String privacy_policy = getResources().getString(R.string.privacy_policy);
		SpannableString content = new SpannableString(privacy_policy);
		// The underline covers the whole string, from index 0 to its length.
		content.setSpan(new UnderlineSpan(), 0, privacy_policy.length(), 0);
		txtPrivacyPolicy.setText(content);
	}

	/**
	 * With no stored server name, the stored login is wiped and the result is true, with no date
	 * check made. With a full stored login, the result is false only when the last login was on
	 * the same calendar day.
	 */
	private boolean checkLoginCall() {
		/**
		 * if no server is selected, reset the stored session and show the login screen;
		 * returns false when the user is moved on to the next page
		 */

		if(TextUtils.isEmpty(mSPreferences.getServerName(this))){
			mSPreferences.setIsLogout(this, true);
			mSPreferences.setIsSessionExpired(this, true);
			mSPreferences.setPrefix_Index(this, 0);
			mSPreferences.setUserName(this, "");
			mSPreferences.setPassword(this, "");
			mSPreferences.logoutUser(this);
			return true;
		}

		/*
		* check if session expire or logout
		* */

		if(!TextUtils.isEmpty(mSPreferences.getUserName(this)) && !TextUtils.isEmpty(mSPreferences.getPassword(this))  && !mSPreferences.getIsLogout(this)) {
			// Auto-login needs a stored user name, a stored password and no logout flag. The day of
			// the last login is compared with today's. On a match the user goes straight on;
			// otherwise the session is marked expired and the stored token is cleared.
			long lastLoginTime = mSPreferences.getLastLogin(this);

			Calendar dbTime = Calendar.getInstance();
			dbTime.setTimeInMillis(lastLoginTime);

			Calendar currentTime = Calendar.getInstance();

			// Both the day of the year and the year must match. For example, day 40 of one year
			// against day 40 of the next differs in YEAR and counts as expired. A login at 23:59
			// followed by a launch at 00:01 falls on different days and also expires.
			if(currentTime.get(Calendar.DAY_OF_YEAR) == dbTime.get(Calendar.DAY_OF_YEAR) && currentTime.get(Calendar.YEAR) == dbTime.get(Calendar.YEAR)) {
				moveToNextPage();
				return false;
			} else {
				// Falls through to return true, so the login form is built. The cleared token and
				// the logout flag stop the next launch from auto-logging in.
				Common.showAlertDialog(this, getResources().getString(R.string.session_expire), null);
				mSPreferences.setIsLogout(this, true);
				mSPreferences.setBdToken(this, "");
				mSPreferences.setIsSessionExpired(getApplicationContext(), true);
			}
		}

		return true;
	}

	private void moveToNextPage() {
		// Clears the logout flag so the next launch passes the auto-login check. finish removes
		// the login screen from the back stack.
		mSPreferences.setIsLogout(this, false);
		startActivity(new Intent(this, ScanActivity.class));
		finish();
	}

	/**
	 * On API 23 and above the address is read only when Utils.initLocation returns true and an
	 * adapter exists. Below 23 a missing adapter gives a toast instead. Build.VERSION.SDK is a
	 * string, so it is parsed to an int for the comparison.
	 */
	private void getVHMacAddresFromBluetooth() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();;

		if(Integer.valueOf(Build.VERSION.SDK) >= 23) {
			if (Utils.initLocation(this) && btAdapter != null) {
				if (btAdapter.isEnabled()) {
					gatewayMac = btAdapter.getAddress();
					MyBugfender.Log.d(TAG, "getVHMacAddresFromBluetooth gatewayMac "+gatewayMac );
				} else {
					Utils.showBluetoothDialog("Alert",getString(R.string.turnonBluetooth),this);
				}
			}
		} else {
			if(btAdapter != null) {
				if (btAdapter.isEnabled()) {
					gatewayMac = btAdapter.getAddress();
					MyBugfender.Log.d(TAG, "getVHMacAddresFromBluetooth gatewayMac "+gatewayMac );
				} else {
					Utils.showBluetoothDialog("Alert", getString(R.string.turnonBluetooth), this);
				}
			}else {
				Toast.makeText(this, "Either bluetooth is not enabled or not found", Toast.LENGTH_SHORT).show();
			}
		}
		// Runs on every branch, even when no Bluetooth address was read. getMac then tries the
		// secure setting and uses gatewayMac only if that read throws.
		getMac(gatewayMac);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles two results: the Play services recovery dialog, and the Bluetooth enable request
		// shown by Utils.showBluetoothDialog.
		switch (requestCode) {
			case ERROR_DIALOG_REQUEST_CODE:
				// provider installation is retried in onPostResume
				mRetryProviderInstall = true;
				MyBugfender.Log.d(TAG, "onActivityResult mRetryProviderInstall => " + mRetryProviderInstall);
				break;
			default:
				// After Bluetooth is enabled, the address is read again. Only the placeholder
				// value leads on to getMac; any other address is kept in gatewayMac without being
				// saved or shown here.
				if(requestCode == Utils.REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
					btAdapter = BluetoothAdapter.getDefaultAdapter();;
					gatewayMac = btAdapter.getAddress();

					if(gatewayMac.equalsIgnoreCase("02:00:00:00:00:00")) {
						getMac(gatewayMac);
					}
				}
				break;
		}
	}

	/**
	 * The mac argument is used only as the fallback when reading the secure setting throws. A null
	 * returned by Settings.Secure.getString is stored and shown as it is.
	 */
	private void getMac(String mac) {
		try {
			gatewayMac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
			gatewayMac = mac;
		}

		// Saved before being displayed; txtGatewayMac must already be bound, which initScreen
		// ensures before either caller can reach this.
		mSPreferences.setGatewayMacAddress(this, gatewayMac);

		MyBugfender.Log.d(TAG, "GatewayMac => " + gatewayMac);
		txtGatewayMac.setText("Gateway Mac : " + gatewayMac);
	}

	/**
	 * Reads the raw release history resource into one string. If an IOException occurs, message
	 * stays null and the dialog is still shown, with only its OK button.
	 */
	private void showVersionHistory() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String message = null;
		InputStream is;
		try {
			is = getResources().openRawResource(R.raw.release_history);
			message = com.zendeto.androidlelibrary.Utils.readStringFromStream(is);
			is.close();

		} catch (IOException e) {
			MyBugfender.Log.e(TAG, e);
		}

		builder.setMessage(message).setCancelable(true)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						if (dialog != null) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								MyBugfender.Log.e(TAG, e);
							}
						}
					}
				}).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// Checks run in order: empty fields, then a selected server, then stopping the upload
		// service, then checkNullInput, then the network. Only when all pass is registerUser
		// called.
		case R.id.loginscreen_rel_login:

			String userName = edtlogin.getText().toString();
			String userPassword = edtpassword.getText().toString();

			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPassword)) {
				Common.showAlertDialog(this, "Please enter Username and password", null);
				return;
			}

			if (Prefix_Index <= 0) {
				Common.showAlertDialog(this, "Please select server first.", null);
				return;
			}

			// Any running UploadDataService is stopped before a new login request is sent.
			if(com.zendeto.androidlelibrary.Utils.isServiceRunning(context, UploadDataService.class.getName())) {
				Intent svc = new Intent(context, UploadDataService.class);
				context.stopService(svc);
			}

			// An empty string means both fields are filled. Since empty fields already returned
			// above, this branch normally reaches the network check.
			String inputError = checkNullInput();
			if (inputError.equalsIgnoreCase("")) {

				if (Utils.isNetworkAvailable(this)) {
					registerUser();
				} else {
					Utils.alertDialog(this, context.getResources().getString(R.string.nointernet));
				}

			} else {
				Utils.alertDialog(this, inputError);
			}

			break;

		case R.id.mSelectServerTextView:
			handleSelectServerClick();
			break;

		default:
			break;
		}
	}

	/**
	 * When pending upload data exists and a full login is stored (id above zero, user name,
	 * password and server name), switching servers is blocked and an upload is offered instead. In
	 * any other case the server list opens.
	 */
	private void handleSelectServerClick() {
		Log.e(TAG, "handleSelectServerClick: isDataAvailableForUpload => " + VHDataUploadService.isDataAvailableForUpload(this));
		if(VHDataUploadService.isDataAvailableForUpload(this) && mSPreferences.getPrefix_Index(this) > 0
				&& !TextUtils.isEmpty(mSPreferences.getUserName(this)) && !TextUtils.isEmpty(mSPreferences.getPassword(this)) && !TextUtils.isEmpty(mSPreferences.getServerName(this))) {
			Common.showAlertDialog(this, "Data Exist", "Must Need To Upload Pending Data Before Switch Server",
					"Upload ", true,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startPendingDataUploading();
						}
					}
			);
		} else {
			changeServer();
		}
	}

	/**
	 * Credentials and the server id come from the stored preferences, not from the edit fields.
	 * The string extra keys must match the names the upload service reads.
	 */
	private void startPendingDataUploading() {
		if(Utils.isNetworkAvailable(getApplicationContext())) {
			Intent intent = new Intent(Intent.ACTION_SYNC, null,
					getApplicationContext(), VHDataUploadService.class);
			intent.putExtra("extra_ShowProgressDialog_Enable", true);
			intent.putExtra("extra_Login_Enable", true);
			intent.putExtra("extra_UserName", mSPreferences.getUserName(this));
			intent.putExtra("extra_Password", mSPreferences.getPassword(this));
			intent.putExtra("extra_Prefix_Index", mSPreferences.getPrefix_Index(this));
			intent.putExtra("extra_UploadDeviceData_Enable", true);
			intent.putExtra("extra_UploadPingData_Enable", true);
			intent.putExtra("extra_UploadUserLocationData_Enable", true);
			getApplicationContext().startService(intent);
		} else {
			Common.showAlertDialog(this, "Please check your internet connection and try again.", null);
		}
	}

	/**
	 * Returns the email message when the login field is empty, otherwise the password message when
	 * that field is empty, otherwise an empty string.
	 */
	private String checkNullInput() {

		String retVal = "";

		if (edtlogin.getText().toString().equalsIgnoreCase("")) {
			retVal = context.getResources().getString(R.string.strvalidemail);

		} else if (edtpassword.getText().toString().equalsIgnoreCase("")) {
			retVal = context.getResources().getString(R.string.strvalidpassword);
		}

		return retVal;

	}

	/**
	 * Builds and starts the login request, then shows a non-cancelable progress dialog that
	 * onTaskComplete or onAppVersionCheck dismisses. Any exception while building the request
	 * returns before the dialog appears.
	 */
	private void registerUser() {
		try {

			userName = edtlogin.getText().toString();
			
			password = edtpassword.getText().toString();

			// The password field now holds the RSA ciphertext. onTaskComplete reads the plain text
			// from the edit field again when it saves the password.
			password = LanratroApplication.get().getRSACipher().encrypt(password);

			WebServiceRequest obj = new WebServiceRequest();
			WebRequestModel objWebServiceModel = new WebRequestModel();

			objWebServiceModel.setWebRequestType(Utils.WEB_REQUEST_LOGIN);

			// The user name is stored before any response arrives, and stored again on success.
			mSPreferences.setUserName(context, userName);

			objWebServiceModel.setBdId(userName);
			objWebServiceModel.setPassword(password);

			// The MAC is taken again from Common, not from the gatewayMac field resolved in
			// initScreen.
			objWebServiceModel.setGateWayMac(Common.getVHMacAddress(this));
			objWebServiceModel.setGateWayRegFlag("false");

			List<NameValuePair> lstNameValuePairs = obj
					.getWebServiceJsonRequest(objWebServiceModel);

			MyBugfender.Log.d(TAG, "registerUser: Vendor pref " + mSPreferences.getPrefix_Index(this));

			// App details are added as one extra pair after the pairs built from the request
			// model.
			lstNameValuePairs.add(new BasicNameValuePair("AppInfo", AppInfoUtils.getJsonString(this)));

			// Prefix_Index is passed to the task along with the request pairs; the result is
			// reported to onTaskComplete on this activity.
			new WebAsyncTask(
					context,
					objWebServiceModel.getWebRequestType(),
					objWebServiceModel, lstNameValuePairs, null, Prefix_Index)
					.execute();

			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (prgDialgo != null && prgDialgo.isShowing()) {
			prgDialgo = null;
		}

		prgDialgo = ProgressDialog.show(this, "", context.getResources()
				.getString(R.string.strpleasewait), true);

		prgDialgo.setCancelable(false);
	}

	/**
	 * On success, the user name and server id are saved first, and the server name and URL are
	 * copied from the offline list entry whose id matches. Only a login-type response goes on to
	 * save the password and remember-me and open the scan screen. On failure, the dialog is
	 * dismissed and the error message shown; a null response only dismisses the dialog.
	 */
	@Override
	public void onTaskComplete(WebResponseModel objResponseModel) {

		try {
			if (objResponseModel != null
					&& objResponseModel.getStatusCode() == Utils.WEB_RESPONSE_SUCCESS) {

				mSPreferences.setUserName(context, userName);
				// This is the only place Prefix_Index is written to preferences; setServerDetails
				// keeps it in memory only.
				mSPreferences.setPrefix_Index(context, Prefix_Index);

				List<ServerInfoModel> serverInfoModels = ServerConfig.getOfflineList(context, mSPreferences);

				if(serverInfoModels != null) {
					for (ServerInfoModel serverInfo : serverInfoModels) {
						if (serverInfo.getId() == Prefix_Index) {
							mSPreferences.setServerName(context, serverInfo.getName());
							mSPreferences.setServerURL(context, serverInfo.getUrl());
							break;
						}
					}
				}

				if (objResponseModel.getWebRequestType() == Utils.WEB_REQUEST_LOGIN) {

					String token = objResponseModel.getLoginToken();
					token = token.trim();

					if (prgDialgo != null && prgDialgo.isShowing()) {
						prgDialgo.dismiss();
					}

					// The upload service is stopped here only when the run-as-service preference
					// is set and the service is running.
					if(mSPreferences.getRunAsService(getApplicationContext()) && Utils.isServiceRunning(getApplicationContext(),
							UploadDataService.class.getName())) {
						Intent svc = new Intent(getApplicationContext(), UploadDataService.class);
						getApplicationContext().stopService(svc);
					}

					MyBugfender.Log.d(TAG, "Login Success");
					if (chkSavedPassword.isChecked()) {
						// This passes the plain text from the field, not the RSA-encrypted value
						// sent in the request, and SPreferences seals it. checkLoginCall only tests
						// that a stored password is non-empty.
						mSPreferences.setPassword(this, edtpassword.getText().toString());
					}

					// Saved after the password so the next initScreen can decide whether to
					// prefill both fields.
					mSPreferences.setRememberMe(this, chkSavedPassword.isChecked());

					startActivity(new Intent(this, ScanActivity.class));
					finish();

				}

			} else {
				if (prgDialgo != null && prgDialgo.isShowing()) {
					prgDialgo.dismiss();
				}

				if(objResponseModel != null) {
					Utils.alertDialog(context, objResponseModel.getErrorMessage());
					MyBugfender.Log.e(TAG, objResponseModel.getErrorMessage());
				}
			}
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
		}
	}

	/**
	 * Logs every secure preference key under a timestamp header. A value line is added only for
	 * String values, each entry ends with a blank line, and an empty store logs EMPTY.
	 */
	private void updateEncValueDisplay() {
		Map<String, ?> keys =  LanratroApplication.get().getSecurePreferences().getAll();
		StringBuilder sb = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
		Date resultdate = new Date(System.currentTimeMillis());

		sb.append("updated: ").append(sdf.format(resultdate)).append("\n");
		if(!keys.isEmpty()) {
			for (String key : keys.keySet()) {
				sb.append("prefkey:").append(key);
				Object v = keys.get(key);
				if(v instanceof String) {
					sb.append("\nprefvalue:").append((String) v);
				}

				sb.append("\n\n");
			}
		} else {
			sb.append("\nEMPTY");
		}

		MyBugfender.Log.d(TAG, sb.toString());
	}

	@Override
	public void onCloudInfo(WebResponseModel objResponseModel) {
		MyBugfender.Log.e(TAG, "onCloudInfo");
	}

	@Override
	public void onAppVersionCheck() {
		MyBugfender.Log.d(TAG, "onAppVersionCheck");

		try {
			// The callback may arrive off the main thread, so the dialog work is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (prgDialgo != null && prgDialgo.isShowing()) {
						prgDialgo.dismiss();
					}

					// Skipped while the activity is finishing, so no dialog is attached to a
					// closing window.
					if (!isFinishing()) {
						showMustUpdateAlert();
					}
				}
			});
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled by touching outside it. OK opens the update link;
	 * Cancel only dismisses.
	 */
	public void showMustUpdateAlert() {
		try {
			String titleStr = "";
			String msgStr = "You must need to upgrade the app";
			if ("acme".equalsIgnoreCase("globex")) {
				titleStr = "Globex";
			} else {
				titleStr = "Acme";
			}

			android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
			alert.setCancelable(false);
			alert.setTitle(titleStr + " App Update");
			alert.setMessage(msgStr);
			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int i) {
							try {
								if (di != null) {
									di.dismiss();
								}

								String lanratroAppUpdateLink = mSPreferences
										.getLanratroAppUpdateLink(LoginActivity.this);

								// An empty stored link falls back to the built-in download
								// address.
								if (TextUtils.isEmpty(lanratroAppUpdateLink)) {
									lanratroAppUpdateLink = getDownloadAppUrl();
								}

								// Validate URL or Add http:// at starting of URL
								if (!lanratroAppUpdateLink.startsWith("http://") && !lanratroAppUpdateLink.startsWith("https://")) {
									lanratroAppUpdateLink = "http://" + lanratroAppUpdateLink;
								}

								try {
									MyBugfender.Log.d(TAG, "onClick: TAG URL to Update app => " + lanratroAppUpdateLink);
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lanratroAppUpdateLink)));
								} catch (Exception e) {
									// If the stored link cannot be opened, the built-in download
									// address is opened instead.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getDownloadAppUrl())));
									MyBugfender.Log.e(TAG, e);
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			alert.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (loginActivity == this) {
			loginActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onProviderInstalled() {
		MyBugfender.Log.d(TAG, "onProviderInstalled");
	}

	/**
	 * For a recoverable error, the Play services dialog is shown with ERROR_DIALOG_REQUEST_CODE,
	 * so its result comes back to onActivityResult, which sets mRetryProviderInstall. Cancelling
	 * the dialog, or an unrecoverable error, only logs.
	 */
	@Override
	public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
		MyBugfender.Log.d(TAG, "onProviderInstallFailed");

		if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
			// Recoverable error. Show a dialog prompting the user to install/update/enable Google Play services.
			GooglePlayServicesUtil.showErrorDialogFragment(errorCode, this, ERROR_DIALOG_REQUEST_CODE,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// The user chose not to take the recovery action
							onProviderInstallerNotAvailable();
						}
					});
		} else {
			// Google Play services is not available.
			onProviderInstallerNotAvailable();
		}
	}

	/**
	 * onActivityResult runs before the activity resumes, so the flag defers the retry until this
	 * point. Clearing the flag afterwards makes each recovery trigger one retry.
	 */
	@Override
	protected void onPostResume() {
		MyBugfender.Log.d(TAG, "onPostResume mRetryProviderInstall => " + mRetryProviderInstall);
		super.onPostResume();

		if (mRetryProviderInstall) {
			// We can now safely retry installation.
			ProviderInstaller.installIfNeededAsync(this, this);
		}

		mRetryProviderInstall = false;
	}

	/**
	 * This method is only called if the provider is unable to be fixed.
	 */
	private void onProviderInstallerNotAvailable() {
		MyBugfender.Log.d(TAG, "onProviderInstallerNotAvailable");
	}

	/**
	 * Returns false for any result other than SUCCESS, after showing either the resolution dialog
	 * or a toast. context is this activity, so the cast to Activity holds.
	 */
	public boolean isPlayServiceAvailable() {
		boolean isPlayServiceAvailable = true;

			//First Check Google Play Service Available or Not
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(context);
		MyBugfender.Log.e(TAG, "isPlayServiceAvailable resultCode => " + result);
		if (result != ConnectionResult.SUCCESS) {
			if(googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog((Activity) context, result,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				MyBugfender.Log.e(TAG,"This device is not supported Google Play Services " + result);
				Toast.makeText(context, context.getResources().getString(R.string.strdevicenotsupproted),
						Toast.LENGTH_LONG).show();
			}
			isPlayServiceAvailable = false;
		}
		return isPlayServiceAvailable;
	}

	/**
	 * Applies the offline entry matching the stored id at once, then applies the fetched list's
	 * match when the callback arrives, which overwrites the offline values. With no matching id in
	 * either list, the server fields keep their values.
	 */
	public void getServerInfo() {
		List<ServerInfoModel> serverInfoModels = ServerConfig.getOfflineList(this, mSPreferences);

		if(serverInfoModels != null) {
			for (ServerInfoModel serverInfo : serverInfoModels) {
				if (serverInfo != null && serverInfo.getId() == mSPreferences.getPrefix_Index(getApplicationContext())) {
					setServerDetails(serverInfo);
					break;
				}
			}
		}

		ServerConfig.fetchServerList(this, new ServerConfig.ServerListCallBack() {
			@Override
			public void getServerList(List<ServerInfoModel> serverInfoModels) {
				if(serverInfoModels != null) {
					for (ServerInfoModel serverInfo : serverInfoModels) {
						if (serverInfo != null && serverInfo.getId() == mSPreferences.getPrefix_Index(getApplicationContext())) {
							setServerDetails(serverInfo);
							break;
						}
					}
				}
			}
		}, mSPreferences);
	}

	/**
	 * On first use, checkedItem is set to the offline entry whose id equals the stored id; with no
	 * match it stays -1 and no item is preselected. A tap dismisses the dialog and applies the
	 * chosen server. The tapped index is used on serverInfoModels, so each name must sit at the
	 * same position as its model.
	 */
	private void changeServer() {

		try {
			final List<ServerInfoModel> serverInfoModels = ServerConfig.getOfflineList(this, mSPreferences);

			final String[] serverNameList = ServerConfig.getServerNameList(serverInfoModels);

			//check if already server select
			if(checkedItem == -1) {
				for (int i = 0; i < serverInfoModels.size(); i++) {
					if(serverInfoModels.get(i).getId() == mSPreferences.getPrefix_Index(this)) {
						checkedItem = i;
						break;
					}
				}
			}

			android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
			alertDialog.setTitle("Select Server!");
			alertDialog.setSingleChoiceItems(serverNameList, checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					checkedItem = which;
					setServerDetails(serverInfoModels.get(which));
				}
			});

			alertDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null model is ignored. Name and URL are written to preferences at once, while the id stays
	 * in Prefix_Index until a successful login saves it.
	 */
	private void setServerDetails(ServerInfoModel serverInfoModel) {
		if(serverInfoModel != null) {
			Prefix_Index = serverInfoModel.getId();
			ServerName = serverInfoModel.getName();
			ServerURL = serverInfoModel.getUrl();
			mSPreferences.setServerName(this, ServerName);
			mSPreferences.setServerURL(this, ServerURL);
			mSelectServerTextView.setText(ServerName);
		}
	}

	/**
	 * Fixed fallback used by the update dialog when the stored link is empty or cannot be opened.
	 */
	private String getDownloadAppUrl() {
		return "https://apps.vendor.example/downloads/Android/Acme/";
	}
}
