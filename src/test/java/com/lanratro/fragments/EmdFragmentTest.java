/*
 * Runs the controller tab of HomeActivity against a SimulatedDevice whose controller registers are
 * keyed by number. rows and row find a parameter by the name in its second child, value reads its
 * fourth child, and write opens the row's dialog, enters a value and waits for the next toast. The
 * tests check the listed values and units, a refused write, and accepted writes along with the
 * register bytes they leave. They also check that the tab is refused when HomeActivity starts
 * without a model.
 */
package com.lanratro.fragments;

import static com.lanratro.fragments.HomeTabs.enter;
import static com.lanratro.main.TestSupport.runUntil;
import static com.lanratro.main.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratro.common.Utils;
import com.lanratro.main.HomeActivity;
import com.lanratro.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import simdevice.SimulatedDevice;

/** The controller tab lists the cooler's controller parameters and writes one back. */
@RunWith(RobolectricTestRunner.class)
public class EmdFragmentTest {
    private SimulatedDevice cooler;
    private ActivityController<HomeActivity> home;

    @Before
    public void cooler() {
        cooler = new SimulatedDevice("1C:CA:E3:20:00:11", 1).install();
        // Bit 7 set in the first byte shows as °C; choosing °F clears only that bit, leaving 0x05.
        cooler.emdRegisters.put(18, new byte[]{(byte) 0x85, 3});
        // Two bytes, high byte first, in tenths of a degree: 0 and 40 show as 4.0 °C, and a write
        // of 5.5 stores 0 and 55.
        cooler.emdRegisters.put(36, new byte[]{0, 40});
        // The same layout without tenths: 0 and 90 show as 90 V.
        cooler.emdRegisters.put(76, new byte[]{0, 90});
    }

    @After
    public void close() {
        if (home != null) home.pause().stop().destroy();
    }

    private void openTab() throws Exception {
        home = HomeTabs.openTab(cooler, R.id.homescreen_rel_emd);
    }

    /**
     * Parameter rows are LinearLayouts mixed with separator children, so lookups skip anything
     * that is not a LinearLayout.
     */
    private LinearLayout rows() {
        return home.get().findViewById(R.id.fragment_emd_lstparameter);
    }

    private LinearLayout row(String name) {
        for (int i = 0; i < rows().getChildCount(); i++) {
            View row = rows().getChildAt(i);
            if (row instanceof LinearLayout && name.equals(((TextView) ((LinearLayout) row).getChildAt(1)).getText().toString()))
                return (LinearLayout) row;
        }
        // Fails the test at once rather than returning null for a missing parameter.
        throw new AssertionError("no row " + name);
    }

    private String value(String name) {
        // The fourth child holds the value with its unit.
        return ((TextView) row(name).getChildAt(3)).getText().toString();
    }

    private void write(String name, int field, Object value, int set) throws Exception {
        // Counting toasts first lets the wait end on the next toast, whether it reports success or
        // a refused value; the result of enter is not used.
        int toasts = ShadowToast.shownToastCount();
        row(name).performClick();
        enter(field, value, set);
        runUntil(10, () -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void theParametersAreListedOnceWithValuesAndUnits() throws Exception {
        home = HomeTabs.open(cooler, false);
        home.get().findViewById(R.id.homescreen_rel_emd).performClick();
        // Waits only until a frame starting with 0xA3 is sent, so the tab is left while the
        // parameters are still being read.
        runUntil(10, () -> cooler.written().stream().anyMatch(f -> f.length > 0 && f[0] == (byte) 0xA3));
        // the tab is left and opened again while the parameters are read
        home.get().findViewById(R.id.homescreen_rel_devices).performClick();
        home.get().findViewById(R.id.homescreen_rel_emd).performClick();
        // Then waits for sends to stop, so the list reflects one completed read.
        HomeTabs.settle(cooler);
        assertEquals("v1.a", text(home.get(), R.id.fragment_emd_txt_emdfirmwareversion));
        assertEquals("°C", value("Temperature Unit"));
        assertEquals("4.0 °C", value("Set Temperature Normal Mode"));
        assertEquals("90 V", value("Low Voltage Cut Out"));
        assertEquals("NORMAL", value("Night Mode"));
        // 74 children mean each parameter is listed once despite the second opening.
        assertEquals("37 rows and their separators", 74, rows().getChildCount());
    }

    @Test
    public void aParameterIsWrittenAndReadBack() throws Exception {
        openTab();
        // 30 is refused with a toast, and the register keeps its loaded bytes.
        write("Set Temperature Normal Mode", R.id.dlg_writevalue_edt_value, "30", R.id.dlg_writevalue_txt_Set);
        assertEquals("Value is out of range", ShadowToast.getTextOfLatestToast());
        write("Set Temperature Normal Mode", R.id.dlg_writevalue_edt_value, "5.5", R.id.dlg_writevalue_txt_Set);
        assertEquals("Parameter written", ShadowToast.getTextOfLatestToast());
        assertEquals("5.5 °C", value("Set Temperature Normal Mode"));
        assertArrayEquals(new byte[]{0, 55}, cooler.emdRegisters.get(36));
        // Spinner position 1 is °F.
        write("Temperature Unit", R.id.dlg_writespinner_spn_value, 1, R.id.dlg_writespinner_txt_Set);
        assertEquals("°F", value("Temperature Unit"));
        assertArrayEquals("only bit 7 changes", new byte[]{5, 3}, cooler.emdRegisters.get(18));

        close();
        // A new activity reads the registers again, so the written values must come from the
        // device.
        openTab();
        assertEquals("5.5 °C", value("Set Temperature Normal Mode"));
        assertEquals("°F", value("Temperature Unit"));
    }

    @Test
    public void theTabStaysClosedWithoutControllerCommunication() {
        // Clears the stored model, so the intent below opens HomeActivity with communication
        // status true but no model.
        Utils.setModel(null);
        Intent intent = new Intent().putExtra("extra_device_type", (byte) 1).putExtra("extra_communication_status", true);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home.get().findViewById(R.id.homescreen_rel_emd).performClick();
        assertEquals(home.get().getString(R.string.str_no_controller_communication_for_cmd), ShadowToast.getTextOfLatestToast());
        // No fragment with the tab's tag was added.
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("tag_emd_fragment"));
    }
}
