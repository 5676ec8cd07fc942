/*
 * Shows and edits the broadcast settings of four beacon frames (iBeacon, Eddystone UID, URL and
 * TLM) and sends changed settings as byte commands through Utils.BDA.setEddystoneData. A stored
 * configuration arrives as JSON in updateUIForEddystone, which fills the views. Edit dialogs then
 * write accepted values into the view text, set a per-section change flag and enable that
 * section's save button. A save click starts a step sequence on a main-looper Handler:
 * executeCurrentStep runs the step named by currentStep, and each step either sends one command or
 * posts nextStep at once when its flag is clear; after a send, the sequence waits until updateStep
 * is called before nextStep advances it. Reaching idle calls commandSuccess, which clears the
 * pressed section's flags and disables its save button, and the retained instance keeps all of
 * this state across configuration changes.
 */
package com.lanratro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanratro.common.Utils;
import com.lanratro.dialog.CustomNumberComboSelectionDialog;
import com.lanratro.dialog.CustomNumberSelectionDialog;
import com.lanratro.dialog.CustomStringDialog;
import com.lanratro.enums.PasswordType;
import com.lanratro.main.HomeActivity;
import com.lanratro.main.R;
import com.lanratro.model.EddystoneModel;
import com.lanratro.model.EddystoneTLMModel;
import com.lanratro.model.EddystoneUIDModel;
import com.lanratro.model.EddystoneURLModel;
import com.lanratro.model.IBeaconModel;
import com.lanratro.virtualhub.Constants;
import com.zendeto.androidlelibrary.BinaryReader;

import galvoRix.SmartDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Every send path builds its payload from the text currently shown in the views, so the TextViews
 * are the only working copy of the configuration between the JSON load and a save. A value that
 * fails to parse when a step runs makes that step skip to the next one instead of stopping the
 * sequence.
 */
