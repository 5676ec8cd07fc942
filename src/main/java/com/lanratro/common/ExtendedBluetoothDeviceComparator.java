/*
 * Orders devices so that those whose model reports an open door come before those with a closed
 * door, for use when sorting device lists.
 */
package com.lanratro.common;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lanratro.model.ExtendedBluetoothDevice;

import java.util.Comparator;

public class ExtendedBluetoothDeviceComparator implements Comparator<ExtendedBluetoothDevice> {
    private static final String TAG = "ExtendedBluetoothDevice";

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static int sortDoorOpen(ExtendedBluetoothDevice o1, ExtendedBluetoothDevice o2) {
        if (o1 == null || o2 == null || o1.model == null || o2.model == null)
            return 0;
        // The arguments are swapped so that true sorts first: o1 open and o2 closed gives -1. A
        // null device or null model on either side counts as equal.
        return Boolean.compare(o2.model.isDoorOpen(), o1.model.isDoorOpen());
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int compare(ExtendedBluetoothDevice o1, ExtendedBluetoothDevice o2) {
        return sortDoorOpen(o1, o2);
    }

}
