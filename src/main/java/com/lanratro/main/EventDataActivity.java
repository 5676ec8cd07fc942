/*
 * Downloads the saved event log from the connected device through Utils.BDA, shows download
 * progress, then lists the events newest first with an optional filter by event type. A download
 * starts from the button: fetchEventDataFromDevice resets the shared BDA state and issues the
 * read, updateProgress feeds the progress dialog, and updateEventUI takes the finished list,
 * splits it into per-type lists and builds the filter labels. Each list is sorted in place by
 * SortingTask on a background thread, and a per-list flag lets later filter choices rebind the
 * adapter without sorting again. A broadcast receiver handles connect, disconnect and no-event
 * notices, and App Indexing runs between onStart and onStop.
 */
package com.lanratro.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lanratro.adapter.SaveEventAdapter;
import com.lanratro.common.Utils;
import com.lanratro.enums.PasswordType;
import com.lanratro.model.EventAlarmModel;
import com.lanratro.model.SavedEventModel;
import com.lanratro.model.WriteParamaterValueModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/*
* @Description - This activity reads the saved events from the device and lists them,
* with a filter by event type.
*
* Class Level Variable
* TAG - tag used for logging.
* lstEventData - list view showing the events.
*/
public class EventDataActivity extends Activity implements View.OnClickListener, DialogInterface.OnDismissListener {
    private static final String TAG = "EventDataActivity";

    /**
     * Disabled once events arrive, so only one download can be started from this screen.
     */
    private Button btndownload;
    private Context context;
    /**
     * Download progress dialog, rebuilt on every download and dismissed when events arrive, when
     * no event is found or on disconnect.
     */
    private Dialog prgdialog;
    private TextView txtBack, tvFilterEvents;
    private ListView lstEventData;
    /**
     * These views live inside prgdialog and stay null until the first download starts;
     * updateProgress only touches them while that dialog is showing.
     */
    private TextView txtEventDownloadPercentage, txtEventCurrentCout;
    private ProgressBar eventProgressBar;
    /**
     * Read from the launching intent, default 0; it decides how type-13 events are grouped, hides
     * the filter for type 3 and is passed to every adapter.
     */
    private byte deviceType = 0;

    public static int MAX = 0;
    /**
     * Index into keyArray of the chosen filter; it is kept between dialog openings so the last
     * choice is preselected.
     */
    private int alertitem_type_position = 0;
    /**
     * Chooses which read label is passed to applyPassword: unread events only, or all events.
     */
    boolean isUnreadEvent;

    private String readingEvent = "";

    /**
     * Filter labels built by updateEventUI, with "All Event" always at index 0.
     */
    private String[] keyArray;

    /**
     * The list handed to updateEventUI; it backs the "All" view and is the fallback for any label
     * getModelListFromIndex does not match.
     */
    private ArrayList<SavedEventModel> arrListOfAllEvent;
    private ArrayList<SavedEventModel> allEvent = new ArrayList<>();
    /**
     * The per-type lists are filled only by updateEventUI and are appended to, never cleared.
     */
    private ArrayList<SavedEventModel> healthEvent = new ArrayList<>();
    private ArrayList<SavedEventModel> doorEvent = new ArrayList<>();
    private ArrayList<SavedEventModel> motionEvent = new ArrayList<>();
    private ArrayList<SavedEventModel> envEvent = new ArrayList<>();
    private ArrayList<SavedEventModel> powerEvent = new ArrayList<>();
    private ArrayList<SavedEventModel> errorEvent = new ArrayList<>();
    private ArrayList<SavedEventModel> alarmStatusChangeEvent = new ArrayList<>();
    private ArrayList<SavedEventModel> eventAlarmChange = new ArrayList<>();

