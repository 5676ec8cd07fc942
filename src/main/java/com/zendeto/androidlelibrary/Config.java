/*
 * Holds app-wide settings: two fixed flags, a lookup that maps an asset type id to a server URL
 * from ServerConfig's offline list, and creation of a log directory on external storage. Both
 * methods are static and keep no state between calls.
 */
package com.zendeto.androidlelibrary;

import android.content.Context;
import android.os.Environment;

import com.zendeto.androidlelibrary.server.ServerConfig;
import com.zendeto.androidlelibrary.server.ServerInfoModel;
import com.zendeto.configuration.SPreferences;

import java.io.File;
import java.util.List;

public class Config {

    public static final boolean FFMBAssociation_Manual = true;
    public static final boolean GBR1Association_Manual = true;

    private static String smartDeviceLogFolder = "SmartCooler";
    private final static String TAG = Config.class.getName();

    public static String getBaseURL(Context context, int assetTypeID, SPreferences sPreferences) {

        // Returns the URL of the first entry whose id equals assetTypeID, or "" when the list is
        // null or has no match.
        List<ServerInfoModel> obj = ServerConfig.getOfflineList(context, sPreferences);
        if (obj != null) {
            for (ServerInfoModel lists : obj) {
                if (lists.getId().intValue() == assetTypeID) {
                    return lists.getUrl();
                }
            }
        }
        return "";

    }

    public static String createDefaultLogFolder() {
        // Builds the path of a folder named by smartDeviceLogFolder directly under the external
        // storage root.
        String localLogFolder = Environment.getExternalStorageDirectory() + File.separator + smartDeviceLogFolder;
        File localLogDirectory = new File(localLogFolder);
        if (!localLogDirectory.exists()) {
            // mkdir creates only this last directory; the path is returned whether or not it
            // exists afterwards.
            localLogDirectory.mkdir();
        }
        return localLogFolder;
    }


}
