/*
 * Downloads a firmware file from the server into a local file on a background thread and keeps one
 * status notification up to date. The constructor marks downloading as in progress. onPreExecute
 * creates the notification manager and builder and posts "Started". doInBackground streams the
 * bytes and publishes percentages, which onProgressUpdate shows as a bar. onPostExecute clears the
 * downloading mark, saves the file name against the device serial on success, posts a completion
 * or error notice and broadcasts the outcome. Every notification helper uses the builder and
 * manager that initNotification creates, so onPreExecute must run before the other callbacks.
 */
package com.lanratro.dfu.dfuuploadchecker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lanratro.common.Utils;
import com.lanratro.main.HomeActivity;
import com.lanratro.main.LanratroApplication;
import com.lanratro.main.R;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.configuration.SPreferences;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Progress values are whole percentages from 0 to 100, and the result is true only when the whole
 * body was copied without an exception.
 */
public class NotificationTask extends AsyncTask<Integer, Integer, Boolean> {

    private static final String TAG = NotificationTask.class.getName();

    private final String mTitle;

    private final Context mContext;

    private final int mId;

    private NotificationManager mNotifyManager;

    private NotificationCompat.Builder mBuilder;

    /**
     * Gives both the remote name appended to the Firmware path and the local path the bytes are
     * written to.
     */
    private File file;
    /**
     * Saved with the file name to preferences only after a successful download.
     */
    private String deviceSerialNumber;

    public NotificationTask(Context context, String title, int id, File file, String deviceSerialNumber) {
        mContext = context;
        mTitle = title;
        mId = id;
        this.file = file;
        this.deviceSerialNumber = deviceSerialNumber;
        // Set when the task is built rather than when it runs, and cleared in onPostExecute.
        Utils.setDownloadingStatus(mContext, true);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        InputStream input = null;
        OutputStream output = null;
        try {

            // The file is fetched from the logged-in server's Firmware folder. The same name is
            // then used for the local target path and for the value saved to preferences.
            SPreferences preferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
            URL url = new URL(Config.getBaseURL(mContext, preferences.getPrefix_Index(mContext), preferences) + "Firmware/" + file.getName());

            MyBugfender.Log.d(TAG, "doInBackground: fileName " + file.getName());

            URLConnection connection = url.openConnection();
            // These 10 second timeouts apply to this connection, which is used here to read the
            // content length; the bytes themselves are read through url.openStream() below.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.connect();

            // Is -1 when the server sends no length; progress is then never published.
            int lenghtOfFile = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream(),
                    8192);

            MyBugfender.Log.d(TAG, "doInBackground: file.getAbsolutePath() " + file.getAbsolutePath());
            output = new FileOutputStream(file.getAbsolutePath());

            byte data[] = new byte[1024];

            // total is a long so that total * 100 cannot overflow int for files larger than about
            // 21 MB.
            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (lenghtOfFile > 0) {
                    // For example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50 percent.
                    publishProgress((int) (total * 100 / lenghtOfFile));
                }
                output.write(data, 0, count);
            }

            // Flushing and closing inside the try routes any write failure to the catch, which
            // returns false; the finally block closes both streams again, which has no further
            // effect on these stream types.
            output.flush();
            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return false;
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }

        return true;
    }

    /**
     * Null-safe close that logs an IOException instead of throwing it, so cleanup in finally
     * cannot replace the method's return value.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    }

    /**
     * Must run before any method that touches mBuilder or mNotifyManager; onPreExecute calls it
     * first.
     */
    private void initNotification() {
        mNotifyManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
    }

    @Override
    protected void onPostExecute(Boolean downloadingFirmwareStatus) {
        super.onPostExecute(downloadingFirmwareStatus);

        MyBugfender.Log.d(TAG, "Firmware Downloaded !");
        MyBugfender.Log.d(TAG, "onPostExecute: file exists " + file.exists());
        // Cleared on both success and failure, matching the flag set in the constructor.
        Utils.setDownloadingStatus(mContext, false);

        if (downloadingFirmwareStatus) {
            deleteOldFiles(file.getName());
            // Records the downloaded name together with the device serial only when the copy
            // succeeded.
            Utils.setFirmWareFileNameToPref(mContext, file.getName(), deviceSerialNumber);
            setCompletedNotification(mContext.getResources().getString(R.string.firmware_download_complete));
        } else {
            MyBugfender.Log.d(TAG, "Error in download Firmware.");
            setCompletedNotification(mContext.getResources().getString(R.string.firmware_download_error));
        }

        // send broadcast
        Intent intent = new Intent("com.lanratro.common.ACTION_ERROR_IN_DOWNLOADING_FIRMWARE");
        intent.putExtra("key_downloading_error_status", downloadingFirmwareStatus);
        mContext.sendBroadcast(intent);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        initNotification();
        setStartedNotification();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        try {
            int percent = values[0];
            // A 0 is published only when an early chunk rounds down, e.g. 1024 of 204800 bytes, so
            // the in-progress text appears only then.
            if (percent == 0) {
                setProgressNotification();
            }
            updateProgressNotification(percent);
        }
        catch (Exception e){
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * setProgress(0, 0, false) removes the bar, and because mId is reused this notice replaces the
     * progress one.
     */
    private void setCompletedNotification(String completionText) {
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mTitle)
                .setContentText(completionText)
                .setProgress(0, 0, false);

        Intent resultIntent = new Intent();

        // Request code 0 with FLAG_UPDATE_CURRENT updates any matching pending intent instead of
        // creating another.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        mNotifyManager.notify(mId, mBuilder.build());
    }

    /**
     * Changes only the builder; the text is posted by the updateProgressNotification call that
     * follows.
     */
    private void setProgressNotification() {
        mBuilder.setContentTitle(mTitle)
                .setContentText(mContext.getResources().getString(R.string.firmware_download_in_progress))
                .setSmallIcon(R.mipmap.ic_launcher);

    }

    private void setStartedNotification() {
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mTitle)
                .setContentText("Started");

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(mContext, HomeActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        mNotifyManager.notify(mId, mBuilder.build());
    }

    private void updateProgressNotification(int percent) {
        // A determinate bar with a maximum of 100, so percent maps directly to its position.
        mBuilder.setProgress(100, percent, false);
        mNotifyManager.notify(mId, mBuilder.build());
    }

    private void deleteOldFiles(String currentFileName) {
    }
}
