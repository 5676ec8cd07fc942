/*
 * Downloads hub events, then shows them newest first in an expandable list. Pressing download
 * calls FecthHubData, which opens a progress dialog and asks Utils.BDA to apply the group-two
 * password for "Read All Hub Event". updateProgress and updateEventUI are public and post their
 * work to the UI thread, so they can be called from any thread. updateEventUI groups the events by
 * type and starts a SortingTask, which sorts the list in the background and then installs the
 * adapter. sortingTask is shared state: only one sort runs at a time, and dismissing the sort
 * dialog cancels it.
 */
package com.lanratro.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanratro.adapter.HubEventAdapter;
import com.lanratro.common.Utils;
import com.lanratro.enums.PasswordType;
import com.lanratro.model.SavedHubEventModel;
import com.lanratro.model.WriteParamaterValueModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * To download and display Hub event in List view.
 */
public class HubEventDetailActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, View.OnClickListener {
    private static final String TAG = "HubEventDetailActivity";
    private ExpandableListView expHubEventList;
    private HubEventAdapter hubEventAdapter;
    /**
     * Maps a label string resource to its event list: one entry for all events, plus one entry
     * each for type 1 and type 2 events when any exist.
     */
    private HashMap<String, ArrayList<SavedHubEventModel>> hashMapSavedEventModel;
    private Button btnHubEventDownload;
    private ArrayList<SavedHubEventModel> arrListOfAllEvent;

