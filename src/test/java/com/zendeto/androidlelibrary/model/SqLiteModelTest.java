/*
 * Checks the SQLite model classes on the schema SQLiteHelper creates. A command row is inserted,
 * found by a where clause, updated and deleted. A device type row is updated by a second save and
 * read through the firmware helpers. A database left at version 28 is upgraded on first use. The
 * helper keeps one open database for the process while Robolectric gives each test a fresh data
 * folder, so each test first makes it drop that handle.
 */
package com.zendeto.androidlelibrary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanratro.main.TestSupport;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Save, load and delete on the tables SQLiteHelper creates, and an upgrade. SQLiteHelper keeps its
 * database open for the life of the process, while each test has a new data folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqLiteModelTest {

    @Before
    public void forgetTheOpenDatabase() {
        // Without this, the helper would keep using the previous test's database.
        TestSupport.forgetTheOpenDatabase();
    }

    @Test
    public void modelsSaveLoadAndDeleteTheirRows() {
        Context context = RuntimeEnvironment.getApplication();

        // A new remote command waits with ExecutedAt 0 until it runs; saving it again updates its row.
        SqLiteDeviceCommand command = new SqLiteDeviceCommand();
        command.setMacAddress("1CCAE3200001");
        command.setSmartDeviceTypeCommandId(7);
        command.setCommandBytes(new byte[]{1, 2});
        command.save(context);
        List<SqLiteDeviceCommand> waiting = new SqLiteDeviceCommand().load(context, "ExecutedAt = 0 and macAddress = ?", new String[]{"1CCAE3200001"});
        assertEquals(1, waiting.size());
        SqLiteDeviceCommand loaded = waiting.get(0);
        // The first save inserted the row and gave the command the id the row was stored under.
        assertEquals(command.getId(), loaded.getId());
        assertEquals(2, loaded.getCommandBytes().length);
        // A nonzero ExecutedAt takes the row out of the waiting query.
        loaded.setExecutedAt(1500000000L);
        loaded.setIsSuccess(true);
        loaded.save(context);
        // load takes either a where clause with arguments or a clause alone.
        List<SqLiteDeviceCommand> executed = new SqLiteDeviceCommand().load(context, "ExecutedAt > 0");
        assertEquals(1, executed.size());
        assertTrue(executed.get(0).getIsSuccess());
        // delete reports success, and the table is empty afterwards.
        assertTrue(executed.get(0).delete(context));
        assertEquals(0, new SqLiteDeviceCommand().count(context));

        // A device type is stored under its SmartDeviceTypeId: a second save updates it.
        SqLiteSmartDeviceTypeModel type = new SqLiteSmartDeviceTypeModel();
        type.setSmartDeviceTypeId(12);
        type.setSerialNumberPrefix("EMD-CD0111");
        type.setHasVision(true);
        type.setLatestFirmware(1.5f);
        type.setFileName("EMD-CD0111.1.50.hex");
        type.save(context);
        type.setLatestFirmware(1.6f);
        type.save(context);
        // Both saves share SmartDeviceTypeId 12, so there is still only one row.
        assertEquals(1, type.count(context));
        SqLiteSmartDeviceTypeModel stored = Utils.getFirmwareInfo(context, "EMD-CD0111");
        assertEquals(1.6f, stored.getLatestFirmware(), 0);
        assertTrue(stored.getHasVision());
        // Version 1.5 is below the stored 1.6, so an upgrade is due; for a prefix with no stored
        // type, none is.
        assertTrue(Utils.getFirmwareMustUpgrade(context, 1.5f, "EMD-CD0111"));
        assertFalse(Utils.getFirmwareMustUpgrade(context, 1.6f, "IMB-SH0111"));
    }

    @Test
    public void aVersion28DatabaseUpgradesAndKeepsItsAssignedDevices() {
        Context context = RuntimeEnvironment.getApplication();
        // The tables that the steps after version 28 change, as they stood then.
        SQLiteDatabase old = context.openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, 0, null);
        old.execSQL("create table AssignedDevice(SmartDeviceId integer, CoolerId text, MacAddress text, StoreId integer, AssociatedOn text)");
        old.execSQL("create table UnassignedDevice(MacAddress text, UserId int)");
        old.execSQL("create table WhiteListDevice(MacAddress text)");
        old.execSQL("insert into AssignedDevice values(5, 'C-1', '1CCAE3200001', 3, '2024-01-01')");
        // Marking it version 28 makes the helper's open run the upgrade steps from there.
        old.setVersion(28);
        old.close();

        // Listing through the model is the first open, which performs the upgrade.
        List<SqLiteAssignedDeviceModel> assigned = new SqLiteAssignedDeviceModel().list(context);
        assertEquals(1, assigned.size());
        // The kept row now has id 1, a column the old table did not have.
        assertEquals(1, assigned.get(0).getId());
        assertEquals(SQLiteHelper.DATABASE_VERSION, SQLiteHelper.dbReadableDatabase.getVersion());
    }
}
