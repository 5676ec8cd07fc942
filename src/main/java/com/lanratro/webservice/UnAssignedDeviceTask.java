/*
 * Runs in the background to download unassigned devices page by page from the server, for the user
 * held in secure preferences, and store them in the local UnassignedDevice SQLite table.
 * doInBackground requests page 1 and passes the reply to setUnassignedDevicesResponse. That method
 * deletes stale rows, inserts the page's devices, then recurses to fetch and store the next page
 * until the last one. The page number, page count and retry counter are instance state shared
 * across that recursion. When the last page is stored, its sentOn value is saved so later requests
 * can send it as lastSentOn. On completion the context, which must implement WebInterfaceComplete,
 * is notified whatever the result.
 */
package com.lanratro.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.util.Log;

import com.lanratro.main.LanratroApplication;
import com.lanratro.model.WebResponseModel;
import com.lanratro.virtualhub.Common;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.androidlelibrary.HttpModel;
import com.zendeto.androidlelibrary.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.configuration.SPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UnAssignedDeviceTask extends AsyncTask<String, Void, Boolean> {
	public static final String TAG = "UnAssignedDeviceTask";
	private static final int MAX_RETRIES = 3;
	private Context context;
	private WebInterfaceComplete webInterfaceComplete;
	private SPreferences mSPreferences;
	/**
	 * The page count from the reply's pageCount key; it stays 0 until a reply carries that key.
	 */
	private int unassignedDevicesPageCount;
	/**
	 * The 1-based page sent as pageNumber; it is incremented before each request for a following
	 * page.
	 */
	private int unassignedDevicesPageNumber;
	private int statusCode;
	/**
	 * Counts tail retries over the whole download, later pages included; it is never reset.
	 */
	private int retries;
	private int prefixIndex;
	/**
	 * Handed back unchanged to the completion callback.
	 */
	private WebResponseModel webresponsemodel;
	private List<NameValuePair> myNameValuePair;

	public UnAssignedDeviceTask(Context cntext, int prefixIndx,
			WebResponseModel webrespModel) {
		this.unassignedDevicesPageCount = 0;
		this.context = cntext;
		myNameValuePair = new ArrayList<NameValuePair>();
		// Throws ClassCastException unless the context implements WebInterfaceComplete, so the
		// task must be created from such a context.
		webInterfaceComplete = (WebInterfaceComplete) context;
		mSPreferences = ((SPreferences) LanratroApplication.get()
				.getSecurePreferences());
		prefixIndex = prefixIndx;
		webresponsemodel = webrespModel;
		unassignedDevicesPageNumber = 1;
	}

	protected Boolean doInBackground(String... params) {

		// The result says whether every page was stored; onPostExecute notifies the listener
		// without looking at it.
		return setUnassignedDevicesResponse(getUnassignedDevicesResponse());
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		webInterfaceComplete.onTaskComplete(webresponsemodel);
	}

	/**
	 * Logs the request parameters as one JSON object; a later pair with the same name overwrites
	 * an earlier one, and any JSON error is logged and swallowed.
	 */
	private void printNameValuePair(List<NameValuePair> myNameValuePair) {
		try {
			JSONObject jObj = new JSONObject();
			if (myNameValuePair != null) {
				for (NameValuePair pair : myNameValuePair) {
					jObj.put(pair.getName(), pair.getValue());
				}
			}
			if (!TextUtils.isEmpty(jObj.toString())) {
				MyBugfender.Log.d(TAG, "Request Parameters => \n" + jObj.toString());
			}
		} catch (Exception e) {

			MyBugfender.Log.e(TAG, e);
		}

	}

	/**
	 * Sends one synchronous request for the current page number. bdToken and userName are
	 * RSA-encrypted and sent with isEncrypted=1. It returns null if building or sending throws,
	 * which the caller treats as failure. The lock is on the task, and the nested calls from
	 * setUnassignedDevicesResponse run on the same thread and re-enter it.
	 */
	private synchronized HttpModel getUnassignedDevicesResponse() {

		try {
			HttpTaskSynchronized myHttpTask = new HttpTaskSynchronized(
					Common.harborCredentials);
			myHttpTask.setConnectionTimeout(60 * 1000);

			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("bdToken", LanratroApplication.get().getRSACipher()
					.encrypt(mSPreferences.getBdToken(context))));
			data.add(new BasicNameValuePair("userName",
					LanratroApplication.get().getRSACipher().encrypt(mSPreferences
							.getUserName(context))));

			data.add(new BasicNameValuePair("pageNumber", Integer
					.toString(unassignedDevicesPageNumber)));

			// lastSentOn comes from preferences and is omitted when none is stored.
			if (!TextUtils.isEmpty(mSPreferences.getLastSentOn(context))) {
				data.add(new BasicNameValuePair("lastSentOn", mSPreferences
						.getLastSentOn(context)));
			}
			data.add(new BasicNameValuePair("isEncrypted", "1"));

			String url = Config.getBaseURL(context, prefixIndex,
					mSPreferences)+ "Controllers/mobilev2/info/unassignedDevice2";

			printNameValuePair(data);

			return myHttpTask.doInBackground(url, data, "");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores one page and, unless it is the last, fetches and stores the next by recursion, so the
	 * return value covers every remaining page. It returns true when a page has no devices, when
	 * the last page is reached, or when the server reports no pages. It returns false on a failed
	 * insert, a failed next-page request, or a null, empty or unparsable reply with no retry left.
	 */
	private synchronized boolean setUnassignedDevicesResponse(
			HttpModel httpModel) {

		if (httpModel != null) {
			try {
				MyBugfender.Log.e(TAG, "setUnassignedDevicesResponse http Status Code => "
						+ httpModel.getStatusCode());

				if (!TextUtils.isEmpty(httpModel.getResponse())) {

					JSONObject jo = new JSONObject(httpModel.getResponse());

					// If pageCount is absent, the value from an earlier page, or 0, is kept.
					if (jo.has("pageCount")) {
						unassignedDevicesPageCount = jo.getInt("pageCount");
						Log.e(TAG,
								"setUnassignedDevicesResponse: unassignedDevicesPageCount => "
								+ unassignedDevicesPageCount);
					}

					SqLiteUnassignedDeviceModel myData = new SqLiteUnassignedDeviceModel();
					// The row count is taken before this page is written; ids re-sent in this page
					// are deleted first only when the table already has rows.
					long uDevCount = myData.count(context);

					// A page count of 0 or less means there is nothing to store, and the method
					// returns true without touching the table.
					if (unassignedDevicesPageCount > 0) {
						SQLiteDatabase myDatabase = SQLiteHelper
								.getWritableDatabaseInstance(context);
						// Rows whose SmartDeviceId is in linkedDevices are deleted, and so is
						// every row with a different UserId; both deletes run only when
						// linkedDevices is present and not null.
						if (jo.has("linkedDevices")
								&& !jo.isNull("linkedDevices")) {

							try {
								JSONArray linkedDeviceIds = jo
										.optJSONArray("linkedDevices");
								String linkedDevices = "";
								if (linkedDeviceIds != null && linkedDeviceIds.length() > 0) {
									// ids are read as numbers so nothing else ends up in the SQL
									StringBuilder linkedIds = new StringBuilder();
									for (int j = 0; j < linkedDeviceIds.length(); j++) {
										if (j != 0) {
											linkedIds.append(",");
										}
										// For example, [12, 7] gives "12,7"; an element that is
										// not a number becomes 0.
										linkedIds.append(linkedDeviceIds.optLong(j));
									}
									linkedDevices = linkedIds.toString();
								}
								if (!TextUtils.isEmpty(linkedDevices)) {
									myDatabase
											.execSQL("DELETE FROM UnassignedDevice WHERE SmartDeviceId IN ("
													+ linkedDevices + ")");
								}
								myDatabase
										.execSQL("DELETE FROM UnassignedDevice WHERE UserId <> "
												+ mSPreferences
														.getUserId(context));
							} catch (Exception e) {
								// A failed delete is only logged, and the page is still inserted.
								MyBugfender.Log.e(TAG, e);
							}
						}

						int devicesCount = 0;
						if (jo.has("devices") && !jo.isNull("devices")) {
							JSONArray ja = jo.getJSONArray("devices");
							// The count includes the skipped first entry, so a devices array
							// holding only that entry counts as 1 and paging goes on.
							devicesCount = ja.length();

							if (uDevCount > 0) {
								String smartDeviceIds = "";

								// the first entry of "devices" is skipped
								for (int i = 0; i < ja.length(); i++) {
									if (i != 0) {
										JSONArray jInnerA = ja
												.optJSONArray(i);
										// Element 0 of each later entry is its SmartDeviceId. For
										// example, entries with ids 5 and 9 build ",5,9", and
										// substring(1) drops the leading comma.
										smartDeviceIds += "," + jInnerA.optInt(0);
									}
								}
								if(!TextUtils.isEmpty(smartDeviceIds)){
									myDatabase
											.execSQL("DELETE FROM UnassignedDevice WHERE SmartDeviceId IN ("
													+ smartDeviceIds.substring(1)
													+ ")");
								}
							}

							// If an insert throws, the whole page's inserts roll back and the
							// download fails. The deletes above are not rolled back.
							myDatabase.beginTransaction();

							try {
								for (int i = 0; i < ja.length(); i++) {

									// Entry 0 is skipped here too. Each later entry is a
									// positional array: id, type id, serial, MAC, iBeacon UUID,
									// major and minor, Eddystone UID, namespace and URL, two SAS
									// tokens, default password, then up to five password groups.
									// Missing numbers read as 0 and missing strings as "".
									if (i != 0) {
										JSONArray jInnerA = ja
												.getJSONArray(i);

										int SmartDeviceId = jInnerA
												.optInt(0);
										int SmartDeviceTypeId = jInnerA
												.optInt(1);
										String SerialNumber = jInnerA
												.optString(2);
										String MacAddress = jInnerA
												.optString(3);
										String IBeaconUuid = jInnerA
												.optString(4);
										int IBeaconMajor = jInnerA
												.optInt(5);
										int IBeaconMinor = jInnerA
												.optInt(6);
										String EddystoneUid = jInnerA
												.optString(7);
										String EddystoneNameSpace = jInnerA
												.optString(8);
										String EddystoneURL = jInnerA
												.optString(9);
										String PrimarySASToken = jInnerA
												.optString(10);
										String SecondarySASToken = jInnerA
												.optString(11);
										String DefaultPassword = jInnerA
												.optString(12);
										String PasswordGroup1 = "";
										String PasswordGroup2 = "";
										String PasswordGroup3 = "";
										String PasswordGroup4 = "";
										String PasswordGroup5 = "";

										// length() >= 13 only guarantees that index 12 exists;
										// with length 13, optString(13) returns "", the same as
										// the default.
										if (jInnerA.length() >= 13) {
											PasswordGroup1 = jInnerA
													.optString(13);
										}
										if (jInnerA.length() >= 14) {
											PasswordGroup2 = jInnerA
													.optString(14);
										}
										if (jInnerA.length() >= 15) {
											PasswordGroup3 = jInnerA
													.optString(15);
										}
										if (jInnerA.length() >= 16) {
											PasswordGroup4 = jInnerA
													.optString(16);
										}
										if (jInnerA.length() >= 17) {
											PasswordGroup5 = jInnerA
													.optString(17);
										}

										ContentValues values = new ContentValues();
										values.put("SmartDeviceId",
												SmartDeviceId);
										values.put("SmartDeviceTypeId",
												SmartDeviceTypeId);
										values.put("SerialNumber",
												SerialNumber);
										values.put("MacAddress",
												MacAddress);
										values.put("IBeaconUuid",
												IBeaconUuid);
										values.put("IBeaconMajor",
												IBeaconMajor);
										values.put("IBeaconMinor",
												IBeaconMinor);
										values.put("EddystoneUid",
												EddystoneUid);
										values.put("EddystoneNameSpace",
												EddystoneNameSpace);
										values.put("EddystoneURL",
												EddystoneURL);
										values.put("PrimarySASToken",
												PrimarySASToken);
										values.put("SecondarySASToken",
												SecondarySASToken);
										// Every row is tagged with the current user id, which the
										// UserId delete above relies on.
										values.put("UserId", mSPreferences
												.getUserId(context));
										values.put("DefaultPassword",
												DefaultPassword);
										values.put("PasswordGroup1",
												PasswordGroup1);
										values.put("PasswordGroup2",
												PasswordGroup2);
										values.put("PasswordGroup3",
												PasswordGroup3);
										values.put("PasswordGroup4",
												PasswordGroup4);
										values.put("PasswordGroup5",
												PasswordGroup5);

										myDatabase.insert(
												"UnassignedDevice", null,
												values);
									}

								}
								// Without this call, endTransaction rolls back every insert of the
								// page.
								myDatabase.setTransactionSuccessful();
							} catch (Exception e) {
								MyBugfender.Log.e(TAG, e);
								// finally still ends the transaction before false is returned.
								return false;
							} finally {
								myDatabase.endTransaction();
							}
						}

						// Also reached when devices is absent or null.
						if (devicesCount == 0) {
							return true;
						}

						Log.e(TAG,
								"setUnassignedDevicesResponse: unassignedDevicesPageNumber => "
								+ unassignedDevicesPageNumber);

						// For example, with pageCount 3, pages 1, 2 and 3 are fetched, and page 3
						// saves sentOn and returns true.
						if (unassignedDevicesPageNumber == unassignedDevicesPageCount) {
							if (jo.has("sentOn")) {
								mSPreferences.setLastSentOn(context,
										jo.getString("sentOn"));
							}
							return true;
						} else if (unassignedDevicesPageNumber == unassignedDevicesPageCount
								|| (unassignedDevicesPageNumber == 0 || unassignedDevicesPageCount == 0)) {
							return true;
						} else {
							// The page number is incremented before the request, so the request
							// asks for the following page.
							unassignedDevicesPageNumber++;
							HttpModel myHttpModel = getUnassignedDevicesResponse();
							// Only a 200 reply is handled directly. Otherwise, with the network up
							// and an exception recorded, the same page is requested again without
							// counting against retries; anything else returns false.
							if (myHttpModel != null && myHttpModel.getStatusCode() == 200) {
								return setUnassignedDevicesResponse(myHttpModel);
							} else if (myHttpModel != null
									&& (Utils.isNetworkAvailable(context) && myHttpModel
											.getException() != null)) {
								// check for exception
								return setUnassignedDevicesResponse(getUnassignedDevicesResponse());
							} else {
								return false;
							}
						}
					}else{
						return true;
					}
				}
			} catch (Exception e) {
				// Parsing or database errors are logged with the raw reply and fall through to the
				// retry check below.
				MyBugfender.Log.e(TAG, httpModel.getResponse(), e);
			}

		}

		// Retries while the network is up and each reply carries an exception, at most MAX_RETRIES
		// times in one run. A null reply or an empty response without one gives false.
		if (httpModel != null && (Utils.isNetworkAvailable(context) && httpModel.getException() != null)
				&& retries++ < MAX_RETRIES) {
			// check for exception
			return setUnassignedDevicesResponse(getUnassignedDevicesResponse());
		} else {
			return false;
		}
	}

}