    /**
     * One flag per list, set to true when its sort finishes, so a later choice of the same filter
     * only rebinds the adapter.
     */
    private boolean isAllSorted = false;
    private boolean isHealthEventSorted = false;
    private boolean isDoorEventSorted = false;
    private boolean isMotionEventSorted = false;
    private boolean isEnvironmentEventSorted = false;
    private boolean isPowerEventSorted = false;
    private boolean isErrorEventSorted = false;
    private boolean isAlarmStatusChangeEventSorted = false;
    private boolean isEventAlarmEventSorted = false;
    /**
     * Replaced with a new adapter each time a list is shown.
     */
    private SaveEventAdapter saveAdapter;

    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.eventdatascreen);
        // Extras are read before the views are set up so that later callbacks see the device type
        // and read mode.
        deviceType = getIntent().getByteExtra("extra_device_type", (byte) 0);
        isUnreadEvent = getIntent().getBooleanExtra("extra_event_type", false);
        initScreen();
        setListener();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Must run before setListener, because it looks up the views that setListener attaches click
     * handlers to.
     */
    private void initScreen() {
        context = this;

        this.btndownload = findViewById(R.id.eventdatascreen_btn_downloadata);
        this.lstEventData = findViewById(R.id.eventdatascreen_lst_eventdata);
        this.txtBack = findViewById(R.id.eventdatascreen_txtback);
        tvFilterEvents = findViewById(R.id.tvFilterData);

        // Registered here and unregistered in onDestroy, so device notices are received for the
        // whole life of the activity.
        registerReceiver(mGattUpdateReceiver, Utils.makeIntentFilter());
        // Gives the shared BDA object this activity only when one exists; without it the screen
        // stays unattached.
        if (Utils.BDA != null) {
            Utils.BDA.setEventDataContext(this);
        }
    }


    private void setListener() {
        this.btndownload.setOnClickListener(this);
        this.txtBack.setOnClickListener(this);
        this.tvFilterEvents.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.eventdatascreen_btn_downloadata:
                // fetchEventDataFromDevice calls Utils.BDA.applyPassword without its own null
                // check, so it relies on this test.
                if (Utils.BDA != null) {
                    fetchEventDataFromDevice();
                }
                break;

            case R.id.eventdatascreen_txtback:
                finish();
                break;

            case R.id.tvFilterData:
                showFilterListDialog();
                break;
        }
    }

    /**
     * keyArray is only set in updateEventUI, and the filter label stays hidden until then, so the
     * dialog opens only after events have arrived.
     */
    private void showFilterListDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Tapping an item only records the index; nothing is filtered until Ok is pressed.
        dialog.setSingleChoiceItems(keyArray, alertitem_type_position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertitem_type_position = i;
            }
        });

        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (alertitem_type_position >= 0) {
                    generateToast(keyArray[alertitem_type_position]);
                    tvFilterEvents.setText(keyArray[alertitem_type_position]);

                    // Index 0 is "All Event", which always maps to the full list and the "All"
                    // sorting flag.
                    if (alertitem_type_position == 0) {
                        sortEvent(arrListOfAllEvent, "All");
                    } else {
                        // Other labels are mapped back to their list by text, so the wording of
                        // the label resources must match the strings tested in
                        // getModelListFromIndex.
                        ArrayList<SavedEventModel> savedEventModelArrayList = getModelListFromIndex(keyArray[alertitem_type_position]);
                        if (savedEventModelArrayList != null) {
                            sortEvent(savedEventModelArrayList, keyArray[alertitem_type_position]);
                        } else {
                            MyBugfender.Log.d(TAG, "onClick: savedEventModelArrayList is null");
                        }
                    }
                }
            }
        }).show();
    }

    /**
     * Maps a filter label to its per-type list by comparing text without regard to case; an empty
     * or unmatched label falls back to the full list.
     */
    private ArrayList<SavedEventModel> getModelListFromIndex(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equalsIgnoreCase("Health Event")) {
                return healthEvent;
            } else if (tag.equalsIgnoreCase("Door Event")) {
                return doorEvent;
            } else if (tag.equalsIgnoreCase("Power Event")) {
                return powerEvent;
            } else if (tag.equalsIgnoreCase("Environment Event")) {
                return envEvent;
            } else if (tag.equalsIgnoreCase("Event/Alarm/Error Event")) {
                return alarmStatusChangeEvent;
            } else if (tag.equalsIgnoreCase("Event/Alarm Change Event")) {
                return eventAlarmChange;
            } else if (tag.equalsIgnoreCase("Error Event")) {
                return errorEvent;
            } else if (tag.equalsIgnoreCase("Motion Event")) {
                return motionEvent;
            }
        }
        return arrListOfAllEvent;
    }

    /**
     * Uses the same label matching as getModelListFromIndex; any non-empty label that matches
     * nothing sets the "All" flag, which fits the fallback to the full list. An empty tag changes
     * nothing.
     */
    private void setSortingStatus(String tag, boolean status) {
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equalsIgnoreCase("Health Event")) {
                isHealthEventSorted = status;
            } else if (tag.equalsIgnoreCase("Door Event")) {
                isDoorEventSorted = status;
            } else if (tag.equalsIgnoreCase("Power Event")) {
                isPowerEventSorted = status;
            } else if (tag.equalsIgnoreCase("Environment Event")) {
                isEnvironmentEventSorted = status;
            } else if (tag.equalsIgnoreCase("Event/Alarm/Error Event")) {
                isAlarmStatusChangeEventSorted = status;
            } else if (tag.equalsIgnoreCase("Event/Alarm Change Event")) {
                isEventAlarmEventSorted = status;
            } else if (tag.equalsIgnoreCase("Error Event")) {
                isErrorEventSorted = status;
            } else if (tag.equalsIgnoreCase("Motion Event")) {
                isMotionEventSorted = status;
            } else {
                isAllSorted = status;
            }
        }
    }

    /**
     * Returns the flag that belongs to the same list getModelListFromIndex gives for this tag; an
     * empty tag reads as not sorted, so a sort would be started.
     */
    private boolean getSortingStatus(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equalsIgnoreCase("Health Event")) {
                return isHealthEventSorted;
            } else if (tag.equalsIgnoreCase("Door Event")) {
                return isDoorEventSorted;
            } else if (tag.equalsIgnoreCase("Power Event")) {
                return isPowerEventSorted;
            } else if (tag.equalsIgnoreCase("Environment Event")) {
                return isEnvironmentEventSorted;
            } else if (tag.equalsIgnoreCase("Event/Alarm/Error Event")) {
                return isAlarmStatusChangeEventSorted;
            } else if (tag.equalsIgnoreCase("Event/Alarm Change Event")) {
                return isEventAlarmEventSorted;
            } else if (tag.equalsIgnoreCase("Error Event")) {
                return isErrorEventSorted;
            } else if (tag.equalsIgnoreCase("Motion Event")) {
                return isMotionEventSorted;
            } else {
                return isAllSorted;
            }
        } else {
          return false;
        }
    }

    /**
     * Opens the progress dialog first and then sends the read request, so progress updates always
     * find the dialog's views in place.
     */
    private void fetchEventDataFromDevice() {

        this.prgdialog = new Dialog(this);
        // Android requires window features to be requested before setContentView; calling them
        // later throws.
        this.prgdialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.prgdialog.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.prgdialog.getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);


        this.prgdialog.setContentView(R.layout.event_progress_dialog);

        // Copies the dialog's current window attributes and then widens the window to full width,
        // centred.
        WindowManager.LayoutParams alertParams = new WindowManager.LayoutParams();
        alertParams.copyFrom(this.prgdialog.getWindow().getAttributes());
        alertParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        alertParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertParams.gravity = Gravity.CENTER;

        this.prgdialog.getWindow().setAttributes(alertParams);
        this.prgdialog.setTitle("Reading Events");

        // These views come from the dialog's own layout, so they can only be found after
        // setContentView above.
        this.txtEventDownloadPercentage = this.prgdialog.findViewById(R.id.txtEventDownloadPercentage);
        this.txtEventCurrentCout = this.prgdialog.findViewById(R.id.txtEventCurrentCout);
        this.eventProgressBar = this.prgdialog.findViewById(R.id.eventProgressBar);
        this.eventProgressBar.setMax(100);


        // Back can close the dialog, but touches outside it are ignored.
        this.prgdialog.setCancelable(true);
        this.prgdialog.setCanceledOnTouchOutside(false);
        this.prgdialog.show();
        WriteParamaterValueModel passwordModel = new WriteParamaterValueModel();

        // Resets the shared counters and clears events from any earlier read, so the new download
        // starts from zero.
        if(Utils.BDA != null){
            Utils.BDA.savedEventCount = 0;
            Utils.BDA.isEventDataAvailable = false;

            if (Utils.BDA.arrListOfEventData != null
                    && (Utils.BDA.arrListOfEventData.size() > 0)) {
                Utils.BDA.arrListOfEventData.clear();
            }
        }

        // Both branches use password group two; only the label naming the read differs.
        if(isUnreadEvent){
            Utils.BDA.applyPassword(PasswordType.PWD_GROUP_TWO, passwordModel, false,"Read Available Unread Event Data");
        }else {
            Utils.BDA.applyPassword(PasswordType.PWD_GROUP_TWO, passwordModel, false,"Read All Event Data");
        }

    }

    protected void generateToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reacts to device broadcasts: connect shows a toast, disconnect closes the progress dialog
     * and the screen, and "no event found" closes the progress dialog and tells the user.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.lanratro.common.ACTION_DEVICE_CONNECTED".equals(action)) {

                generateToast(getResources().getString(R.string.strconnected));

            } else if ("com.lanratro.common.ACTION_DEVICE_DISCONNECTED".equals(action)) {
                if (EventDataActivity.this.prgdialog != null && EventDataActivity.this.prgdialog.isShowing()) {
                    EventDataActivity.this.prgdialog.dismiss();
                }

                generateToast(getResources().getString(R.string.strdisconnected));
                // The screen is closed on disconnect because a download cannot go on without the
                // device.
                EventDataActivity.this.finish();
            } else if ("com.lanratro.common.ACTION_READ_ALL_SAVEEVENT_DATA".equals(action)) {
                // nothing to do for this action here

            } else if ("com.lanratro.common.ACTION_NO_EVENT_FOUND".equals(action)) {

                if (EventDataActivity.this.prgdialog != null && EventDataActivity.this.prgdialog.isShowing()) {
                    EventDataActivity.this.prgdialog.dismiss();
                }
                generateToast(getResources().getString(R.string.strnoeventfound));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, so the failure is logged
        // instead of crashing during teardown.
        try {
            if (null != this.mGattUpdateReceiver) {
                unregisterReceiver(this.mGattUpdateReceiver);
            }
        } catch (Exception e) {
           MyBugfender.Log.e(TAG, e);
        }

        // Cancels any running sort so that its result is not applied to a destroyed activity.
        stopSortingTask();
    }

    /**
     * Can be called from any thread: all work is posted to the UI thread. It stores the list,
     * sorts its events into per-type lists, builds the filter labels and then shows the full list
     * sorted.
     */
    public void updateEventUI(final ArrayList<SavedEventModel> arrListOfEvent) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Turned off here, since a second batch would be appended to the per-type lists
                // that already hold this one.
                btndownload.setEnabled(false);

                if (prgdialog != null && prgdialog.isShowing()) {
                    prgdialog.dismiss();
                }

                arrListOfAllEvent = arrListOfEvent;

                for (int i = 0; i < arrListOfEvent.size(); i++) {
                    SavedEventModel savedModel = arrListOfEvent.get(i);

                    // Events whose type is not listed here are only shown under "All Event".
                    switch (savedModel.getSavedEventType()) {
                        case 0: // MCE_Health_Event
                            healthEvent.add(arrListOfEvent.get(i));
                            break;

                        case 4: // MCE_Door_Event
                            doorEvent.add(arrListOfEvent.get(i));
                            break;

                        case 7: // MCE_Motion_Event
                            motionEvent.add(arrListOfEvent.get(i));
                            break;

                        case 10: // MCE_Environment_Event
                            envEvent.add(arrListOfEvent.get(i));
                            break;

                        case 12: // MCE_Power_Event
                            powerEvent.add(arrListOfEvent.get(i));
                            break;

                        case 13: // MCE_EventAlarm_Event
                            EventAlarmModel eModel = savedModel.getEventAlarmModel();
                            // Subsequence 1 always counts as an error event, whatever the device
                            // type.
                            if (eModel.getSubsequence() == 1) {
                                errorEvent.add(arrListOfEvent.get(i));
                            } else {
                                // Otherwise the device type decides: type 2 keeps every other
                                // subsequence, type 1 only subsequence 0, type 5 only subsequence
                                // 3, and any other type puts the event in no sub-list.
                                if (deviceType == 2) {
                                    alarmStatusChangeEvent.add(arrListOfEvent.get(i));
                                } else if (deviceType == 1) {
                                    if (eModel.getSubsequence() == 0) {
                                        eventAlarmChange.add(arrListOfEvent.get(i));
                                    }
                                } else if (deviceType == 5) {
                                    if (eModel.getSubsequence() == 3) {
                                        eventAlarmChange.add(arrListOfEvent.get(i));
                                    }
                                }
                            }
                            break;
                    }
                }

                // A label is added only for a type that has at least one event, so the filter
                // never offers an empty list.
                ArrayList<String> keyList = new ArrayList<>();

                if (healthEvent.size() > 0) {
                    keyList.add(getResources().getString(R.string.strhealthevent));
                }

                if (doorEvent.size() > 0) {
                    keyList.add(getResources().getString(R.string.strdoorevent));
                }

                if (motionEvent.size() > 0) {
                    keyList.add(getResources().getString(R.string.strmotionevent));
                }

                if (envEvent.size() > 0) {
                    keyList.add(getResources().getString(R.string.strenviromentevent));
                }

                if (powerEvent.size() > 0) {
                    keyList.add(getResources().getString(R.string.strpowerevent));
                }

                if (errorEvent.size() > 0) {
                    keyList.add(getResources().getString(R.string.strerrorevent));
                }

                if (alarmStatusChangeEvent.size() > 0) {
                    keyList.add(getResources().getString(R.string.stralarmstatuschangeevent));
                }

                if (eventAlarmChange.size() > 0) {
                    keyList.add(getResources().getString(R.string.stralarmchangevent));
                }

                // The filter is shown only when there are events and the device type is not 3.
                if (arrListOfEvent.size() > 0 && deviceType != 3) {
                    tvFilterEvents.setVisibility(View.VISIBLE);
                } else {
                    tvFilterEvents.setVisibility(View.GONE);
                }

                // Inserted at index 0, which showFilterListDialog treats as the full list.
                keyList.add(0, "All Event");

                keyArray = new String[keyList.size()];

                for (int i = 0; i < keyList.size(); i++) {
                    keyArray[i] = keyList.get(i);
                }

                // Shows the full list through the "All" flag; the first time this starts a
                // background sort.
                sortEvent(arrListOfEvent,"All");
            }
        });
    }

    /**
     * If the list for this tag is already sorted it rebinds the adapter at once; otherwise it
     * starts a SortingTask, but only when none is running, so a request made while a sort is under
     * way is dropped.
     */
    private void sortEvent(ArrayList<SavedEventModel> savedModelList, String tag) {
        MyBugfender.Log.d(TAG, "sortEvent: inside tag "+tag+" getSortingStatus(tag) "+ getSortingStatus(tag));
        if (getSortingStatus(tag)) {
            if (!isFinishing()) {
                // The isFinishing check keeps a closing activity from getting a new adapter.
                saveAdapter = new SaveEventAdapter(context, savedModelList, deviceType);
                lstEventData.setAdapter(saveAdapter);
                saveAdapter.notifyDataSetChanged();
            }
        } else if (sortingTask == null) {
            MyBugfender.Log.d(TAG, "sortEvent: inside if ");
            sortingTask = new SortingTask(savedModelList, tag);
            // Runs on the thread pool rather than the default serial executor; very old platforms
            // lack executeOnExecutor and fall back to execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sortingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SortTask");
            } else {
                sortingTask.execute("SortTask");
            }
        }
    }

    /**
     * Holds the running sort, or null when none runs; sortEvent uses this to allow only one sort
     * at a time.
     */
    private SortingTask sortingTask = null;

    /**
     * Sorts one list in place off the UI thread while a progress dialog is shown, then marks it
     * sorted and shows it. The string parameters and result are not used.
     */
    private class SortingTask extends AsyncTask<String, String, String> {

        private ArrayList<SavedEventModel> eventList;
        private String tag;
        private ProgressDialog pd;

        public SortingTask(ArrayList<SavedEventModel> savedModelList, String tag) {
            MyBugfender.Log.d(TAG, "SortingTask: ");
            this.eventList = savedModelList;
            this.tag = tag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyBugfender.Log.d(TAG, "SortingTask onPreExecute: ");
            // The dialog is created on the UI thread before the background sort begins; dismissing
            // it cancels the task through onDismiss.
            pd = getProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            MyBugfender.Log.d(TAG, "SortingTask doInBackground: ");
            // Sorts the shared list object itself, so the list the adapter shows later is this
            // same sorted list.
            sortArrayList(eventList);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            MyBugfender.Log.d(TAG, "SortingTask onPostExecute: ");
            try {
                // The flag is set only when the result is applied, so a sort that fails or is
                // skipped will run again on the next request.
                if (!isFinishing()) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    setSortingStatus(tag, true);
                    saveAdapter = new SaveEventAdapter(context, eventList, deviceType);
                    lstEventData.setAdapter(saveAdapter);
                    saveAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }

            MyBugfender.Log.d(TAG, "SortingTask onPostExecute: after ");
            // Cleared in every case, so sortEvent can start the next sort.
            sortingTask = null;
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel. The sorting flag stays
         * false, so the list is sorted again the next time it is chosen.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            // The identity check keeps a newer task stored in the field from being cleared by an
            // older one.
            if (sortingTask == this) {
                sortingTask = null;
            }
        }
    }

    /**
     * cancel(true) also interrupts the worker thread; either way onPostExecute is skipped and
     * onCancelled runs.
     */
    private void stopSortingTask() {
        if (sortingTask != null && !sortingTask.isCancelled()) {
            sortingTask.cancel(true);
        }
    }


    private void sortArrayList(ArrayList<SavedEventModel> savedModelList) {
        // Orders events newest first by their parsed time string, and breaks ties by event ID,
        // highest first.
        Collections.sort(savedModelList, new Comparator<SavedEventModel>() {
            @Override
            public int compare(SavedEventModel obj1, SavedEventModel obj2) {
                // Newest first
                if (obj1 == obj2) {
                    return 0;
                }

                Date fromDate = null;
                Date toDate = null;

                try {
                    // The pattern comes from R.string.date_format with an English locale, and a
                    // new formatter is built for each comparison.
                    SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.ENGLISH);
                    toDate = format.parse(obj2.getCurrentEpochTime());
                    fromDate = format.parse(obj1.getCurrentEpochTime());

                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, ex);
                }
                // If either time cannot be parsed the pair counts as equal, so those events keep
                // no set place.
                if (fromDate == null || toDate == null)
                    return 0;

                // Comparing obj2 against obj1 reverses the order: with obj1 at 10:00 and obj2 at
                // 11:00 the result is positive, so obj2, the newer one, comes first.
                int compResult = toDate.compareTo(fromDate);

                // For equal times the higher ID comes first: IDs 5 and 7 give Integer.compare(7,
                // 5) = 1, so event 7 goes ahead of event 5.
                if (compResult == 0) {
                    return Integer.compare(obj2.getEventId(), obj1.getEventId());
                }

                return compResult;
            }
        });
    }

    /**
     * The activity is the dismiss listener only of the sorting progress dialog, so closing that
     * dialog in any way cancels the running sort.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        stopSortingTask();
    }

    /**
     * Builds and shows an indeterminate dialog that Back can close but outside touches cannot;
     * closing it stops the sort through onDismiss.
     */
    private ProgressDialog getProgressDialog() {

        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please Wait, Arranging Events...");
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);

        pd.setOnDismissListener(this);
        pd.show();

        return pd;
    }

    /**
     * Builds the view action reported to the App Indexing API.
     */
    public Action getIndexApiAction() {
        // A new action is built on every call, so onStart and onStop each report their own
        // instance of the same page description.
        Thing object = new Thing.Builder().setName("EventData Page").setUrl(Uri.parse("https://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before the view is started, and onStop ends the view before it
        // disconnects.
        this.client.connect();
        AppIndex.AppIndexApi.start(this.client, this.getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(this.client, this.getIndexApiAction());
        this.client.disconnect();
    }

    /**
     * Updates only while the download dialog is showing; the work is posted to the UI thread
     * because callers may be on another thread.
     */
    public void updateProgress(final int currentEvent, final int totalNumbersOfEvent) {
        if (this.prgdialog != null && this.prgdialog.isShowing()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Multiplying before dividing keeps integer precision: 25 of 200 gives 2500 /
                    // 200 = 12, shown as "12%" and "25/200". totalNumbersOfEvent is the divisor
                    // and must be positive.
                    int percent = (currentEvent * 100) / totalNumbersOfEvent;
                    txtEventDownloadPercentage.setText(percent + "%");
                    txtEventCurrentCout.setText(currentEvent + "/" + totalNumbersOfEvent);
                    eventProgressBar.setProgress(percent);
                }
            });


        }
    }

    /**
     * Shows a modal alert that neither Back nor an outside touch can close; only its OK button
     * closes it, and that also closes the activity.
     */
    private void deviceDisconnectedMsg() {
        AlertDialog alert = new AlertDialog.Builder(EventDataActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getResources().getString(R.string.strdisconnecttitle)).setMessage(getResources().getString(R.string.strdisconnectmsg)).setCancelable(false).setPositiveButton(this.getResources().getString(R.string.strhttp_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create();

        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

}