    private Dialog prgdialog;
    private ProgressBar eventProgressBar;
    private TextView txtEventDownloadPercentage, txtEventCurrentCout, txtBack;
    /**
     * Non-null only while a sort is running. sortingEvent checks it before starting a new task,
     * and onPostExecute and stopSortingTask clear it.
     */
    private SortingTask sortingTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hub_event_detail);
        initViews();
    }

    /**
     * This method is used to initialized the view and method calling.
     */
    private void initViews() {
        expHubEventList = (ExpandableListView) findViewById(R.id.expHubEventList);
        btnHubEventDownload = (Button) findViewById(R.id.btnHubEventDownload);
        txtBack = (TextView)findViewById(R.id.txtBack);
        btnHubEventDownload.setOnClickListener(this);
        txtBack.setOnClickListener(this);

        //assigned this context in Lanratro package
        if (Utils.BDA != null) {
            // Registers this activity with Utils.BDA before any download starts. This is skipped
            // when Utils.BDA is null.
            Utils.BDA.setHubEventDataContext(this);
        }

        expHubEventList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (hubEventAdapter != null) {
                    Object object = hubEventAdapter.getItem(groupPosition);
                    if (object != null && object instanceof SavedHubEventModel) {
                        SavedHubEventModel savedHubEventModel = (SavedHubEventModel) object;
                        // Returning true consumes the click, so groups for type 2 events never
                        // expand or collapse. Every other group keeps the default behaviour.
                        return savedHubEventModel.getEventType() == 2;
                    }
                }
                return false;
            }
        });
    }

    /**
     * This method used to fetch the Hub Event
     */
    private void FecthHubData() {
        //Display Progress bar
        prgdialog = new Dialog(HubEventDetailActivity.this);
        prgdialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        prgdialog.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        prgdialog.getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        prgdialog.setContentView(R.layout.event_progress_dialog);
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(prgdialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lWindowParams.gravity = Gravity.CENTER;
        prgdialog.getWindow().setAttributes(lWindowParams);
        prgdialog.setTitle("Reading Events");
        txtEventDownloadPercentage = (TextView) prgdialog.findViewById(R.id.txtEventDownloadPercentage);
        txtEventCurrentCout = (TextView) prgdialog.findViewById(R.id.txtEventCurrentCout);
        eventProgressBar = (ProgressBar) prgdialog.findViewById(R.id.eventProgressBar);
        eventProgressBar.setMax(100);
        // The dialog can be closed with back but not by a touch outside it. No dismiss listener is
        // set here, so closing it does not stop the read.
        prgdialog.setCancelable(true);
        prgdialog.setCanceledOnTouchOutside(false);
        prgdialog.show();

        if (Utils.BDA != null) {
            WriteParamaterValueModel model = new WriteParamaterValueModel();
            // A fresh, empty WriteParamaterValueModel goes with the request. Nothing is requested
            // when Utils.BDA is null, and the progress dialog then stays open until the user
            // closes it.
            Utils.BDA.applyPassword(PasswordType.PWD_GROUP_TWO, model, false, "Read All Hub Event");
        }
    }

    /**
     * This method is used to update the UI of fetching time.
     *
     * @param currentEvent
     * @param totalNumbersOfEvent
     */
    public void updateProgress(final int currentEvent, final int totalNumbersOfEvent) {
        // Updates are dropped once the dialog has been closed.
        if (prgdialog != null && prgdialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Integer division rounds the percentage down, for example 37 of 150 gives
                    // 3700 / 150 = 24, shown as "24%" and "37/150".
                    int percentage = ((currentEvent * 100) / totalNumbersOfEvent);
                    txtEventDownloadPercentage.setText(percentage + "%");
                    txtEventCurrentCout.setText(currentEvent + "/" + totalNumbersOfEvent);
                    eventProgressBar.setProgress(percentage);
                }
            });
        }
    }

    /**
     * This method is used to update the UI of list view.
     *
     * @param sortingArraylist
     */
    public void updateEventUI(final ArrayList<SavedHubEventModel> sortingArraylist) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After one completed read, the download button stays disabled unless the
                // arranging of events is cancelled.
                btnHubEventDownload.setEnabled(false);
                if (prgdialog != null && prgdialog.isShowing()) {
                    prgdialog.dismiss();
                }
                // The same list object is stored here, added to the map and sorted in place by the
                // task, so every holder sees the sorted order.
                arrListOfAllEvent = sortingArraylist;
                ArrayList<SavedHubEventModel> arrListEvent = new ArrayList<SavedHubEventModel>();
                ArrayList<SavedHubEventModel> listAdvertiseEvent = new ArrayList<SavedHubEventModel>();
                ArrayList<SavedHubEventModel> listGPSEvent = new ArrayList<SavedHubEventModel>();
                hashMapSavedEventModel = new HashMap<>();
                // Events of type 1 and type 2 are copied into their own lists. Any other type
                // appears only under the all-events key.
                for (int i = 0; i < sortingArraylist.size(); i++) {
                    switch (sortingArraylist.get(i).getEventType()) {
                        case 1:
                            listAdvertiseEvent.add(sortingArraylist.get(i));
                            break;
                        case 2:
                            listGPSEvent.add(sortingArraylist.get(i));
                            break;
                        default:
                            break;
                    }
                }

                hashMapSavedEventModel.put(getResources().getString(R.string.strallevent), sortingArraylist);
                if (listAdvertiseEvent.size() > 0) {
                    hashMapSavedEventModel.put(getResources().getString(R.string.hub_event_advertisement), listAdvertiseEvent);
                }
                if (listGPSEvent.size() > 0) {
                    hashMapSavedEventModel.put(getResources().getString(R.string.hub_event_gps_data_event), listGPSEvent);
                }

                // The new sort starts only if no sort is already running. Otherwise this list is
                // grouped but not sorted again.
                sortingEvent(sortingArraylist);
            }
        });
    }

    /**
     * This method used to sorting the list list of arraylist according to date and Event Order wise.
     *
     * @param eventList
     */
    private void sortingEvent(ArrayList<SavedHubEventModel> eventList) {
        MyBugfender.Log.d(TAG,"sortingEvent");
        if (sortingTask == null) {
            sortingTask = new SortingTask(eventList);
            // On API 11 and above the task runs on the thread pool executor rather than the
            // default serial one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                sortingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SortTask");
            else
                sortingTask.execute("SortTask");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the sorting dialog registers this listener, so this runs when that dialog is
        // dismissed, whether it is cancelled with back or closed by onPostExecute.
        stopSortingTask();
    }

    private void stopSortingTask() {
        // Cancelling with interruption stops onPostExecute from running, so no adapter is set for
        // that list. Clearing the field lets a later sort start, and the download button is
        // enabled again.
        if (sortingTask != null && !sortingTask.isCancelled()) {
            sortingTask.cancel(true);
            sortingTask = null;
            btnHubEventDownload.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHubEventDownload:
                FecthHubData();
                break;
            case R.id.txtBack:
                finish();
                break;
        }
    }

    /**
     * This method sort arraylist according to evenid and evnet date time wise
     *
     * @param arrayListToSort
     */
    private void sortArrayList(ArrayList<SavedHubEventModel> arrayListToSort) {
        // Orders events newest first. Events with equal times are ordered by higher event id
        // first.
        Collections.sort(arrayListToSort, new Comparator<SavedHubEventModel>() {
            @Override
            public int compare(SavedHubEventModel model1, SavedHubEventModel model2) {
                Date modelOneDateTime = null, modelToDateTime = null;
                int dateInterval = 0;
                // The 12-hour pattern with an AM/PM marker has to match the text returned by
                // getEpochTime. A value that does not parse stays null.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
                try {
                    modelOneDateTime = sdf.parse(model2.getEpochTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    modelToDateTime = sdf.parse(model1.getEpochTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Events whose time fails to parse sort after the others and are equal among
                // themselves. Collections.sort is stable, so they keep their input order.
                if (modelToDateTime == null && modelOneDateTime != null) {
                    return 1;
                } else if (modelOneDateTime == null && modelToDateTime != null) {
                    return -1;
                }
                if (modelToDateTime != null && modelOneDateTime != null) {
                    // The date of model2 is compared with the date of model1, which reverses the
                    // natural order. For example, model1 at 10:00 AM and model2 at 11:00 AM give a
                    // positive result, so model2 comes first.
                    dateInterval = modelOneDateTime.compareTo(modelToDateTime);
                    if (dateInterval == 0) {
                        // For the same time, event ids 5 and 9 give 9 before 5.
                        if (model2.getEventId() > model1.getEventId()) {
                            return 1;
                        } else if (model2.getEventId() < model1.getEventId()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }
                if (dateInterval > 0) {
                    return dateInterval;
                } else if (dateInterval < 0) {
                    return dateInterval;
                }
                // This is reached only when neither time parses, so such pairs count as equal.
                return 0;
            }
        });
    }


    /**
     * Creates and shows the dialog displayed while the events are being sorted.
     *
     * @return
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please Wait, Arranging Events...");
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.requestWindowFeature(1);
        // Dismissing this dialog calls onDismiss, which ties it to the running sort.
        pd.setOnDismissListener(this);
        pd.show();
        return pd;
    }

    /**
     * ASYNC Task class
     */
    private class SortingTask extends AsyncTask<String, String, String> {
        /**
         * The dialog belongs to this task: it is created in onPreExecute on the UI thread and
         * closed in onPostExecute.
         */
        private ProgressDialog pd;
        private ArrayList<SavedHubEventModel> eventList;

        public SortingTask(ArrayList<SavedHubEventModel> eventList) {
            this.eventList = eventList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = getProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            // This runs on a worker thread and sorts the shared list in place. Nothing else reads
            // the list while the dialog is showing.
            sortArrayList(eventList);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // The adapter is built only while the activity is still active, so a finishing
                // screen is not given new views. It uses the whole sorted list, not the grouped
                // map.
                if (!HubEventDetailActivity.this.isFinishing()) {
                    hubEventAdapter = new HubEventAdapter(HubEventDetailActivity.this, eventList, expHubEventList);
                    expHubEventList.setAdapter(hubEventAdapter);
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            // Clearing the field after success lets the next updateEventUI start a new sort.
            sortingTask = null;
        }
    }

}
