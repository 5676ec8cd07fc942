/*
 * Runs one web request off the UI thread and turns its HTTP result into callbacks on the context,
 * which must implement WebInterfaceComplete. doInBackground calls getLoginResponse. For the login
 * type, that method posts an RSA-encrypted id, the password, the gateway MAC and app info to the
 * login endpoint; for any other type, it posts an encrypted token and a tag id to the model's own
 * URL. onPostExecute runs on the main thread and handles only a 200 reply. A successful login
 * stores the token, user and update settings, sets the shared harbor credentials and starts the
 * smart-device-type service. It then either signals a mandatory update or rebuilds the local
 * whitelist and starts the unassigned-device download. A tag-info reply is parsed and handed to
 * onCloudInfo, and every other outcome reaches the caller through reportFailure as a FAIL model.
 */
package com.lanratro.webservice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.lanratro.common.AppInfoUtils;
import com.lanratro.common.Utils;
import com.lanratro.enums.PasswordType;
import com.lanratro.main.LanratroApplication;
import com.lanratro.main.R;
import com.lanratro.model.LanratroDeviceModel;
import com.lanratro.model.WebRequestModel;
import com.lanratro.model.WebResponseModel;
import com.lanratro.services.SmartDeviceTypeBackgroundService;
import com.lanratro.virtualhub.Common;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.androidlelibrary.HttpModel;
import com.zendeto.androidlelibrary.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.SqLiteWhiteListDeviceModel;
import com.zendeto.configuration.SPreferences;