@SuppressLint("SetTextI18n")
public class BluetoothFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "BluetoothFragment";

    /**
     * Set by the iBeacon broadcast Tx, advertising interval, energy saving Tx and energy saving
     * interval dialogs; this flag alone decides whether the iBeaconBroadcastTx step sends all four
     * of those values or skips to the next step.
     */
    private boolean isIBeaconConfChanged = false;
    /**
     * Set by the Major, Minor and RSSI dialogs; updateiBeaconMajorMinorRSSI sends all three
     * together when it is true, so changing one of them also rewrites the other two with whatever
     * the views show.
     */
    private boolean isIbeaconMajorMinorChanged = false;
    /**
     * The four frame flags are set by their switch listeners in initView. updateEddystoneFrameType
     * checks all four together, so a toggle in one section makes the Enabled step of any section
     * send the state of every switch, while commandSuccess clears only the pressed section's frame
     * flag.
     */
    private boolean isIBeaconFrameValueChanged = false;

    private boolean isEddystoneUIDFrameValueChanged = false;
    private boolean isEddystoneURLFrameValueChanged = false;
    private boolean isEddystoneTLMFrameValueChanged = false;

    /**
     * Set only when the UUID dialog's text converts through SmartDevice.calculateUuidString
     * without an exception; updateiBeaconUUID then sends the shown UUID with its dashes removed.
     */
    private boolean iBeaconUUIDValuesChanged = false;

    /**
     * Set by the namespace and instance dialogs; updateEddystoneUid sends both fields together
     * whenever it is true, even if only one was edited.
     */
    private boolean isEddystoneUidValuesChanged = false;
    /**
     * Set by the UID Tx power and interval dialogs; gates the eddyStoneUIDAdvertisement step.
     */
    private boolean isEddystoneUidBroadcastValuesChanged = false;

    /**
     * Set by the URL dialog and by the URL defaults button. commandSuccess clears it only after a
     * URL save sequence, so after a defaults press alone it stays true and the next URL save sends
     * the URL again.
     */
    private boolean isEddystoneUrlValuesChanged = false;
    /**
     * Set by the URL Tx power and interval dialogs; gates the eddyStoneURLAdvertisement step.
     */
    private boolean isEddystoneUrlBroadcastValuesChanged = false;

    /**
     * TLM has no value step, so this flag and the TLM frame flag are the only two that decide
     * whether a TLM save sends anything.
     */
    private boolean isEddystoneTlmBroadcastValuesChanged = false;

    /**
     * Mark which save button started the running sequence. commandSuccess checks them in the order
     * iBeacon, UID, URL, TLM and clears the first one that is set, so only that section's flags
     * are reset and only its name appears in the toast.
     */
    private boolean iBeaconButtonPressed = false;
    private boolean eddystoneUIDButtonPressed = false;
    private boolean eddystoneURLButtonPressed = false;
    private boolean eddystoneTLMButtonPressed = false;

    /**
     * Becomes true once updateUIForEddystone has parsed a model; it is stored in the saved state
     * so a recreated fragment skips the read in onActivityCreated.
     */
    private boolean isConfRead = false;
    /**
     * True between a URL defaults press and the next updateStep call. During that window a send
     * result must not advance the step sequence, because the defaults send was made outside it; a
     * URL save click clears it so the sequence runs normally.
     */
    private boolean isResetPressed = false;

    /**
     * Progress dialog shown while the configuration is read; updateUIForEddystone dismisses it
     * before anything else, so even an empty message closes it.
     */
    private ProgressDialog pd;
    /**
     * Inflated once and kept; onCreateView returns this same view on later calls, so edited values
     * and installed listeners carry over while the instance is retained.
     */
    private View view;
    /**
     * Each edit replaces the matching dialog field, and the dismiss listeners read the field
     * rather than a local, so they act on whichever dialog of that kind was created last.
     */
    private CustomNumberSelectionDialog customNumberSelectionDialog;
    private CustomStringDialog customStringDialog;
    private CustomNumberComboSelectionDialog customComboDialog;

    private TextView tlmConfigurationAdvertisingIntervalValue, tlmConfigurationBroadcastTxValue, tlmConfigurationEnergySavingTxValue, tlmConfigurationEnergySavingAdvertisingValue;
    private TextView urlConfigurationEnergySavingAdvertisingValue, urlConfigurationEnergySavingTxValue, urlConfigurationAdvertisingIntervalValue, urlConfigurationBroadcastTxValue, urlConfigurationUrlValue;
    private TextView uidConfigurationEnergySavingAdvertisingValue, uidConfigurationEnergySavingTxValue, uidConfigurationAdvertisingIntervalValue, uidConfigurationBroadcastTxValue, uidConfigurationInstanceValue, uidConfigurationUIDNameSpaceValue;
    private TextView iBeaconConfigurationEnergySavingAdvertisingValue, iBeaconConfigurationEnergySavingTxValue, iBeaconConfigurationAdvertisingIntervalValue, iBeaconConfigurationBroadcastTxValue, iBeaconConfigurationRSSIValue, iBeaconConfigurationMinorValue, iBeaconConfigurationMajorValue, ibeaconConfigurationUUID;
    private Switch enableDisableBeaconSwitch, enableDisableEddystoneBeaconUIDSwitch, enableDisableEddystoneBeaconURLSwitch, enableDisableEddystoneBeaconTlmSwitch;
    private Button btnIBeaconConfSave, btnEddyStoneUIDConfSave, btnEddyStoneURLConfSave, btnEddyStoneTMLConfSave;


    /**
     * Created on the main looper in onViewCreated; both step runnables are posted here, so every
     * step runs on the UI thread and can read the views. It must exist before any save click
     * reaches onClick.
     */
    private Handler mHandlerSetCommand;

    /**
     * Copied from HomeActivity; only the value 4 changes behaviour here, by skipping the read
     * request in onActivityCreated.
     */
    private int deviceType;

    // Steps of the beacon configuration update flow
    private enum Step {
        iBeaconEnabled,
        iBeaconUUID,
        iBeaconMajorMinorRSSI,
        iBeaconBroadcastTx,

        eddyStoneUIDEnabled,
        eddyStoneUID,
        eddyStoneUIDAdvertisement,

        eddyStoneURLEnabled,
        eddyStoneURL,
        eddyStoneURLAdvertisement,

        eddyStoneTLMEnabled,
        eddyStoneTLMAdvertisement,

        /**
         * idle is both the resting state and the final step of every sequence: each section's last
         * step advances to it, and executing it calls commandSuccess. The declaration order is not
         * used; nextStep spells out each transition explicitly.
         */
        idle
    }

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public BluetoothFragment() {
    }

    /**
     * The context argument is ignored; this builds the same instance as the no-argument
     * constructor.
     */
    @SuppressLint("ValidFragment")
    public BluetoothFragment(Context context) {
        super();
    }

    /**
     * Both arguments are ignored and nothing is initialised; all state comes from the lifecycle
     * methods.
     */
    @SuppressLint("ValidFragment")
    public BluetoothFragment(HomeActivity homeActivityNew, boolean termianlFragmentToUse) {

    }

    //Current Step
    private Step currentStep = Step.idle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads deviceType here as well as in onActivityCreated, and creates the step handler. The
     * handler is created without a null check on the activity, so this needs an attached activity.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            deviceType = ((HomeActivity) getActivity()).deviceType;
        }
        mHandlerSetCommand = new Handler(getActivity().getMainLooper());
    }

    /**
     * Starts the configuration read at most once per loaded state. isConfRead is restored from the
     * saved bundle first, so a recreated fragment that already loaded its values does not show the
     * progress dialog again; a read only starts when Utils.BDA exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            isConfRead = savedInstanceState.getBoolean("isConfRead");
        }
        if (!isConfRead && Utils.BDA != null) {
            // Dismissing a still-showing dialog before replacing pd keeps an earlier one from
            // staying on screen with no reference left to close it.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Reading Eddystone and iBeacon...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminate(false);
            pd.show();
            deviceType = ((HomeActivity) getActivity()).deviceType;
            // For device type 4 the progress dialog is shown but no request is made here, so it
            // closes only when updateUIForEddystone is called by other code.
            if (deviceType != 4) {
                Utils.BDA.applyPassword(PasswordType.PWD_GROUP_DEFAULT, null, false, "read_eddystone_conf");
            }
        }
    }

    /**
     * Persists isConfRead so onActivityCreated can skip the read after the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isConfRead", isConfRead);
    }

    /**
     * Returns the cached view when one exists. A retained fragment's view can still be attached to
     * the previous container, and Android refuses to add a view that already has a parent, so it
     * is detached first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        view = inflater.inflate(R.layout.fragment_bluetooth, container, false);
        // Retaining the instance keeps every flag, the current step and the cached view across
        // configuration changes instead of rebuilding them.
        setRetainInstance(true);

        initView();
        return view;
    }

    /**
     * Looks up every value view and save button, routes all clicks to onClick and installs the
     * switch listeners. It runs only on the first inflation, because later onCreateView calls
     * return the cached view.
     */
    private void initView() {

        if (view != null) {

            enableDisableBeaconSwitch = (Switch) view.findViewById(R.id.enableDisableBeaconSwitch);
            ibeaconConfigurationUUID = (TextView) view.findViewById(R.id.ibeaconConfigrationUUID);
            iBeaconConfigurationMajorValue = (TextView) view.findViewById(R.id.iBeaconConfigrationMajorValue);
            iBeaconConfigurationMinorValue = (TextView) view.findViewById(R.id.iBeaconConfigrationMinorValue);
            iBeaconConfigurationRSSIValue = (TextView) view.findViewById(R.id.iBeaconConfigrationRSSIValue);
            iBeaconConfigurationBroadcastTxValue = (TextView) view.findViewById(R.id.iBeaconConfigrationBroadcastTxValue);
            iBeaconConfigurationAdvertisingIntervalValue = (TextView) view.findViewById(R.id.iBeaconConfigrationAdvertisingIntervalValue);
            iBeaconConfigurationEnergySavingTxValue = (TextView) view.findViewById(R.id.iBeaconConfigrationEnergySavingTxValue);
            iBeaconConfigurationEnergySavingAdvertisingValue = (TextView) view.findViewById(R.id.iBeaconConfigrationEnergySavingAdvertisingValue);

            btnIBeaconConfSave = (Button) view.findViewById(R.id.btnIBeaconConfSave);

            enableDisableEddystoneBeaconUIDSwitch = (Switch) view.findViewById(R.id.enableDisableEddystoneBeaconUIDSwitch);
            uidConfigurationUIDNameSpaceValue = (TextView) view.findViewById(R.id.uidConfigurationUIDNameSpaceValue);
            uidConfigurationInstanceValue = (TextView) view.findViewById(R.id.uidConfigrationInstanceValue);
            uidConfigurationBroadcastTxValue = (TextView) view.findViewById(R.id.uidConfigrationBroadcastTxValue);
            uidConfigurationAdvertisingIntervalValue = (TextView) view.findViewById(R.id.uidConfigrationAdvertisingIntervalValue);
            uidConfigurationEnergySavingTxValue = (TextView) view.findViewById(R.id.uidConfigrationEnergySavingTxValue);
            uidConfigurationEnergySavingAdvertisingValue = (TextView) view.findViewById(R.id.uidConfigrationEnergySavingAdvertisingValue);

            btnEddyStoneUIDConfSave = (Button) view.findViewById(R.id.btnEddyStoneUIDConfSave);

            enableDisableEddystoneBeaconURLSwitch = (Switch) view.findViewById(R.id.enableDisableEddystoneBeaconURLSwitch);
            urlConfigurationUrlValue = (TextView) view.findViewById(R.id.urlConfigurationUrlValue);
            urlConfigurationBroadcastTxValue = (TextView) view.findViewById(R.id.urlConfigrationBroadcastTxValue);
            urlConfigurationAdvertisingIntervalValue = (TextView) view.findViewById(R.id.urlConfigrationAdvertisingIntervalValue);
            urlConfigurationEnergySavingTxValue = (TextView) view.findViewById(R.id.urlConfigrationEnergySavingTxValue);
            urlConfigurationEnergySavingAdvertisingValue = (TextView) view.findViewById(R.id.urlConfigrationEnergySavingAdvertisingValue);

            Button urlDefaultButton = (Button) view.findViewById(R.id.btnUrlDefaultsButton);

            btnEddyStoneURLConfSave = (Button) view.findViewById(R.id.btnEddyStoneURLConfSave);

            enableDisableEddystoneBeaconTlmSwitch = (Switch) view.findViewById(R.id.enableDisableEddystoneBeaconTlmSwitch);
            tlmConfigurationBroadcastTxValue = (TextView) view.findViewById(R.id.tlmConfigrationBroadcastTxValue);
            tlmConfigurationAdvertisingIntervalValue = (TextView) view.findViewById(R.id.tlmConfigrationAdvertisingIntervalValue);
            tlmConfigurationEnergySavingTxValue = (TextView) view.findViewById(R.id.tlmConfigrationEnergySavingTxValue);
            tlmConfigurationEnergySavingAdvertisingValue = (TextView) view.findViewById(R.id.tlmConfigrationEnergySavingAdvertisingValue);

            btnEddyStoneTMLConfSave = (Button) view.findViewById(R.id.btnEddyStoneTMLConfSave);

            // The save buttons, the URL defaults button and each row layout below share this
            // fragment as listener; onClick tells them apart by view id.
            btnIBeaconConfSave.setOnClickListener(this);
            btnEddyStoneUIDConfSave.setOnClickListener(this);
            urlDefaultButton.setOnClickListener(this);
            btnEddyStoneURLConfSave.setOnClickListener(this);
            btnEddyStoneTMLConfSave.setOnClickListener(this);

            // ****** Eddystone TLM section *******/
            view.findViewById(R.id.eddystoneTlmConfigrationEnergySavingAdvertising).setOnClickListener(this);
            view.findViewById(R.id.eddystoneTlmConfigrationEnergySavingTx).setOnClickListener(this);
            view.findViewById(R.id.eddystoneTlmConfigrationAdvertisingInterval).setOnClickListener(this);
            view.findViewById(R.id.eddystoneTlmConfigrationBroadcastTx).setOnClickListener(this);

            // ****** Eddystone URL section *******/
            view.findViewById(R.id.eddystoneUrlConfigrationEnergySavingAdvertising).setOnClickListener(this);
            view.findViewById(R.id.eddystoneUrlConfigrationEnergySavingTx).setOnClickListener(this);
            view.findViewById(R.id.eddystoneUrlConfigrationAdvertisingInterval).setOnClickListener(this);
            view.findViewById(R.id.eddystoneUrlConfigrationBroadcastTx).setOnClickListener(this);
            view.findViewById(R.id.eddystoneUrl).setOnClickListener(this);

            // ****** Eddystone UID section *******/
            view.findViewById(R.id.eddystoneUidConfigrationEnergySavingAdvertising).setOnClickListener(this);
            view.findViewById(R.id.eddystoneUidConfigrationEnergySavingTx).setOnClickListener(this);
            view.findViewById(R.id.eddystoneUidConfigrationAdvertisingInterval).setOnClickListener(this);
            view.findViewById(R.id.eddystoneUidConfigrationBroadcastTx).setOnClickListener(this);
            view.findViewById(R.id.eddystoneIbeaconUidConfigrationUidInstance).setOnClickListener(this);
            view.findViewById(R.id.uidConfigurationUidNamespace).setOnClickListener(this);

            // ****** iBeacon section *******/
            view.findViewById(R.id.ibeaconConfigrationEnergySavingAdvertising).setOnClickListener(this);
            view.findViewById(R.id.ibeaconConfigrationEnergySavingTx).setOnClickListener(this);
            view.findViewById(R.id.ibeaconConfigrationAdvertisingInterval).setOnClickListener(this);
            view.findViewById(R.id.ibeaconConfigrationBroadcastTx).setOnClickListener(this);
            view.findViewById(R.id.ibeaconConfigrationRSSI).setOnClickListener(this);
            view.findViewById(R.id.ibeaconConfigrationMinor).setOnClickListener(this);
            view.findViewById(R.id.ibeaconConfigrationMajor).setOnClickListener(this);
            view.findViewById(R.id.iBeaconConfigurationUUIDLayout).setOnClickListener(this);

            // Mark the frame as changed when its switch is toggled
            enableDisableBeaconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // CompoundButton calls this listener for programmatic setChecked changes too,
                    // so when updateUIForEddystone loads a state different from the current one,
                    // the frame is marked changed and the save button enabled without any user
                    // action.
                    isIBeaconFrameValueChanged = true;
                    btnIBeaconConfSave.setEnabled(true);
                }
            });

            enableDisableEddystoneBeaconUIDSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isEddystoneUIDFrameValueChanged = true;
                    btnEddyStoneUIDConfSave.setEnabled(true);
                }
            });

            enableDisableEddystoneBeaconURLSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isEddystoneURLFrameValueChanged = true;
                    btnEddyStoneURLConfSave.setEnabled(true);
                }
            });

            enableDisableEddystoneBeaconTlmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isEddystoneTLMFrameValueChanged = true;
                    btnEddyStoneTMLConfSave.setEnabled(true);
                }
            });
        }
    }

    /**
     * Dispatches on view id. Save buttons start a step sequence at their section's Enabled step;
     * every other id opens an edit dialog whose dismiss listener writes the accepted value into
     * the matching TextView, sets that section's change flag and enables its save button. Apart
     * from the URL defaults button, nothing is sent until save is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Posting rather than calling executeCurrentStep directly lets the click handler
            // finish before the first step runs on the same handler.
            case R.id.btnIBeaconConfSave:

                iBeaconButtonPressed = true;
                currentStep = Step.iBeaconEnabled;
                mHandlerSetCommand.post(executeCurrentStep);
                break;

            case R.id.btnEddyStoneUIDConfSave:

                eddystoneUIDButtonPressed = true;
                currentStep = Step.eddyStoneUIDEnabled;
                mHandlerSetCommand.post(executeCurrentStep);
                break;

            case R.id.btnEddyStoneURLConfSave:

                eddystoneURLButtonPressed = true;
                // A URL save clears any pending defaults state so that updateStep advances the
                // sequence for each send result.
                isResetPressed=false;
                currentStep = Step.eddyStoneURLEnabled;
                mHandlerSetCommand.post(executeCurrentStep);
                break;

            case R.id.btnEddyStoneTMLConfSave:

                eddystoneTLMButtonPressed = true;
                currentStep = Step.eddyStoneTLMEnabled;
                mHandlerSetCommand.post(executeCurrentStep);
                break;

            // UID Values
            case R.id.eddystoneIbeaconUidConfigrationUidInstance:

                // The instance must be exactly 12 characters, which updateEddystoneUid turns into
                // its 6 instance bytes at two hex digits per byte. An empty result leaves the
                // shown value and the flags unchanged.
                customStringDialog = new CustomStringDialog(getActivity(), "Eddystone UID", "UIDe Instanc", uidConfigurationInstanceValue.getText().toString(), false, false, 12);
                customStringDialog.setMaxLength(12);
                customStringDialog.setMinLength(12);

                customStringDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (customStringDialog != null && !Utils.isEmpty(customStringDialog.selectedValue)) {
                            uidConfigurationInstanceValue.setText(customStringDialog.selectedValue);
                            isEddystoneUidValuesChanged = true;
                            btnEddyStoneUIDConfSave.setEnabled(true);
                        }
                    }
                });
                customStringDialog.show();
                break;

            case R.id.uidConfigurationUidNamespace:

                // The namespace must be exactly 20 characters, matching the 10 namespace bytes
                // packed by updateEddystoneUid.
                customStringDialog = new CustomStringDialog(getActivity(), "Eddystone UID", "UID Namespace", uidConfigurationUIDNameSpaceValue.getText().toString(), false, false, 20);

                customStringDialog.setMaxLength(20);
                customStringDialog.setMinLength(20);

                customStringDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (customStringDialog != null && !Utils.isEmpty(customStringDialog.selectedValue)) {
                            uidConfigurationUIDNameSpaceValue.setText(customStringDialog.selectedValue);
                            isEddystoneUidValuesChanged = true;
                            btnEddyStoneUIDConfSave.setEnabled(true);
                        }
                    }
                });
                customStringDialog.show();

                break;

            // UID Broadcast values
            case R.id.eddystoneUidConfigrationEnergySavingAdvertising:

                // Energy-saving intervals only get the 20..10000 bounds; unlike the normal
                // advertising intervals they are not required to be a multiple of 100.
                customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "Eddystone UID", "Energy Saving Adv Interval", uidConfigurationEnergySavingAdvertisingValue.getText().toString());
                customNumberSelectionDialog.setMinValue(20);
                customNumberSelectionDialog.setMaxValue(10000);

                customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                            uidConfigurationEnergySavingAdvertisingValue.setText(customNumberSelectionDialog.selectedValue);
                            isEddystoneUidBroadcastValuesChanged = true;
                            btnEddyStoneUIDConfSave.setEnabled(true);
                        }
                    }
                });
                customNumberSelectionDialog.show();
                break;

            case R.id.eddystoneUidConfigrationEnergySavingTx:

                if (!Utils.isEmpty(uidConfigurationEnergySavingTxValue.getText().toString())) {
                    // Converts the shown Tx power to a combo index as (value + 20) / 4, the
                    // inverse of index * 4 - 20 used on dismiss. For example -12 gives 8 / 4 = 2,
                    // and index 2 maps back to -12; 0 gives index 5. The dialog only opens when
                    // the field has text, since parseInt would throw on an empty string.
                    int popValue = (Integer.parseInt(uidConfigurationEnergySavingTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(getActivity(), "Eddystone UID", "Energy saving Power (Tx)", popValue, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (customComboDialog != null) {
                                int selectedIndex = customComboDialog.selectedValue;
                                // A change counts only when a different index was picked and the
                                // dialog was not cancelled, so reselecting the current power
                                // leaves the flags and save button untouched. popValue is captured
                                // by the listener, so the comparison is with the value shown when
                                // the dialog opened.
                                if (popValue != selectedIndex && !customComboDialog.isCancelPressed) {
                                    uidConfigurationEnergySavingTxValue.setText(Integer.toString((selectedIndex * 4) - 20));
                                    isEddystoneUidBroadcastValuesChanged = true;
                                    btnEddyStoneUIDConfSave.setEnabled(true);
                                }
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                }
                break;


            case R.id.eddystoneUidConfigrationAdvertisingInterval:

                customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "Eddystone UID", "Eddystone UID", uidConfigurationAdvertisingIntervalValue.getText().toString());
                customNumberSelectionDialog.setMinValue(20);
                customNumberSelectionDialog.setMaxValue(10000);

                customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                            // Values not divisible by 100 are rejected with a toast and neither
                            // stored nor flagged: 250 is refused while 300 is kept. The dialog's
                            // own range is 20..10000.
                            if (Integer.parseInt(customNumberSelectionDialog.selectedValue) % 100 != 0) {
                                Toast.makeText(getActivity(), "Advertisement Frequency should be multiple of 100", Toast.LENGTH_LONG).show();
                            } else {
                                uidConfigurationAdvertisingIntervalValue.setText(customNumberSelectionDialog.selectedValue);
                                isEddystoneUidBroadcastValuesChanged = true;
                                btnEddyStoneUIDConfSave.setEnabled(true);
                            }
                        }
                    }
                });
                customNumberSelectionDialog.show();
                break;

            case R.id.eddystoneUidConfigrationBroadcastTx:
                if (!Utils.isEmpty(uidConfigurationBroadcastTxValue.getText().toString())) {
                    int popValue = (Integer.parseInt(uidConfigurationBroadcastTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(getActivity(), "Eddystone UID", "Broadcast(Tx) Power", popValue, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (customComboDialog != null) {
                                int selectedIndex = customComboDialog.selectedValue;
                                if (selectedIndex != popValue && !customComboDialog.isCancelPressed) {
                                    uidConfigurationBroadcastTxValue.setText(Integer.toString((selectedIndex * 4) - 20));
                                    isEddystoneUidBroadcastValuesChanged = true;
                                    btnEddyStoneUIDConfSave.setEnabled(true);
                                }
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                }

                break;

            // URL Values
            case R.id.eddystoneUrl:
                // The URL text may be up to 17 characters; updateEddystoneUrlCommand later turns
                // the scheme and domain into single bytes and caps the rest to what fits in its
                // 19-byte payload.
                customStringDialog = new CustomStringDialog(getActivity(), "Eddystone URL", "Eddystone URL", urlConfigurationUrlValue.getText().toString(), false, true, 0);
                customStringDialog.setMaxLength(17);
                customStringDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (customStringDialog != null && !Utils.isEmpty(customStringDialog.selectedValue)) {
                            urlConfigurationUrlValue.setText(customStringDialog.selectedValue);
                            isEddystoneUrlValuesChanged = true;
                            btnEddyStoneURLConfSave.setEnabled(true);
                        }
                    }
                });
                customStringDialog.show();

                break;

            case R.id.btnUrlDefaultsButton:

                // Builds the default URL from a serial derived from the connected device's
                // address; with no device the serial stays empty. This path sends at once instead
                // of enabling the save button.
                String serialNumber = "";
                if (Utils.BDA != null && Utils.BDA.getmDevice() != null) {
                    serialNumber = com.zendeto.androidlelibrary.Utils.getDeviceSerial(Utils.BDA.getmDevice().getAddress());
                }
                urlConfigurationUrlValue.setText("https://bcn.example/" + serialNumber);
                isResetPressed = true;
                isEddystoneUrlValuesChanged = true;

                // Called directly, outside the step sequence; isResetPressed, set just above,
                // makes updateStep and the send failure path leave currentStep alone.
                updateEddystoneUrlCommand();

                break;

            // URL Broadcast values
            case R.id.eddystoneUrlConfigrationEnergySavingAdvertising:

                customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "Eddystone URL", "Energy Saving Adv Interval", urlConfigurationEnergySavingAdvertisingValue.getText().toString());
                customNumberSelectionDialog.setMinValue(20);
                customNumberSelectionDialog.setMaxValue(10000);

                customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                            urlConfigurationEnergySavingAdvertisingValue.setText(customNumberSelectionDialog.selectedValue);
                            isEddystoneUrlBroadcastValuesChanged = true;
                            btnEddyStoneURLConfSave.setEnabled(true);
                        }
                    }
                });
                customNumberSelectionDialog.show();
                break;


            case R.id.eddystoneUrlConfigrationEnergySavingTx:

                if (!Utils.isEmpty(urlConfigurationEnergySavingTxValue.getText().toString())) {
                    int popValue = (Integer.parseInt(urlConfigurationEnergySavingTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(getActivity(), "Eddystone URL", "Energy saving Power (Tx)", popValue, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (customComboDialog != null) {
                                int selectedIndex = customComboDialog.selectedValue;
                                if (selectedIndex != popValue && !customComboDialog.isCancelPressed) {
                                    urlConfigurationEnergySavingTxValue.setText(Integer.toString((selectedIndex * 4) - 20));
                                    isEddystoneUrlBroadcastValuesChanged = true;
                                    btnEddyStoneURLConfSave.setEnabled(true);
                                }
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                }
                break;

            case R.id.eddystoneUrlConfigrationAdvertisingInterval:

                customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "Eddystone URL", "Eddystone URL", urlConfigurationAdvertisingIntervalValue.getText().toString());
                customNumberSelectionDialog.setMinValue(20);
                customNumberSelectionDialog.setMaxValue(10000);

                customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                            if (Integer.parseInt(customNumberSelectionDialog.selectedValue) % 100 != 0) {
                                Toast.makeText(getActivity(), "Advertisement Frequency should be multiple of 100", Toast.LENGTH_LONG).show();
                            } else {
                                urlConfigurationAdvertisingIntervalValue.setText(customNumberSelectionDialog.selectedValue);
                                isEddystoneUrlBroadcastValuesChanged = true;
                                btnEddyStoneURLConfSave.setEnabled(true);
                            }
                        }
                    }
                });
                customNumberSelectionDialog.show();
                break;

            case R.id.eddystoneUrlConfigrationBroadcastTx:

                if (!Utils.isEmpty(urlConfigurationBroadcastTxValue.getText().toString())) {
                    int popValue = (Integer.parseInt(urlConfigurationBroadcastTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(getActivity(), "Eddystone URL ", "Broadcast(Tx) Power", popValue, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (customComboDialog != null) {
                                int selectedIndex = customComboDialog.selectedValue;
                                if (popValue != selectedIndex && !customComboDialog.isCancelPressed) {
                                    urlConfigurationBroadcastTxValue.setText(Integer.toString((selectedIndex * 4) - 20));
                                    isEddystoneUrlBroadcastValuesChanged = true;
                                    btnEddyStoneURLConfSave.setEnabled(true);
                                }
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                }
                break;

            // TLM Broadcast Values
            case R.id.eddystoneTlmConfigrationEnergySavingAdvertising:

                customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "Eddystone TLM", "Energy Saving Adv Interval", tlmConfigurationEnergySavingAdvertisingValue.getText().toString());
                customNumberSelectionDialog.setMinValue(20);
                customNumberSelectionDialog.setMaxValue(10000);

                customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                            tlmConfigurationEnergySavingAdvertisingValue.setText(customNumberSelectionDialog.selectedValue);
                            isEddystoneTlmBroadcastValuesChanged = true;
                            btnEddyStoneTMLConfSave.setEnabled(true);
                        }
                    }
                });
                customNumberSelectionDialog.show();
                break;

            case R.id.eddystoneTlmConfigrationEnergySavingTx:

                if (!Utils.isEmpty(tlmConfigurationEnergySavingTxValue.getText().toString())) {
                    int popValue = (Integer.parseInt(tlmConfigurationEnergySavingTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(getActivity(), "Eddystone TLM", "Energy saving Power (Tx)", popValue, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (customComboDialog != null) {
                                int selectedIndex = customComboDialog.selectedValue;
                                if (selectedIndex != popValue && !customComboDialog.isCancelPressed) {
                                    tlmConfigurationEnergySavingTxValue.setText(Integer.toString((selectedIndex * 4) - 20));
                                    isEddystoneTlmBroadcastValuesChanged = true;
                                    btnEddyStoneTMLConfSave.setEnabled(true);
                                }
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                }
                break;

            case R.id.eddystoneTlmConfigrationAdvertisingInterval:

                // Unlike the other interval rows, this one opens only when the field already has a
                // value.
                if (!Utils.isEmpty(tlmConfigurationAdvertisingIntervalValue.getText().toString())) {
                    customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "Eddystone TLM", "Advertising Interval", tlmConfigurationAdvertisingIntervalValue.getText().toString());
                    customNumberSelectionDialog.setMinValue(20);
                    customNumberSelectionDialog.setMaxValue(10000);

                    customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                                if (Integer.parseInt(customNumberSelectionDialog.selectedValue) % 100 != 0) {
                                    Toast.makeText(getActivity(), "Advertisement Frequency should be multiple of 100", Toast.LENGTH_LONG).show();
                                } else {
                                    tlmConfigurationAdvertisingIntervalValue.setText(customNumberSelectionDialog.selectedValue);
                                    isEddystoneTlmBroadcastValuesChanged = true;
                                    btnEddyStoneTMLConfSave.setEnabled(true);
                                }
                            }
                        }
                    });
                    customNumberSelectionDialog.show();
                }
                break;

            case R.id.eddystoneTlmConfigrationBroadcastTx:

                if (!Utils.isEmpty(tlmConfigurationBroadcastTxValue.getText().toString())) {
                    int popValue = (Integer.parseInt(tlmConfigurationBroadcastTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(getActivity(), "Eddystone TLM", "Broadcast(Tx) Power", popValue, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (customComboDialog != null) {
                                int selectedIndex = customComboDialog.selectedValue;
                                if (selectedIndex != popValue && !customComboDialog.isCancelPressed) {
                                    tlmConfigurationBroadcastTxValue.setText(Integer.toString((selectedIndex * 4) - 20));
                                    isEddystoneTlmBroadcastValuesChanged = true;
                                    btnEddyStoneTMLConfSave.setEnabled(true);
                                }
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                }
                break;

            // iBeacon Broadcast Values
            case R.id.ibeaconConfigrationBroadcastTx:
                if (!Utils.isEmpty(iBeaconConfigurationBroadcastTxValue.getText().toString())) {
                    int popValue = (Integer.parseInt(iBeaconConfigurationBroadcastTxValue.getText().toString()) + 20)
                            / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(getActivity(), "iBeacon Configuration", "Broadcast(Tx) Power", popValue, Constants.globalTxPower);

                    customComboDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (customComboDialog != null) {
                                int selectedIndex = customComboDialog.selectedValue;
                                if (selectedIndex != popValue && !customComboDialog.isCancelPressed) {
                                    iBeaconConfigurationBroadcastTxValue.setText(Integer.toString((selectedIndex * 4) - 20));
                                    isIBeaconConfChanged = true;
                                    btnIBeaconConfSave.setEnabled(true);
                                }
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                }

                break;

            case R.id.ibeaconConfigrationAdvertisingInterval:
                customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "iBeacon Configuration", "Advertising Interval", iBeaconConfigurationAdvertisingIntervalValue.getText().toString());
                customNumberSelectionDialog.setMinValue(20);
                customNumberSelectionDialog.setMaxValue(10000);
                customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                            if (Integer.parseInt(customNumberSelectionDialog.selectedValue) % 100 != 0) {
                                Toast.makeText(getActivity(), "Advertisement Frequency should be multiple of 100", Toast.LENGTH_LONG).show();
                            } else {
                                iBeaconConfigurationAdvertisingIntervalValue.setText(customNumberSelectionDialog.selectedValue);
                                isIBeaconConfChanged = true;
                                btnIBeaconConfSave.setEnabled(true);
                            }
                        }
                    }
                });
                customNumberSelectionDialog.show();
                break;

            case R.id.ibeaconConfigrationEnergySavingTx:

                if (!Utils.isEmpty(iBeaconConfigurationEnergySavingTxValue.getText().toString())) {
                    int popValue = (Integer.parseInt(iBeaconConfigurationEnergySavingTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(getActivity(), "iBeacon Configuration", "Energy saving Power (Tx)", popValue, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (customComboDialog != null) {
                                int selectedIndex = customComboDialog.selectedValue;
                                if (selectedIndex != popValue && !customComboDialog.isCancelPressed) {
                                    iBeaconConfigurationEnergySavingTxValue.setText(Integer.toString((selectedIndex * 4) - 20));
                                    isIBeaconConfChanged = true;
                                    btnIBeaconConfSave.setEnabled(true);
                                }
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                }
                break;

            case R.id.ibeaconConfigrationEnergySavingAdvertising:
                customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "iBeacon Configuration", "Energy Saving Adv Interval", iBeaconConfigurationEnergySavingAdvertisingValue.getText().toString());
                customNumberSelectionDialog.setMinValue(20);
                customNumberSelectionDialog.setMaxValue(10000);
                customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                            iBeaconConfigurationEnergySavingAdvertisingValue.setText(customNumberSelectionDialog.selectedValue);
                            isIBeaconConfChanged = true;
                            btnIBeaconConfSave.setEnabled(true);
                        }
                    }
                });
                customNumberSelectionDialog.show();
                break;

            // iBeacon Values
            case R.id.ibeaconConfigrationRSSI:
                // The RSSI bounds -128..127 match the single signed byte that
                // updateiBeaconMajorMinorRSSI writes for it.
                customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "iBeacon Configuration", "RSSI for 1 Mtr", iBeaconConfigurationRSSIValue.getText().toString());

                customNumberSelectionDialog.setMinValue(-128);
                customNumberSelectionDialog.setMaxValue(127);

                customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                            iBeaconConfigurationRSSIValue.setText(customNumberSelectionDialog.selectedValue);
                            isIbeaconMajorMinorChanged = true;
                            btnIBeaconConfSave.setEnabled(true);
                        }
                    }
                });
                customNumberSelectionDialog.show();
                break;

            case R.id.ibeaconConfigrationMajor:
                customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "iBeacon Configuration", "Major", iBeaconConfigurationMajorValue.getText().toString());
                // Major and Minor are bounded to 0..65535, the range of the 16-bit unsigned fields
                // written with BinaryReader.writeUInt16.
                customNumberSelectionDialog.setMinValue(0);
                customNumberSelectionDialog.setMaxValue(65535);

                customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                            iBeaconConfigurationMajorValue.setText(customNumberSelectionDialog.selectedValue);
                            isIbeaconMajorMinorChanged = true;
                            btnIBeaconConfSave.setEnabled(true);
                        }
                    }
                });
                customNumberSelectionDialog.show();
                break;

            case R.id.ibeaconConfigrationMinor:

                customNumberSelectionDialog = new CustomNumberSelectionDialog(getActivity(), "iBeacon Configuration", "Minor", iBeaconConfigurationMinorValue.getText().toString());
                customNumberSelectionDialog.setMinValue(0);
                customNumberSelectionDialog.setMaxValue(65535);

                customNumberSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (customNumberSelectionDialog != null && !Utils.isEmpty(customNumberSelectionDialog.selectedValue)) {
                            iBeaconConfigurationMinorValue.setText(customNumberSelectionDialog.selectedValue);
                            isIbeaconMajorMinorChanged = true;
                            btnIBeaconConfSave.setEnabled(true);
                        }
                    }
                });
                customNumberSelectionDialog.show();
                break;

            case R.id.iBeaconConfigurationUUIDLayout:

                // The dialog edits the UUID without dashes and requires exactly 32 hex characters,
                // which is 16 bytes.
                customStringDialog = new CustomStringDialog(getActivity(), "iBeacon Configuration", "UUID(Hex Only)", ibeaconConfigurationUUID.getText().toString().replace("-", ""), true, false, 0);
                customStringDialog.setMaxLength(32);
                customStringDialog.setMinLength(32);
                customStringDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (customStringDialog != null) {
                            String uuid = customStringDialog.selectedValue;
                            if (!Utils.isEmpty(uuid)) {
                                try {
                                    // The hex text is converted to bytes and back to display text;
                                    // if either conversion throws, the error is logged and neither
                                    // the view nor the flag changes.
                                    String calculateUuidString = SmartDevice.calculateUuidString(Utils.hexToBytes(uuid));
                                    iBeaconUUIDValuesChanged = true;
                                    ibeaconConfigurationUUID.setText(calculateUuidString);
                                    btnIBeaconConfSave.setEnabled(true);
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        }
                    }
                });
                customStringDialog.show();
                break;
        }
    }

    /**
     * Fills every view from a JSON configuration message. An empty message or a null parse returns
     * without touching the views or isConfRead. The four switch states are applied whenever a
     * model exists, while each sub-model's fields are filled only when that sub-model is present.
     */
    public void updateUIForEddystone(String msg) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        if (Utils.isEmpty(msg)) {
            return;
        }

        Gson gson = new Gson();
        // Gson's JsonSyntaxException on malformed text is not caught here, so it reaches the
        // caller after the progress dialog has already been dismissed; the null check covers
        // messages Gson maps to null, such as the JSON literal null.
        EddystoneModel model = gson.fromJson(msg, EddystoneModel.class);

        if (model == null) {
            return;
        }
        isConfRead = true;
        // Switches are set even when the matching sub-model is missing, so a section can show its
        // enabled state while its fields keep earlier values.
        enableDisableBeaconSwitch.setChecked(model.isIBeaconEnabled());
        IBeaconModel iBeaconModel = model.getIBeaconModel();
        if (iBeaconModel != null) {
            ibeaconConfigurationUUID.setText(iBeaconModel.getBeaconUUID());
            iBeaconConfigurationMajorValue.setText(iBeaconModel.getMajor());
            iBeaconConfigurationMinorValue.setText(iBeaconModel.getMinor());
            iBeaconConfigurationRSSIValue.setText(Integer.toString(iBeaconModel.getRssi()));
            iBeaconConfigurationBroadcastTxValue.setText(Integer.toString(iBeaconModel.getBroadcastPowerTx()));
            iBeaconConfigurationAdvertisingIntervalValue.setText(String.valueOf(iBeaconModel.getAdversitementInterval()));
            iBeaconConfigurationEnergySavingTxValue.setText(Integer.toString(iBeaconModel.getEnergySavingPowerTx()));
            iBeaconConfigurationEnergySavingAdvertisingValue.setText(Integer.toString(iBeaconModel.getEnergySavingInterval()));
        }

        enableDisableEddystoneBeaconUIDSwitch.setChecked(model.isEddystoneUIDEnabled());
        EddystoneUIDModel eddystoneUIDModel = model.getEddystoneUIDModel();
        if (eddystoneUIDModel != null) {
            // Dashes are stripped so the namespace and instance match the 20- and 12-character
            // lengths the edit dialogs require.
            uidConfigurationUIDNameSpaceValue.setText(eddystoneUIDModel.getUidNamespace().replaceAll("-", ""));
            uidConfigurationInstanceValue.setText(eddystoneUIDModel.getUidInstance().replaceAll("-", ""));
            uidConfigurationBroadcastTxValue.setText(String.valueOf(eddystoneUIDModel.getBroadcastPowerTx()));
            uidConfigurationEnergySavingTxValue.setText(String.valueOf(eddystoneUIDModel.getEnergySavingPowerTx()));
            uidConfigurationAdvertisingIntervalValue.setText(String.valueOf(eddystoneUIDModel.getAdversitementInterval()));
            uidConfigurationEnergySavingAdvertisingValue.setText(String.valueOf(eddystoneUIDModel.getEnergySavingInterval()));
        }

        enableDisableEddystoneBeaconURLSwitch.setChecked(model.isEddystoneURLEnabled());
        EddystoneURLModel eddystoneURLModel = model.getEddystoneURLModel();
        if (eddystoneURLModel != null) {
            MyBugfender.Log.e(TAG, "updateUIForEddystone: eddystoneURLModel " + eddystoneURLModel.toString());
            urlConfigurationUrlValue.setText(eddystoneURLModel.getEddyStoneUrl());
            urlConfigurationBroadcastTxValue.setText(String.valueOf(eddystoneURLModel.getBroadcastPowerTx()));
            urlConfigurationAdvertisingIntervalValue.setText(String.valueOf(eddystoneURLModel.getAdversitementInterval()));
            urlConfigurationEnergySavingTxValue.setText(Integer.toString(eddystoneURLModel.getEnergySavingPowerTx()));
            urlConfigurationEnergySavingAdvertisingValue.setText(String.valueOf(eddystoneURLModel.getEnergySavingInterval()));
        }

        enableDisableEddystoneBeaconTlmSwitch.setChecked(model.isEddystoneTLMEnabled());
        EddystoneTLMModel eddystoneTLMModel = model.getEddystoneTLMModel();
        if (eddystoneTLMModel != null) {
            tlmConfigurationBroadcastTxValue.setText(String.valueOf(eddystoneTLMModel.getBroadcastPowerTx()));
            tlmConfigurationAdvertisingIntervalValue.setText(String.valueOf(eddystoneTLMModel.getAdversitementInterval()));
            tlmConfigurationEnergySavingTxValue.setText(String.valueOf(eddystoneTLMModel.getEnergySavingPowerTx()));
            tlmConfigurationEnergySavingAdvertisingValue.setText(String.valueOf(eddystoneTLMModel.getEnergySavingInterval()));
        }
    }

    /**
     * Ends a save sequence: the first set pressed-button flag picks which section's change flags
     * are cleared and which save button is disabled, and the toast shows that section's name
     * before details. Pending nextStep and executeCurrentStep posts are removed so no further step
     * runs, and currentStep stays idle. If no button flag is set, nothing is cleared and the toast
     * shows details alone.
     */
    public void commandSuccess(String details) {
        String data = "";
        if (iBeaconButtonPressed) {
            data = "iBeacon ";
            btnIBeaconConfSave.setEnabled(false);
            isIBeaconFrameValueChanged = false;
            isIBeaconConfChanged = false;
            isIbeaconMajorMinorChanged = false;
            iBeaconUUIDValuesChanged = false;
            iBeaconButtonPressed = false;
        } else if (eddystoneUIDButtonPressed) {
            data = "Eddystone UID ";
            btnEddyStoneUIDConfSave.setEnabled(false);
            isEddystoneUIDFrameValueChanged = false;
            isEddystoneUidValuesChanged = false;
            isEddystoneUidBroadcastValuesChanged = false;
            eddystoneUIDButtonPressed = false;
        } else if (eddystoneURLButtonPressed) {
            data = "Eddystone URL ";
            btnEddyStoneURLConfSave.setEnabled(false);
            eddystoneURLButtonPressed = false;
            isEddystoneURLFrameValueChanged = false;
            isEddystoneUrlValuesChanged = false;
            isEddystoneUrlBroadcastValuesChanged = false;
        } else if (eddystoneTLMButtonPressed) {
            data = "Eddystone TLM ";
            btnEddyStoneTMLConfSave.setEnabled(false);
            eddystoneTLMButtonPressed = false;
            isEddystoneTLMFrameValueChanged = false;
            isEddystoneTlmBroadcastValuesChanged = false;
        }

        Toast.makeText(getActivity(), data + details, Toast.LENGTH_SHORT).show();
        mHandlerSetCommand.removeCallbacks(nextStep);
        mHandlerSetCommand.removeCallbacks(executeCurrentStep);
    }

    /**
     * Advances currentStep one place within the running section and then posts executeCurrentStep.
     * Idle has no case, so posting this while idle just runs commandSuccess again. Trace for an
     * iBeacon save where only Major changed: iBeaconEnabled skips, iBeaconUUID skips,
     * iBeaconMajorMinorRSSI sends and waits for updateStep, then iBeaconBroadcastTx skips and idle
     * finishes.
     */
    Runnable nextStep = new Runnable() {
        public void run() {

            switch (currentStep) {
                case iBeaconEnabled:
                    currentStep = Step.iBeaconUUID;
                    break;
                case iBeaconUUID:
                    currentStep = Step.iBeaconMajorMinorRSSI;
                    break;
                case iBeaconMajorMinorRSSI:
                    currentStep = Step.iBeaconBroadcastTx;
                    break;
                case iBeaconBroadcastTx:
                    currentStep = Step.idle;
                    break;

                case eddyStoneUIDEnabled:
                    currentStep = Step.eddyStoneUID;
                    break;
                case eddyStoneUID:
                    currentStep = Step.eddyStoneUIDAdvertisement;
                    break;
                case eddyStoneUIDAdvertisement:
                    currentStep = Step.idle;
                    break;

                case eddyStoneURLEnabled:
                    currentStep = Step.eddyStoneURL;
                    break;
                case eddyStoneURL:
                    currentStep = Step.eddyStoneURLAdvertisement;
                    break;
                case eddyStoneURLAdvertisement:
                    currentStep = Step.idle;
                    break;

                case eddyStoneTLMEnabled:
                    currentStep = Step.eddyStoneTLMAdvertisement;
                    break;
                case eddyStoneTLMAdvertisement:
                    currentStep = Step.idle;
                    break;
            }

            // Posting instead of running executeCurrentStep inline lets each step start from its
            // own handler message, even when several skip in a row.
            mHandlerSetCommand.post(executeCurrentStep);
        }
    };

    /**
     * Runs the work for currentStep. A step that sends returns without posting, leaving the
     * advance to updateStep; a step with nothing to send posts nextStep itself. The advertisement
     * steps read four view values and pass them with a frame type and command 3 to
     * updateAdvertisementData.
     */
    Runnable executeCurrentStep = new Runnable() {
        public void run() {

            MyBugfender.Log.d(TAG, "executeCurrentStep Moving to step: " + currentStep.toString());

            switch (currentStep) {

                // iBeacon Values
                case iBeaconEnabled:

                    // Every section's Enabled step sends the same combined frame-type command,
                    // built from all four switches.
                    updateEddystoneFrameType();
                    break;

                case iBeaconUUID:

                    updateiBeaconUUID();
                    break;

                case iBeaconMajorMinorRSSI:

                    updateiBeaconMajorMinorRSSI();
                    break;

                case iBeaconBroadcastTx:

                    // With nothing changed the step posts nextStep, which from here leads to idle
                    // and commandSuccess.
                    if (!isIBeaconConfChanged) {
                        MyBugfender.Log.d(TAG, "Eddystone Ibeacon Brodcast values is not changed, moving to next step");
                        mHandlerSetCommand.post(nextStep);
                    } else {
                        String beaconBroadCastTxPower = iBeaconConfigurationBroadcastTxValue.getText().toString();
                        String beaconAdvInterval = iBeaconConfigurationAdvertisingIntervalValue.getText().toString();
                        String beaconEnergySavingTxPower = iBeaconConfigurationEnergySavingTxValue.getText().toString();
                        String beaconEnergySavingAdvInterval = iBeaconConfigurationEnergySavingAdvertisingValue.getText().toString();

                        // frame type 2, broadcast command 3
                        updateAdvertisementData(2, 3, beaconBroadCastTxPower, beaconAdvInterval, beaconEnergySavingTxPower, beaconEnergySavingAdvInterval);
                    }
                    break;

                // UID Values
                case eddyStoneUIDEnabled:

                    updateEddystoneFrameType();
                    break;

                case eddyStoneUID:

                    updateEddystoneUid();
                    break;

                case eddyStoneUIDAdvertisement:

                    if (!isEddystoneUidBroadcastValuesChanged) {
                        MyBugfender.Log.d(TAG, "Eddystone UID Brodcast values is not changed, moving to next step");
                        mHandlerSetCommand.post(nextStep);
                    } else {
                        String uidBroadCastTxPower = uidConfigurationBroadcastTxValue.getText().toString();
                        String uidAdvInterval = uidConfigurationAdvertisingIntervalValue.getText().toString();
                        String uidEnergySavingTxPower = uidConfigurationEnergySavingTxValue.getText().toString();
                        String uidEnergySavingAdvInterval = uidConfigurationEnergySavingAdvertisingValue.getText().toString();

                        // 3 is also the first byte of the UID value payload built in
                        // updateEddystoneUid.
                        updateAdvertisementData(3, 3, uidBroadCastTxPower, uidAdvInterval, uidEnergySavingTxPower, uidEnergySavingAdvInterval);
                    }
                    break;

                // URL Values
                case eddyStoneURLEnabled:

                    updateEddystoneFrameType();

                    break;

                case eddyStoneURL:

                    updateEddystoneUrlCommand();
                    break;

                case eddyStoneURLAdvertisement:

                    if (!isEddystoneUrlBroadcastValuesChanged) {
                        MyBugfender.Log.d(TAG, "Eddystone URL Brodcast values is not changed, moving to next step");
                        mHandlerSetCommand.post(nextStep);
                    } else {
                        String urlBroadCastTxPower = urlConfigurationBroadcastTxValue.getText().toString();
                        String urlAdvInterval = urlConfigurationAdvertisingIntervalValue.getText().toString();
                        String urlEnergySavingTxPower = urlConfigurationEnergySavingTxValue.getText().toString();
                        String urlEnergySavingAdvInterval = urlConfigurationEnergySavingAdvertisingValue.getText().toString();

                        // 4 is also the first byte of the URL payload built in
                        // updateEddystoneUrlCommand.
                        updateAdvertisementData(4, 3, urlBroadCastTxPower, urlAdvInterval, urlEnergySavingTxPower, urlEnergySavingAdvInterval);
                    }
                    break;

                // TLM Values
                case eddyStoneTLMEnabled:

                    updateEddystoneFrameType();
                    break;

                case eddyStoneTLMAdvertisement:

                    if (!isEddystoneTlmBroadcastValuesChanged) {
                        MyBugfender.Log.d(TAG, "Eddystone TLM Brodcast values is not changed, moving to next step");
                        mHandlerSetCommand.post(nextStep);
                    } else {
                        String tlmBroadCastTxPower = tlmConfigurationBroadcastTxValue.getText().toString();
                        String tlmAdvInterval = tlmConfigurationAdvertisingIntervalValue.getText().toString();
                        String tlmEnergySavingTxPower = tlmConfigurationEnergySavingTxValue.getText().toString();
                        String tlmEnergySavingAdvInterval = tlmConfigurationEnergySavingAdvertisingValue.getText().toString();

                        // TLM has no value step, so after the frame-type step this is the only
                        // other command a TLM save can send; it uses frame type 5.
                        updateAdvertisementData(5, 3, tlmBroadCastTxPower, tlmAdvInterval, tlmEnergySavingTxPower, tlmEnergySavingAdvInterval);
                    }
                    break;

                // Reached after the last step of any section; it ends the sequence.
                case idle:

                    commandSuccess("Configuration updated!");
                    break;
            }
        }
    };

    /**
     * Sends one 7-byte command with the enabled state of all four frames when any frame flag is
     * set; otherwise skips straight to the next step. Because the flags of every section are
     * checked, this can send a switch change made in another section.
     */
    private void updateEddystoneFrameType() {
        if (isIBeaconFrameValueChanged || isEddystoneUIDFrameValueChanged || isEddystoneURLFrameValueChanged || isEddystoneTLMFrameValueChanged) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(0x19);
            data.write(0x01);// Eddystone 0x01
            data.write(0x01); // Command

            int iBeaconEnabled = enableDisableBeaconSwitch.isChecked() ? 1 : 0;
            int eddystoneUIDEnabled = enableDisableEddystoneBeaconUIDSwitch.isChecked() ? 1 : 0;
            int eddystoneURLEnabled = enableDisableEddystoneBeaconURLSwitch.isChecked() ? 1 : 0;
            int eddystoneTLMEnabled = enableDisableEddystoneBeaconTlmSwitch.isChecked() ? 1 : 0;

            // Fixed order iBeacon, UID, URL, TLM, one byte each. Example: iBeacon on, UID off, URL
            // on, TLM off gives 19 01 01 01 00 01 00 in hex.
            data.write(iBeaconEnabled);
            data.write(eddystoneUIDEnabled);
            data.write(eddystoneURLEnabled);
            data.write(eddystoneTLMEnabled);

            // With no Utils.BDA nothing is sent and nothing is posted, so the sequence stays on
            // this step until updateStep is called.
            if (Utils.BDA != null) {
                Utils.BDA.setEddystoneData(data);
            }
        } else {
            MyBugfender.Log.d(TAG, "Eddystone Frame Types is not changed, moving to next step");
            mHandlerSetCommand.post(nextStep);
        }
    }

    /**
     * Sends the UID namespace and instance in one 20-byte command, 0x19 followed by a 19-byte
     * payload, when either was edited; otherwise, or after any exception while packing, it posts
     * nextStep.
     */
    private void updateEddystoneUid() {

        if (!isEddystoneUidValuesChanged) {
            MyBugfender.Log.d(TAG, "Eddystone UID is not changed, moving to next step");
            mHandlerSetCommand.post(nextStep);
            return;
        }

        try {
            String uidNameSpace = uidConfigurationUIDNameSpaceValue.getText().toString().replace("-", "");
            String uidInstance = uidConfigurationInstanceValue.getText().toString().replace("-", "");

            // Payload layout: byte 0 is 0x03, byte 1 is 0x01, bytes 2..11 the namespace, bytes
            // 12..17 the instance, and byte 18 stays zero.
            byte[] byteArray = new byte[19];
            byteArray[0] = 0x03;
            byteArray[1] = 0x01;

            // Arrays.copyOf pads a shorter conversion with zero bytes and cuts a longer one, so
            // the fields always take exactly 10 and 6 bytes; an 8-digit namespace, for example,
            // yields 4 bytes followed by 6 zeros.
            byte[] ns = Arrays.copyOf(Utils.hexToBytes(uidNameSpace), 10);
            byte[] instance = Arrays.copyOf(Utils.hexToBytes(uidInstance), 6);

            System.arraycopy(ns, 0, byteArray, 2, ns.length);
            System.arraycopy(instance, 0, byteArray, 2 + ns.length, instance.length);

            if (Utils.BDA != null) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                data.write(0x19);
                data.write(byteArray);
                Utils.BDA.setEddystoneData(data);
            }
        } catch (Exception e) {
            // The failure is logged and the step skipped, so the sequence continues with the UID
            // advertisement step.
            MyBugfender.Log.e(TAG, e);
            mHandlerSetCommand.post(nextStep);
            return;
        }
    }

    /**
     * Sends 0x19 0x02 0x01 followed by the UUID bytes when the UUID was edited; otherwise, or on
     * an exception, posts nextStep. The outer catch covers anything thrown outside the inner one.
     */
    private void updateiBeaconUUID() {
        try {
            if (!iBeaconUUIDValuesChanged) {
                mHandlerSetCommand.post(nextStep);
            } else {
                try {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    data.write(0x19);
                    data.write(0x02);
                    data.write(0x01);
                    // Dashes are removed before conversion; 32 hex digits give 16 bytes, making
                    // the whole command 19 bytes.
                    data.write(Utils.hexToBytes(ibeaconConfigurationUUID.getText().toString().replace("-", "")));

                    if (Utils.BDA != null) {
                        Utils.BDA.setEddystoneData(data);
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    mHandlerSetCommand.post(nextStep);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandlerSetCommand.post(nextStep);
        }
    }

    /**
     * Sends Major, Minor and RSSI together as 0x19 0x02 0x02, two 16-bit values and one signed
     * byte, 8 bytes in all, when any of the three was edited. Empty fields are sent as 0.
     */
    private void updateiBeaconMajorMinorRSSI() {
        try {
            if (isIbeaconMajorMinorChanged) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(0x19);
                baos.write(0x02);
                baos.write(0x02);

                String majText = iBeaconConfigurationMajorValue.getText().toString();
                int major = Utils.isEmpty(majText) ? 0 : Integer.parseInt(majText);
                try {
                    // A writeUInt16 failure is only logged, so the command continues and can go
                    // out without that field's two bytes.
                    BinaryReader.writeUInt16(baos, major);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }

                String minText = iBeaconConfigurationMinorValue.getText().toString();
                int minor = Utils.isEmpty(minText) ? 0 : Integer.parseInt(minText);
                try {
                    BinaryReader.writeUInt16(baos, minor);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }

                String rssi = iBeaconConfigurationRSSIValue.getText().toString();
                rssi = Utils.isEmpty(rssi) ? "0" : rssi;
                // The RSSI is written as a single byte; text that fails to parse skips the step
                // without sending anything.
                if (!writeByte(Byte.class, baos, rssi)) {
                    mHandlerSetCommand.post(nextStep);
                    return;
                }

                if (Utils.BDA != null) {
                    Utils.BDA.setEddystoneData(baos);
                }
            } else {
                mHandlerSetCommand.post(nextStep);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandlerSetCommand.post(nextStep);
        }
    }

    /**
     * Sends one broadcast command for a frame: 0x19, the frame type, the command, then Tx power as
     * one byte, advertising interval as a little-endian short, energy-saving Tx as one byte and
     * energy-saving interval as a little-endian short, 9 bytes in all. Example: -4, 1000, -20,
     * 5000 give FC E8 03 EC 88 13 after the header. Any field that fails to parse drops the whole
     * command and posts nextStep.
     */
    private void updateAdvertisementData(int frameType, int command, String broadCastTx, String advertisingInterval, String energySavingPower, String energySavingInterval) {
        try {
            // Field widths: byte, short, byte, short
            Class<?>[] types = {Byte.class, Short.class, Byte.class, Short.class};

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(0x19);
            baos.write(frameType);
            baos.write(command);

            // An empty field is sent as 0 rather than failing the parse.
            broadCastTx = Utils.isEmpty(broadCastTx) ? "0" : broadCastTx;
            if (!writeByte(types[0], baos, broadCastTx)) {
                mHandlerSetCommand.post(nextStep);
                return;
            }

            advertisingInterval = Utils.isEmpty(advertisingInterval) ? "0" : advertisingInterval;
            if (!writeByte(types[1], baos, advertisingInterval)) {
                mHandlerSetCommand.post(nextStep);
                return;
            }

            energySavingPower = Utils.isEmpty(energySavingPower) ? "0" : energySavingPower;
            if (!writeByte(types[2], baos, energySavingPower)) {
                mHandlerSetCommand.post(nextStep);
                return;
            }

            energySavingInterval = Utils.isEmpty(energySavingInterval) ? "0" : energySavingInterval;
            if (!writeByte(types[3], baos, energySavingInterval)) {
                mHandlerSetCommand.post(nextStep);
                return;
            }

            // As elsewhere, a missing Utils.BDA leaves the sequence waiting here, since only the
            // skip paths post nextStep.
            if (Utils.BDA != null) {
                Utils.BDA.setEddystoneData(baos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandlerSetCommand.post(nextStep);
            return;
        }
    }

    /**
     * Packs the URL text into a 19-byte payload sent after 0x19: byte 0 is 0x04, byte 1 is 0x01,
     * byte 2 the scheme index, then the body text, a domain-code byte and the text after the
     * domain. Runs both as a save step and directly from the defaults button.
     */
    private void updateEddystoneUrlCommand() {

        if (!isEddystoneUrlValuesChanged) {
            MyBugfender.Log.d(TAG, "Eddystone URL is not changed, moving to next step");
            mHandlerSetCommand.post(nextStep);
            return;
        }

        try {

            byte[] byteArray = new byte[19];
            byteArray[0] = 0x04;
            byteArray[1] = 0x01;

            String urlSuffix = "";
            String urlPrefix = urlConfigurationUrlValue.getText().toString();

            // URL Scheme
            byte http = 0x00;
            // The loop does not stop at a match, so every listed scheme found is removed and the
            // last matching index is the one kept; with no match the index stays 0.
            for (int i = 0; i < Utils.urlSchemePrefix.length; i++) {
                if (urlPrefix.indexOf(Utils.urlSchemePrefix[i]) > -1) {
                    http = (byte) i;
                    urlPrefix = urlPrefix.replace(Utils.urlSchemePrefix[i], "");
                }
            }

            // URL domain code
            int j = -1;
            // The first listed domain code found splits the text: its index goes to j, the text
            // before it stays as the body and the text after it becomes urlSuffix. With no match j
            // stays -1 and the whole text remains the body.
            for (int i = 0; i < Utils.urlDomainCode.length; i++) {
                int index = urlPrefix.indexOf(Utils.urlDomainCode[i]);
                if (index > -1) {
                    j = i;
                    urlSuffix = urlPrefix.substring(index + Utils.urlDomainCode[i].length(), urlPrefix.length());
                    urlPrefix = urlPrefix.substring(0, index);
                    break;
                }
            }

            byteArray[2] = http;

            // Encode last serial number
            if (urlPrefix.indexOf("bcn.example") > -1 && urlPrefix.indexOf('/') > -1) {
                // When the body contains "bcn.example" and a slash, the part after the first slash
                // is replaced by the text form of Utils.encodeSerial applied to that part.
                String serial = urlPrefix.substring(urlPrefix.indexOf('/') + 1);
                if (!serial.equalsIgnoreCase("")) {
                    urlPrefix = urlPrefix.replace(serial, String.valueOf(Utils.encodeSerial(urlPrefix.substring(urlPrefix.indexOf('/') + 1).trim())));
                }
            }

            // getBytes uses the platform default charset, so a non-ASCII character takes more than
            // one of the available bytes.
            byte[] url = urlPrefix.getBytes();

            int urlValueLength = url.length;
            int byteArrayLength = byteArray.length;
            int beforeSuffixLength = 3;

            // The body is capped at 16 bytes, the room left after the three header bytes. A
            // 16-byte body leaves no slot for a domain byte, so when a domain code was found the
            // write at index 19 throws and packing ends in the catch.
            if (urlValueLength > byteArrayLength - beforeSuffixLength) {
                urlValueLength = byteArrayLength - beforeSuffixLength;
            }

            System.arraycopy(url, 0, byteArray, beforeSuffixLength, urlValueLength);

            // The domain byte goes directly after the body, at 3 + body length. Domain code 0 with
            // no following text is written as 0x07 instead of 0; every other case writes j itself.
            // Example: body "abc" fills bytes 3..5 and the domain byte sits at 6.
            if (j > -1) {
                if (urlSuffix.isEmpty() || urlSuffix.equalsIgnoreCase("") || urlSuffix.length() == 0) {
                    if (j == 0) {
                        byteArray[3 + urlValueLength] = 0x07;
                    } else {
                        byteArray[3 + urlValueLength] = (byte) j;
                    }
                } else {
                    byteArray[3 + urlValueLength] = (byte) j;
                }
            }

            // Attach the URL suffix, serial-encoded for the device host
            if (!urlSuffix.isEmpty() || !urlSuffix.equalsIgnoreCase("") || urlSuffix.length() > 0) {
                // Runs only when there is text after the domain. For a "bcn.example" body the
                // suffix is replaced by its encodeSerial text first; it is copied right after the
                // domain byte, at 4 + body length.
                url = urlPrefix.indexOf("bcn.example") > -1 ? String.valueOf(Utils.encodeSerial(urlSuffix)).getBytes() : urlSuffix.getBytes();

                int beforeEncodeUrlLength = 4;
                int firstIndex = beforeEncodeUrlLength + urlValueLength;
                int encodedUrlLength = url.length;
                int lastIndex = firstIndex + encodedUrlLength;

                // lastIndex ends up as the number of bytes to copy: all of them when they fit,
                // otherwise the space left. Example: a suffix starting at 7 and 15 bytes long ends
                // at 22, past 19, so only 19 - 7 = 12 bytes are copied.
                if (lastIndex > byteArrayLength) {
                    lastIndex = byteArrayLength - firstIndex;
                } else {
                    lastIndex = url.length;
                }

                System.arraycopy(url, 0, byteArray, firstIndex, lastIndex);

            }

            // Bytes not filled by the URL stay zero, and the whole 19-byte payload is sent, giving
            // a 20-byte command.
            if (Utils.BDA != null) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                data.write(0x19);
                data.write(byteArray);

                Utils.BDA.setEddystoneData(data);

            }
        } catch (Exception e) {
            // Any failure while packing is logged and nothing is sent. A save sequence then moves
            // on to its next step.
            MyBugfender.Log.e(TAG, e);
            // isResetPressed stays set after a failed defaults send until updateStep or a URL save
            // click clears it.
            if (!isResetPressed) {
                mHandlerSetCommand.post(nextStep);
            }
        }
    }

    /**
     * Receives the result of each sent command; nothing in this class calls it. isApplied only
     * changes the log text, so a failed command advances the sequence just like a successful one.
     * After a defaults press the result is logged and isResetPressed cleared without moving
     * currentStep.
     */
    public void updateStep(boolean isApplied) {

        String data = isApplied ? "Parameter Updated" : "Failed to update parameter";
        if (isResetPressed) {
            isResetPressed = false;
            MyBugfender.Log.d(TAG, "updateStep url updated " + data);
        } else {
            MyBugfender.Log.d(TAG, "updateStep Moving to step: " + currentStep.toString() + " message => " + data);
            mHandlerSetCommand.post(nextStep);
        }
    }

    /**
     * Appends value to stream in the width given by type and reports whether parsing succeeded;
     * callers abandon their command and post nextStep on false. Float and Short are little-endian,
     * Byte is one byte, and any other type writes nothing but still returns true.
     */
    private boolean writeByte(Class<?> type, ByteArrayOutputStream stream, String value) {
        try {
            if (type == Float.class) {
                float floatValue = Float.parseFloat(value);
                ByteBuffer bufferFloat = ByteBuffer.allocate(4);
                bufferFloat.order(ByteOrder.LITTLE_ENDIAN);
                bufferFloat.putFloat(floatValue);
                stream.write(bufferFloat.array());
            } else if (type == Byte.class) {
                // Parsed as an int and cast, so values outside -128..127 wrap: 200 becomes -56
                // (0xC8), while values inside the range keep their value.
                byte b = (byte) Integer.parseInt(value);
                ByteBuffer buffer = ByteBuffer.allocate(1);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.put(b);
                stream.write(buffer.array());
            } else if (type == Short.class) {
                // Short.parseShort throws for values above 32767, which the catch turns into
                // false; the dialogs' 10000 maximum stays inside that range.
                short shortValue = Short.parseShort(value);
                ByteBuffer bufferShort = ByteBuffer.allocate(2);
                bufferShort.order(ByteOrder.LITTLE_ENDIAN);
                bufferShort.putShort(shortValue);
                stream.write(bufferShort.array());
            }
            return true;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return false;
        }
    }
}