import galvoRix.HarborCredentials;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebAsyncTask extends AsyncTask<String, Void, HttpModel> {

    private static final String TAG = "WebAsyncTask";
    private String PAGE_COUNT = "pageCount";
    private String LINKED_DEVICES = "linkedDevices";
    private String DEVICES = "devices";
    private String SENT_ON = "sentOn";

    private static final String SUCCESS = "success";
    private static final String USER_NAME = "userName";
    private static final String MESSAGE = "message";
    private static final String BD_TOKEN = "bdToken";
    private static final String USER_ID = "userId";

    private static final String WHITE_LIST = "whitelist";

    /**
     * Stays 0 unless the non-200 branch of onPostExecute copies a response code into it, so
     * failures reported from the parse catch block carry 0.
     */
    int statusCode = 0;
    String request,url;
    Context context;
    WebInterfaceComplete taskinterface;
    List<NameValuePair> myNameValuePair;
    int requestType;
    WebRequestModel webrequestmodel;
    String bugFenderTag = "";
    LanratroDeviceModel lanratroDeviceModel;
    private SPreferences mSPreferences;
    private static final String IS_LIMIT_LOCATION = "isLimitLocation";
    private static final String IS_CLIENT_ROLE = "isClientRole";
    /**
     * Copied from the request model once in the constructor; getLoginResponse reads these copies,
     * not the model, when building the login form.
     */
    private String username;
    private String password;
    private int prefixIndex;

    //Lanratro_App_version constant value for bench_mark
    private static final String LANRATRO_ANDROID_APP_VERSION = "LanratroAndroidAppVersion";
    private static final String LANRATRO_ANDROID_APP_VERSION_MUST_UPDATE = "LanratroAndroidAppVersionMustUpdate";
    private static final String LANRATRO_ANDROID_APP_UPDATE_LINK = "LanratroAndroidAppUpdatelink";

    private static final String SOLLATEK_ANDROID_APP_VERSION = "SollatekAndroidAppVersion";
    private static final String SOLLATEK_ANDROID_APP_VERSION_MUST_UPDATE = "SollatekAndroidAppVersionMustUpdate";
    private static final String SOLLATEK_ANDROID_APP_UPDATE_LINK = "SollatekAndroidAppUpdateLink";

    private static final String HAS_CONFIGURATION_MODULE = "HasConfigurationModule";

    private static final String SMART_DEVICE_TYPE_CONFIG = "smartDeviceTypeConfig";

    /**
     * webrequestmodel must not be null, because its bdId and password are read here even though
     * getLoginResponse checks it for null later. prefixIndex is passed to
     * Config.getBaseURL, HarborCredentials and the services started after login.
     */
    public WebAsyncTask(Context context, int requestType, WebRequestModel webrequestmodel, List<NameValuePair> myNameValuePair, LanratroDeviceModel lanratroDeviceModel, int prefixIndex) {
        this.context = context;
        // The cast throws ClassCastException at construction if the context does not implement
        // WebInterfaceComplete, so the callbacks below can assume it does.
        this.taskinterface = (WebInterfaceComplete) context;
        this.webrequestmodel = webrequestmodel;
        this.requestType = requestType;
        this.myNameValuePair = myNameValuePair;
        this.lanratroDeviceModel = lanratroDeviceModel;
        // Secure preferences are shared through the application object; the login branch of
        // onPostExecute writes the token, user, role and update flags into them.
        mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
        username = webrequestmodel.getBdId();
        password = webrequestmodel.getPassword();
        this.prefixIndex = prefixIndex;
    }

    /**
     * The request branch is chosen by the model's own request type, while onPostExecute branches
     * on the requestType constructor argument, so the two values are read independently. Any
     * exception, or a null model, yields null, which onPostExecute treats as a failure with status
     * code 0. The method is synchronized on this task instance.
     */
    private synchronized HttpModel getLoginResponse() {
        try {
            if (this.webrequestmodel != null) {
                switch (webrequestmodel.getWebRequestType()) {
                    case Utils.WEB_REQUEST_LOGIN:
                        // The request runs synchronously on this background thread through
                        // HttpTaskSynchronized.doInBackground, with a 60-second connection
                        // timeout.
                        HttpTaskSynchronized synLogin = new HttpTaskSynchronized(null);
                        synLogin.setConnectionTimeout(60000);

                        List<NameValuePair> loginParameter = new ArrayList<>();
                        // Only the trimmed id is RSA-encrypted here; the password is sent as
                        // stored in the model, and isEncrypted is set to "1" alongside it.
                        String encryptedBdId = LanratroApplication.get().getRSACipher().encrypt(username.trim());
                        loginParameter.add(new BasicNameValuePair("bdId",encryptedBdId));
                        loginParameter.add(new BasicNameValuePair("password",password));
                        loginParameter.add(new BasicNameValuePair("gwMAC", Common.getVHMacAddress(context)));
                        // Sent as the lowercase text "false".
                        loginParameter.add(new BasicNameValuePair("gwRegFlag", Boolean.FALSE.toString().toLowerCase()));
                        loginParameter.add(new BasicNameValuePair("AppInfo", AppInfoUtils.getJsonString(context)));
                        loginParameter.add(new BasicNameValuePair("isEncrypted", "1"));
                        String baseUrl = Config.getBaseURL(context, prefixIndex, mSPreferences);
                        String loginUrl = baseUrl + "Controllers/mobilev2/bd/login2";
                        // Logs the form with the password masked; the id appears in its encrypted
                        // form.
                        printNameValuePair(loginParameter);
                        return synLogin.doInBackground(loginUrl, loginParameter, "");
                    default:
                        HttpTaskSynchronized synCloud = new HttpTaskSynchronized(null);
                        synCloud.setConnectionTimeout(60000);
                        List<NameValuePair> cloudParameter = new ArrayList<>();
                        // The token is RSA-encrypted before sending, and the URL comes from the
                        // model rather than from Config.getBaseURL.
                        cloudParameter.add(new BasicNameValuePair("bdToken", LanratroApplication.get().getRSACipher().encrypt(webrequestmodel.getBdToken())));
                        cloudParameter.add(new BasicNameValuePair("tagId", webrequestmodel.getTagId()));
                        return synCloud.doInBackground(webrequestmodel.getUrl(), cloudParameter, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected HttpModel doInBackground(String... params) {
        return getLoginResponse();
    }

    @Override
    protected void onPostExecute(HttpModel response) {
        MyBugfender.Log.d(TAG, "Login Status Code => " + (response != null ? String.valueOf(response.getStatusCode()) : ""));
        // Only status 200 counts as success; a null response or any other code goes to the error
        // branch below.
        if(response!=null&& response.getStatusCode()==200){
            if (requestType == Utils.WEB_REQUEST_LOGIN) {
                try {
                    JSONObject result = new JSONObject(response.getResponse());
                    // If the reply has no success key, neither branch runs and no callback is made
                    // from this block.
                    if (result.has(SUCCESS)) {
                        if (result.optBoolean(SUCCESS)) {
                            WebResponseModel webResponseModel = new WebResponseModel();
                            webResponseModel.setLanratroDeviceModel(lanratroDeviceModel);
                            webResponseModel.setStatusCode(200);
                            webResponseModel.setWebRequestType(requestType);

                            if (result.has(IS_LIMIT_LOCATION)) {
                                mSPreferences.setIsLimitLocation(context, result.optBoolean(IS_LIMIT_LOCATION));
                            }
                            if (result.has(IS_CLIENT_ROLE)) {
                                mSPreferences.setIsClientRole(context, result.optBoolean(IS_CLIENT_ROLE));
                            }

                            String bdToken = result.optString(BD_TOKEN);
                            String userName = result.optString(USER_NAME);
                            String userId = result.optString(USER_ID);

                            webResponseModel.setLoginToken(bdToken);
                            webResponseModel.setLanratroDeviceModel(lanratroDeviceModel);

                            mSPreferences.setBdToken(context, bdToken);
                            mSPreferences.setUserName(context, userName);
                            // The user id is read a second time here as an int for preferences,
                            // while the string form was read above.
                            mSPreferences.setUserId(context, result.optInt(USER_ID));
                            mSPreferences.setLastLogin(context);
                            mSPreferences.setIsLogout(context, false);
                            // Shared static state: later code reading Common.harborCredentials
                            // sees this login's user name, new token and prefix index, with the
                            // password taken from preferences rather than from the request model.
                            Common.harborCredentials = new HarborCredentials(userName, mSPreferences.getPassword(context),prefixIndex, bdToken);
                            // The service gets the user name and prefix index, with the password
                            // extra left empty and the smart-device-type flag set true.
                            Intent smartDeviceTypeStart = new Intent(Intent.ACTION_SYNC, null,
                                    context.getApplicationContext(), SmartDeviceTypeBackgroundService.class);
                            smartDeviceTypeStart.putExtra("extra_UserName", userName);
                            smartDeviceTypeStart.putExtra("extra_Password", "");
                            smartDeviceTypeStart.putExtra("extra_Prefix_Index", prefixIndex);
                            smartDeviceTypeStart.putExtra("extra_SmartDeviceType_Enable", true);
                            context.startService(smartDeviceTypeStart);

                        /*Check for Bench mark android application check for update if any need to update Application*/
                            if (result.has(LANRATRO_ANDROID_APP_VERSION)) {
                                mSPreferences.setLanratroAppVersionCode(context, result.optInt(LANRATRO_ANDROID_APP_VERSION));
                            }
                            if (result.has(LANRATRO_ANDROID_APP_VERSION_MUST_UPDATE)) {
                                mSPreferences.setIsLanratroAppMustBeUpdate(context, result.optBoolean(LANRATRO_ANDROID_APP_VERSION_MUST_UPDATE));
                            }
                            if (result.has(LANRATRO_ANDROID_APP_UPDATE_LINK)) {
                                mSPreferences.setLanratroAppUpdateLink(context, result.optString(LANRATRO_ANDROID_APP_UPDATE_LINK));
                            }
                        /*Check for Sollatek android application check for update if any need to update Application*/
                            if (result.has(SOLLATEK_ANDROID_APP_VERSION)) {
                                mSPreferences.setSollatekAppVersionCode(context, result.optInt(SOLLATEK_ANDROID_APP_VERSION));
                            }
                            if (result.has(SOLLATEK_ANDROID_APP_VERSION_MUST_UPDATE)) {
                                mSPreferences.setIsSollatekAppMustBeUpdate(context, result.optBoolean(SOLLATEK_ANDROID_APP_VERSION_MUST_UPDATE));
                            }
                            if (result.has(SOLLATEK_ANDROID_APP_UPDATE_LINK)) {
                                mSPreferences.setSollatekAppUpdateLink(context, result.optString(SOLLATEK_ANDROID_APP_UPDATE_LINK));
                            }

                            // Check whether a mandatory app update is pending
                            if (checkUpdateApp(context, mSPreferences.getLanratroAppVersionCode(context), mSPreferences.getIsLanratroAppMustBeUpdate(context))) {
                                taskinterface.onAppVersionCheck();
                            } else {
                                // Called on a new, empty model before any whitelist rows from this
                                // reply are saved.
                                SqLiteWhiteListDeviceModel deleteWhiteList = new SqLiteWhiteListDeviceModel();
                                deleteWhiteList.delete(context);

                                // Store the whitelist devices in the local database; the first row holds the column names
                                if (result.has(WHITE_LIST) && !result.isNull(WHITE_LIST)) {
                                    // The array is a table: row 0 holds column names, and each
                                    // later row is an array of values read by fixed position 0 to
                                    // 17, not by those names.
                                    JSONArray whiteListArray = result.optJSONArray(WHITE_LIST);
                                    List<String> listColumn = new ArrayList<>();

                                    // For example, a row starting [12, 3, "SN1", ...] yields
                                    // smartDeviceId 12, smartDeviceTypeId 3 and serialNumber
                                    // "SN1". Missing positions give 0 for ints and "" for strings.
                                    for (int i = 0; i < whiteListArray.length(); i++) {
                                        JSONArray jsonObject = whiteListArray.optJSONArray(i);
                                        if (i == 0) {
                                            for (int j = 0; j < jsonObject.length(); j++) {
                                                listColumn.add(jsonObject.optString(j));
                                            }
                                        } else {
                                            int smartDeviceId = jsonObject.optInt(0);
                                            int smartDeviceTypeId = jsonObject.optInt(1);
                                            String serialNumber = jsonObject.optString(2);
                                            String macAddress = jsonObject.optString(3);
                                            String iBeaconUuid = jsonObject.optString(4);
                                            int iBeaconMajor = jsonObject.optInt(5);
                                            int iBeaconMinor = jsonObject.optInt(6);
                                            String eddyStoneUrl = jsonObject.optString(7);
                                            String urlNameSpace = jsonObject.optString(8);
                                            String urlInstanceID = jsonObject.optString(9);
                                            String primarySASToken = jsonObject.optString(10);
                                            String secondarySASToken = jsonObject.optString(11);
                                            // When a row has fewer than 13 entries, the default
                                            // password comes from PasswordType.PWD_GROUP_DEFAULT.
                                            String defaultPassword = jsonObject.optString(12, PasswordType.PWD_GROUP_DEFAULT.getPassword());

                                            //Lanratro Configuration Parameter
                                            String passwordGroup1 = jsonObject.optString(13, "");
                                            String passwordGroup2 = jsonObject.optString(14, "");
                                            String passwordGroup3 = jsonObject.optString(15, "");
                                            String passwordGroup4 = jsonObject.optString(16, "");
                                            String passwordGroup5 = jsonObject.optString(17, "");

                                            // Finds any stored row with the same SmartDeviceId and
                                            // deletes the first match before the new row is saved.
                                            List<SqLiteWhiteListDeviceModel> deviceModelPre = new SqLiteWhiteListDeviceModel().load(context, " SmartDeviceId = ?",
                                                    new String[]{Integer.toString(smartDeviceId)});
                                            if (deviceModelPre.size() > 0) {
                                                SqLiteWhiteListDeviceModel sqLiteWhiteListDevice = deviceModelPre.get(0);
                                                sqLiteWhiteListDevice.delete(context);
                                            }

                                            SqLiteWhiteListDeviceModel model = new SqLiteWhiteListDeviceModel();
                                            model.setSmartDeviceId(smartDeviceId);
                                            model.setSmartDeviceTypeId(smartDeviceTypeId);
                                            model.setSerialNumber(serialNumber);
                                            model.setMacAddress(macAddress);
                                            model.setIBeaconUuid(iBeaconUuid);
                                            model.setIBeaconMajor(iBeaconMajor);
                                            model.setIBeaconMinor(iBeaconMinor);
                                            model.setEddystoneUid(eddyStoneUrl);
                                            model.setEddystoneNameSpace(urlNameSpace);
                                            model.setEddystoneURL(urlInstanceID);
                                            model.setPrimarySASToken(primarySASToken);
                                            model.setSecondrySASToken(secondarySASToken);
                                            // Each row saved from the server starts with password
                                            // flag 0.
                                            model.setPasswordFlag(0);
                                            model.setDefaultPassword(defaultPassword);
                                            model.setPasswordGroup1(passwordGroup1);
                                            model.setPasswordGroup2(passwordGroup2);
                                            model.setPasswordGroup3(passwordGroup3);
                                            model.setPasswordGroup4(passwordGroup4);
                                            model.setPasswordGroup5(passwordGroup5);
                                            model.save(context);
                                        }
                                    }
                                    MyBugfender.Log.d(TAG, "White listed devices saved!");
                                }
                                // Download all unassigned devices
                                if (response.getStatusCode() == Utils.WEB_RESPONSE_SUCCESS) {
                                    MyBugfender.Log.d(TAG, "UnAssignedDevice downloading started...");
                                    new UnAssignedDeviceTask(context, prefixIndex, webResponseModel).execute();
                                }
                            }
                        } else {
                            // A reply with success false is reported as 401, using the server's
                            // message text ("" when absent).
                            reportFailure(401, result.optString(MESSAGE));
                        }
                    }
                } catch (Exception e) {
                    // Errors while parsing or storing are logged and reported to the caller as a
                    // failure with the generic message.
                    MyBugfender.Log.e(TAG, e);
                    // statusCode has not been set on this path, so the failure is reported with
                    // code 0.
                    reportFailure(this.statusCode, context.getResources().getString(R.string.strgenralerror));
                }
            } else if (requestType == Utils.WEB_REQUEST_GET_TAGINFO) {
                WebResponseParser webResponseParser = new WebResponseParser(context);
                String strResponse="";
                if(response!=null){
                    strResponse = response.getResponse();
                }
                // response is non-null here because of the 200 check above; an empty body is
                // passed as "".
                WebResponseModel model = webResponseParser.ParseWebResponse(context, strResponse, requestType,response.getStatusCode());
                model.setLanratroDeviceModel(lanratroDeviceModel);
                taskinterface.onCloudInfo(model);
            }
        }else{
            // A null response keeps the field at 0. That matches no case below, so the generic
            // error text is used; for example, 404 also falls through to the generic text.
            this.statusCode = response==null ? this.statusCode : response.getStatusCode();

            String strError="";
            switch (statusCode){
                case 400:
                    strError ="Bad request error";
                    break;
                case 401:
                    strError ="Unauthorized user";
                    break;
                case 422:
                    strError ="Missing parameter";
                    break;
                case 500:
                    strError ="Internal server error";
                    break;
            }
            if(!TextUtils.isEmpty(strError)){
                reportFailure(this.statusCode, strError);
            }else{
                reportFailure(this.statusCode, context.getResources().getString(R.string.strgenralerror));
            }
        }
    }

    /**
     * Hands the caller a FAIL model for this request with the given status code and message.
     */
    private void reportFailure(int statusCode, String errorMessage) {
        // The only route to onTaskComplete in this class, so each onTaskComplete call made here
        // carries status FAIL.
        WebResponseModel webResponseModel = new WebResponseModel();
        webResponseModel.setStatus("FAIL");
        webResponseModel.setStatusCode(statusCode);
        webResponseModel.setWebRequestType(requestType);
        webResponseModel.setLanratroDeviceModel(lanratroDeviceModel);
        webResponseModel.setErrorMessage(errorMessage);
        taskinterface.onTaskComplete(webResponseModel);
    }

    /**
     * Checks whether the application must be updated.
     * @param context
     * @param impera_app_version version code reported by the server
     * @param app_must_be_update whether the update is mandatory
     * @return true if the server version is newer and the update is mandatory
     */
    public boolean checkUpdateApp(Context context, int impera_app_version, boolean app_must_be_update) {
        // For example, a server version of 45 against an installed version of 40 with must-update
        // true returns true; 45 against 45 returns false whatever the flag.
        int appVersionCode = AppInfoUtils.getAppVersionCode(context);
        if (impera_app_version > appVersionCode && app_must_be_update) {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole entity line by line and appends the platform line separator after every
     * line, including the last. It returns "" if reading throws IllegalStateException or
     * IOException, and the reader is closed in finally either way.
     */
    private static String convertInputStreamToString(HttpResponse inputStream) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            String NEW_LINE_SEPARATOR = System.getProperty("line.separator");

            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
                stringBuffer.append(NEW_LINE_SEPARATOR);
            }
            return stringBuffer.toString();

        } catch (IllegalStateException e) {
            MyBugfender.Log.e(TAG, e);
            e.printStackTrace();
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();

                } catch (IOException e) {
                    MyBugfender.Log.e(TAG, e);
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Builds a JSON object of the form fields for logging only. A repeated name keeps its last
     * value, and an empty or null list still logs "{}".
     */
    private void printNameValuePair(List<NameValuePair> myNameValuePair) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (myNameValuePair != null) {
                for (NameValuePair nameValuePair : myNameValuePair) {
                    // Never write the password to the log
                    String value = "password".equals(nameValuePair.getName()) ? "****" : nameValuePair.getValue();
                    jsonObject.put(nameValuePair.getName(), value);
                }
            }
            if (!TextUtils.isEmpty(jsonObject.toString()))
                MyBugfender.Log.d(TAG, "Request Parameters => \n" + jsonObject.toString().replace("\\/", ""));
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }
}
