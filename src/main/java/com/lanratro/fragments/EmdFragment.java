/*
 * Shows the parameters read from an attached EMD device and lets the user edit them, sending each
 * change through the shared Utils.BDA connection. After the host activity exists, a progress
 * dialog opens and a read of all parameters is requested. Progress arrives through
 * updateEMDParameterProgress, and the finished list through updateParameter, which builds one row
 * per editable parameter. Tapping a row opens a text or spinner dialog that writes a new value and
 * records it in modifyEMDModel, glb_value and glb_TextView. The success() and failure callbacks
 * later use that shared state to update the tapped row or dismiss the dialog.
 */
package com.lanratro.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratro.common.Utils;
import com.lanratro.enums.PasswordType;
import com.lanratro.main.HomeActivity;
import com.lanratro.main.R;
import com.lanratro.model.EmdModel;
import com.lanratro.model.WriteParamaterValueModel;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
@SuppressLint("SetTextI18n")
public class EmdFragment extends Fragment {

    /**
     * Log tag passed to every MyBugfender call in this class.
     */
    private static final String TAG = "EmdFragment";
    /**
     * The full list from the last read, indexed by list position. Each row's tag stores that
     * position, and click handlers and dialogs use it to look the model up again.
     */
    ArrayList<EmdModel> arrListOfEmdModel;
    /**
     * Spinner choices for operation 49. The selected position, not the label, is the value
     * written, so NORMAL writes "0" and ES2 writes "2".
     */
    private String[] arrNightMode = {"NORMAL", "ES1", "ES2"};
    /**
     * Spinner choices for operation 50, written as positions 0 and 1.
     */
    private String[] arrES2Mode = {"NORMAL", "ES1"};
    /**
     * Spinner choices for operation 65, written as positions 0 and 1.
     */
    private String[] arrMelting = {"3 Phase", "1 Phase"};
    /**
     * Spinner choices for operation 2. These are not written as a number; they set or clear a bit
     * in the temperature byte array instead.
     */
    private String[] arrTemperatureType = {"Celsius ", "Fahrenheit"};

    private Context context;
    /**
     * Value from the last Set press. success() copies it into the model and the tapped row.
     */
    private String glb_value;
    String coolerId = "";
    /**
     * Becomes true once updateParameter has received a list. It is saved in the instance state so
     * a recreated activity does not start the read again.
     */
    boolean isAllParameterWrite = false;
    /**
     * Parameter being edited in the open dialog. Each dialog replaces it, and success() applies
     * glb_value to it.
     */
    private EmdModel modifyEMDModel;
    private TextView txtCoolerId, txtModelId, txtFirmwareVersion,
            txtEventDownloadPercentage, txtEventCurrentCount;
    private LinearLayout lnrParameter;
    private View view;
    private Dialog progressDialog;
    private ProgressBar eventProgressBar;
    /**
     * Value cell of the last row tapped, where success() shows the written value.
     */
    private TextView glb_TextView;

    public EmdFragment() {

    }


    /**
     * Stores the context and cooler id directly. onAttach also replaces the context, so later code
     * uses the attached one.
     */
    @SuppressLint("ValidFragment")
    public EmdFragment(Context context, String coolerId) {
        this.context = context;
        this.coolerId = coolerId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts the full parameter read. It is skipped when the list was already received before
     * recreation, or when there is no device connection in Utils.BDA.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            isAllParameterWrite = savedInstanceState.getBoolean("isAllParameterWrite");
        }

        if (!isAllParameterWrite && Utils.BDA != null) {

            // Dismisses a progress dialog that is still showing before a new one replaces the
            // field, so the old one is not left on screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = new Dialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            progressDialog.getWindow().requestFeature(Window.FEATURE_PROGRESS);
            progressDialog.getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            progressDialog.setContentView(R.layout.event_progress_dialog);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(progressDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            progressDialog.getWindow().setAttributes(params);
            progressDialog.setTitle("Reading Parameters");


            // The progress views live inside the dialog layout, so they can be found only after
            // setContentView.
            txtEventDownloadPercentage = progressDialog.findViewById(R.id.txtEventDownloadPercentage);
            txtEventCurrentCount = progressDialog.findViewById(R.id.txtEventCurrentCout);
            eventProgressBar = progressDialog.findViewById(R.id.eventProgressBar);
            // The bar is scaled 0 to 100 so it can take the whole-number percentage from
            // updateEMDParameterProgress directly.
            eventProgressBar.setMax(100);

            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // Requests the read of all parameters with a null value model. The list is expected
            // back through updateParameter, and each step through updateEMDParameterProgress.
            Utils.BDA.applyPassword(PasswordType.PWD_GROUP_FOUR, null, false, "ReadAllEMDParameters");

        }

    }

    /**
     * Can be called from a non-UI thread, so the view updates are posted with runOnUiThread.
     * Nothing happens unless the progress dialog is showing.
     */
    public void updateEMDParameterProgress(final int currentParameter, final int totalNumbersOfParameter) {
        if (progressDialog != null && progressDialog.isShowing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Integer division rounds down. For example, 7 of 20 parameters gives 700 / 20
                    // = 35, so the text shows "35%" and "7/20 parameters".
                    int percentage = (currentParameter * 100) / totalNumbersOfParameter;

                    txtEventDownloadPercentage.setText(((percentage) + "%"));
                    txtEventCurrentCount.setText(currentParameter + "/" + totalNumbersOfParameter + " parameters");

                    eventProgressBar.setProgress(percentage);
                }
            });
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAllParameterWrite",isAllParameterWrite);
    }

    /**
     * Inflates the layout only once and keeps it in the view field. On later calls the cached view
     * is detached from its old parent first, because a view cannot be added to a second parent.
     * With setRetainInstance(true), the fragment instance and all its fields survive activity
     * recreation, which keeps the built rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);

            return view;
        } else {
            view = inflater.inflate(R.layout.fragment_emdscreen, container, false);
            setRetainInstance(true);
            initScreen();
            return view;
        }
    }


    /**
     * Shows the cooler id only when it is non-empty, so the layout's default text stays otherwise.
     */
    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!coolerId.equalsIgnoreCase("")) {
            txtCoolerId.setText(coolerId);
        }
    }

    /**
     * Looks up the header views and the row container, and starts with an empty list. The views
     * must exist before updateParameter or onViewCreated touch them.
     */
    private void initScreen() {
        RelativeLayout fragment_emd_top = (RelativeLayout) view.findViewById(R.id.fragment_emd_top);
        RelativeLayout fragment_emd_rel_parametertitle = (RelativeLayout) view.findViewById(R.id.fragment_emd_rel_parametertitle);
        fragment_emd_top.setVisibility(View.VISIBLE);
        fragment_emd_rel_parametertitle.setVisibility(View.VISIBLE);
        txtCoolerId = (TextView) view.findViewById(R.id.fragment_emd_txt_coolerIdVal);
        txtModelId = (TextView) view.findViewById(R.id.fragment_emd_txt_emdmodelversion);
        txtFirmwareVersion = (TextView) view.findViewById(R.id.fragment_emd_txt_emdfirmwareversion);
        lnrParameter = (LinearLayout) view.findViewById(R.id.fragment_emd_lstparameter);
        lnrParameter.setVisibility(View.VISIBLE);
        arrListOfEmdModel = new ArrayList<EmdModel>();
    }




    /**
     * Receives the read result, marks the read as done and rebuilds the screen from it. Operation
     * 3 fills the firmware label and operation 5 the model label; every other entry becomes a
     * numbered row. The count is raised for each entry and lowered again for those two, so row
     * numbers skip them. For example, with [op 3, op 5, op 10, op 11], op 10 is row 1 with tag "2"
     * and op 11 is row 2 with tag "3".
     */
    public void updateParameter(ArrayList<EmdModel> arrListOfEmdModel) {
        MyBugfender.Log.d(TAG, "updateParameter: ");
        isAllParameterWrite=true;
        this.arrListOfEmdModel = arrListOfEmdModel;

        MyBugfender.Log.d(TAG, "updateParameter: Utils.GLB_EMD_VERSION "+Utils.GLB_EMD_VERSION);

        if (this.arrListOfEmdModel != null && this.arrListOfEmdModel.size() > 0) {
            int count = 0;
            for (int i = 0; i < this.arrListOfEmdModel.size(); i++) {

                EmdModel model = this.arrListOfEmdModel.get(i);
                count += 1;
                if (model != null && model.getOperationId() == 3) {
                    // Keeps a copy of the firmware version without lowercase "v", so a display
                    // value "v1.2" is stored as "1.2" in the global field.
                    Utils.GLB_EMD_VERSION = model.getDisplayValue().replaceAll("v", "").trim();
                    txtFirmwareVersion.setText(model.getDisplayValue());
                    count -= 1;
                } else if (model != null && model.getOperationId() == 5) {
                    txtModelId.setText(model.getDisplayValue());
                    count -= 1;
                } else {
                    addParameterToLinearLayout(count, i, model);
                }
            }

        }
        // The list has arrived, so the read progress dialog is closed here, whether the list was
        // empty or not.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Adds one horizontal row for the model. Its children are the row number (0), the name (1), a
     * separator (2), the value (3) and a separator (4), and a thin line is added after it. The tag
     * holds the list index i, not the shown number, so a click can find the same model again.
     */
    private void addParameterToLinearLayout(int count, int i, EmdModel model) {
        LayoutParams LayoutFullWidthHeight = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 120, 3.0f); // row
        LayoutParams LayoutIndex = new LayoutParams(0, 120, 0.4f);
        LayoutParams LayoutParamterName = new LayoutParams(
                0, 120, 2.0f);
        LayoutParams LayoutSeprator1 = new LayoutParams(
                3, LayoutParams.MATCH_PARENT);
        LayoutParams LayoutValue = new LayoutParams(
                0, 120, 0.6f);
        LayoutParams LayoutSeprator2 = new LayoutParams(
                3, LayoutParams.MATCH_PARENT);
        LayoutParams LayoutSperator = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 3);

        LinearLayout llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.HORIZONTAL);
        llMain.setLayoutParams(LayoutFullWidthHeight);
        llMain.setTag("" + i);
        llMain.setGravity(Gravity.CENTER);

        TextView txtcount = new TextView(context);
        txtcount.setLayoutParams(LayoutIndex);
        txtcount.setText("" + (count));
        txtcount.setGravity(Gravity.CENTER);
        txtcount.setBackgroundColor(context.getResources().getColor(R.color.drawable_rightshape));
        txtcount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        txtcount.setTextColor(context.getResources().getColor(R.color.white));
        llMain.addView(txtcount);

        TextView txtModelValue = new TextView(context);
        txtModelValue.setLayoutParams(LayoutParamterName);
        txtModelValue.setText(model.getOperationName());

        MyBugfender.Log.d(TAG, "addParameterToLinearLayout: OperationId = "+model.getOperationId()+", OperationName = "+model.getOperationName());

        txtModelValue.setGravity(Gravity.CENTER_VERTICAL);
        txtModelValue.setPadding(15, 0, 0, 0);
        txtModelValue.setTextColor(context.getResources().getColor(R.color.black));
        txtModelValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        llMain.addView(txtModelValue);

        View viewsperator1 = new View(context);
        viewsperator1.setBackgroundColor(context.getResources().getColor(R.color.gray));
        viewsperator1.setLayoutParams(LayoutSeprator1);
        llMain.addView(viewsperator1);
        TextView txtModelVal = new TextView(context);

        // The value is shown only when the host HomeActivity reports deviceType 1. Otherwise the
        // value cell stays blank.
        if (getActivity()!=null && ((HomeActivity)getActivity()).deviceType==1){
            txtModelVal.setText(model.getDisplayValue());
        }

        txtModelVal.setLayoutParams(LayoutValue);
        txtModelVal.setGravity(Gravity.CENTER);
        txtModelVal.setTextColor(context.getResources().getColor(R.color.drawable_rightshape));
        txtModelVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        llMain.addView(txtModelVal);
        View viewsperator2 = new View(context);
        viewsperator2.setBackgroundColor(context.getResources().getColor(R.color.gray));
        viewsperator2.setLayoutParams(LayoutSeprator2);
        llMain.addView(viewsperator2);

        lnrParameter.addView(llMain);
        View viewSperator = new View(context);
        viewSperator.setBackgroundColor(context.getResources().getColor(R.color.gray));
        viewSperator.setLayoutParams(LayoutSperator);
        lnrParameter.addView(viewSperator);

        // Clicks are handled only for deviceType 1. The row's tag gives the list index, and the
        // handler picks a read-only toast, a spinner dialog or a text dialog by operation id.
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity()!=null && ((HomeActivity)getActivity()).deviceType==1){
                    LinearLayout ll = (LinearLayout) v;
                    int pos = Integer.parseInt(ll.getTag().toString().trim());

                    // Child 3 is the value cell, kept so success() can show the new value there
                    // after a write.
                    glb_TextView = (TextView) ll.getChildAt(3);

                    // Index 0 is never opened for editing, because pos > 0 is required here and
                    // again in both dialog methods.
                    if (arrListOfEmdModel != null && arrListOfEmdModel.size() > 0 &&
                            pos > 0) {
                        EmdModel model = arrListOfEmdModel.get(pos);

                        // Operations 1, 4, 5, 6 and 7 are treated as read-only and only show a
                        // toast.
                        if (model.getOperationId() == 1 || model.getOperationId() == 4 ||
                                model.getOperationId() == 5 || model.getOperationId() == 6
                                || model.getOperationId() == 7) {
                            generateToast(context.getResources().getString(R.string.strreadonlyparamter));
                        } else {

                            // These four operations take a fixed set of choices from a spinner.
                            // Every other operation gets a free-text dialog.
                            if (model.getOperationId() == 49) {
                                showDialogWithParamForSpinner(pos, arrNightMode);
                            } else if (model.getOperationId() == 50) {
                                showDialogWithParamForSpinner(pos, arrES2Mode);
                            } else if (model.getOperationId() == 65) {
                                showDialogWithParamForSpinner(pos, arrMelting);
                            } else if (model.getOperationId() == 2) {
                                showDialogWithParamForSpinner(pos, arrTemperatureType);
                            } else {
                                showDialogWithParam(pos);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Uses HIDE_IMPLICIT_ONLY, so a keyboard the user opened explicitly is left open.
     */
    private void hideKeyboard(View view) {
        MyBugfender.Log.d(TAG, "hideKeyboard: ");
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    /**
     * Opens a text dialog for a numeric parameter, showing its min and max and prefilling its
     * current value. modifyEMDModel is set here, and the Set button later reads it.
     */
    private void showDialogWithParam(int index) {
        if (index > 0 && arrListOfEmdModel != null && arrListOfEmdModel.size() > 0) {
            modifyEMDModel = arrListOfEmdModel.get(index);

            MyBugfender.Log.d(TAG, "showDialogWithParam: modifyEMDModel "+modifyEMDModel.toString());
            final Dialog dialog = new Dialog(getActivity());
            dialog.setTitle(context.getResources().getString(R.string.stremdparamter));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dlg_writevalue);

            TextView txtHeaderName = (TextView) dialog.findViewById(R.id.dlg_writevalue_txt_paramName);
            txtHeaderName.setText(modifyEMDModel.getOperationName());

            final EditText edtOperationValue = (EditText) dialog.findViewById(R.id.dlg_writevalue_edt_value);

            TextView txtMin = (TextView) dialog.findViewById(R.id.dlg_writevalue_txt_Min);
            txtMin.setText(String.format(context.getResources().getString(R.string.strmin),
                    String.valueOf(modifyEMDModel.getMinValue())));
            TextView txtMax = (TextView) dialog.findViewById(R.id.dlg_writevalue_txt_Max);
            txtMax.setText(String.format(context.getResources().getString(R.string.strmax),
                    String.valueOf(modifyEMDModel.getMaxValue())));

            TextView txtSet = (TextView) dialog.findViewById(R.id.dlg_writevalue_txt_Set);
            TextView txtCancel = (TextView) dialog.findViewById(R.id.dlg_writevalue_txt_Cancel);

            // Removes the Celsius unit text or "V" from the display value, so the field starts
            // with just the number the user edits.
            if (modifyEMDModel.isTemprature()) {
                edtOperationValue.setText(modifyEMDModel.getDisplayValue().replaceAll(
                        context.getResources().getString(R.string.celsius), "").trim());
            } else if (modifyEMDModel.isVoltage()) {

                edtOperationValue.setText(modifyEMDModel.getDisplayValue().replaceAll("V", "").trim());

            } else {
                edtOperationValue.setText(modifyEMDModel.getDisplayValue());
            }
            txtSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field only shows a toast and leaves the dialog open. A non-empty
                    // value closes the dialog, is kept in glb_value for success(), and goes to the
                    // range check.
                    if (!edtOperationValue.getText().toString()
                            .equalsIgnoreCase("")) {
                        dialog.dismiss();
                        hideKeyboard(edtOperationValue);
                        glb_value = edtOperationValue.getText().toString();
                        String value = edtOperationValue.getText().toString();

                        WriteParameterCommand(value, modifyEMDModel);

                    } else {
                        generateToast(context.getResources().getString(R.string.strparameternotempty));
                    }
                }
            });

            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    hideKeyboard(edtOperationValue);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    }

    /**
     * Same flow as the text dialog, but the value is chosen from arrData. modifyEMDModel is
     * replaced here as well.
     */
    private void showDialogWithParamForSpinner(int index, String[] arrData) {
        if (index > 0 && arrListOfEmdModel != null && arrListOfEmdModel.size() > 0) {
            modifyEMDModel = arrListOfEmdModel.get(index);

            final Dialog dialog = new Dialog(getActivity());
            dialog.setTitle(context.getResources().getString(R.string.stremdparamter));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dlg_writespinner);

            TextView txtHeaderName = (TextView) dialog.findViewById(R.id.dlg_writespinner_txt_paramName);
            txtHeaderName.setText(modifyEMDModel.getOperationName());


            final Spinner spinner = (Spinner) dialog.findViewById(R.id.dlg_writespinner_spn_value);

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                    arrData);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            spinner.setAdapter(dataAdapter);


            TextView txtSet = (TextView) dialog.findViewById(R.id.dlg_writespinner_txt_Set);
            TextView txtCancel = (TextView) dialog.findViewById(R.id.dlg_writespinner_txt_Cancel);


            txtSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Operation 2 edits bit 7 of the first byte of the shared temperature array.
                    // The array is changed in place, because data refers to the same array as
                    // Utils.temperatyreData. Bit 7 is set for Celsius and cleared for Fahrenheit;
                    // for example, 0x05 becomes 0x85 when Celsius is chosen.
                    if (modifyEMDModel.getOperationId() == 2) {

                        byte[] data = Utils.temperatyreData;
                        if (spinner.getSelectedItemPosition() == 0) {
                            modifyEMDModel.setIscelsius(true);
                            glb_value = context.getResources().getString(R.string.celsius);
                            data[0] = (byte) (data[0] | (1 << 7));
                        } else {
                            modifyEMDModel.setIscelsius(false);
                            glb_value = context.getResources().getString(R.string.fernhit);
                            data[0] = (byte) (data[0] & (~(1 << 7)));
                        }


                        WriteParameterForTemperature(data,modifyEMDModel);
                    } else {
                        // Keeps the label for display, but sends the spinner position, so "1
                        // Phase" is written as "1".
                        glb_value = spinner.getSelectedItem().toString();


                        WriteParameterCommandSpinnerLanratro(String.valueOf(spinner.getSelectedItemPosition()), modifyEMDModel);
                    }
                }
            });

            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    protected void generateToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the whole temperature byte array as the value, named by the operation, and does no
     * range check.
     */
    private void WriteParameterForTemperature(byte[] data, EmdModel model) {
        if (Utils.BDA != null) {
            WriteParamaterValueModel valueModel = new WriteParamaterValueModel();
            valueModel.setTemperturebyte(data);
            Utils.BDA.applyPassword(PasswordType.PWD_GROUP_FOUR, valueModel, false, model.getOperationName());
        }
    }

    /**
     * A min or max of -1000 skips the write entirely, with no toast. Otherwise the position must
     * lie in [min, max]; for example, position 2 with min 0 and max 1 only shows the out-of-range
     * toast. The value is always a spinner index, so parsing it does not need a try block here.
     */
    private void WriteParameterCommandSpinnerLanratro(String value, EmdModel modifyEMDModel) {
        if (!(modifyEMDModel.getMaxValue() == -1000) && !(modifyEMDModel.getMinValue() == -1000)) {

            if ((Double.parseDouble(value) >= modifyEMDModel.getMinValue() &&
                    Double.parseDouble(value) <= modifyEMDModel.getMaxValue())) {
                if (Utils.BDA != null) {
                    WriteParamaterValueModel valueModel = new WriteParamaterValueModel();
                    valueModel.setEmdValue(value);
                    Utils.BDA.applyPassword(
                            PasswordType.PWD_GROUP_FOUR,
                            valueModel,
                            false,
                            modifyEMDModel.getOperationName());
                }
            } else {
                generateToast(context.getResources().getString(R.string.strvalueinrange));
            }
        }
    }

    /**
     * Same range rule as the spinner write. Text that is not a number makes Double.parseDouble
     * throw; this is logged and shown as an invalid-value toast, and nothing is sent.
     */
    private void WriteParameterCommand(String value, EmdModel modifyEMDModel) {

        if (!(modifyEMDModel.getMaxValue() == -1000) && !(modifyEMDModel.getMinValue() == -1000))
        {
            try{
                if ((Double.parseDouble(value) >= modifyEMDModel.getMinValue() && Double.parseDouble(value) <= modifyEMDModel.getMaxValue()))
                {
                    if (Utils.BDA != null) {
                        WriteParamaterValueModel valueModel = new WriteParamaterValueModel();
                        valueModel.setEmdValue(value);
                        Utils.BDA.applyPassword(
                                PasswordType.PWD_GROUP_FOUR,
                                valueModel,
                                false,
                                modifyEMDModel.getOperationName());
                    }
                }
                else
                    {
                generateToast(context.getResources().getString(R.string.strvalueinrange));
                }
            }catch (Exception ex){
                MyBugfender.Log.e(TAG,ex);
                generateToast(context.getResources().getString(R.string.invalid_value));
            }
        }
    }

    /**
     * Called after a write completes. It stores glb_value in the edited model and updates the
     * tapped row's value cell. The temperature and voltage flags are checked before operation 2,
     * so they decide the unit suffix first; for example, glb_value "5" on a voltage parameter
     * shows "5 V".
     */
    public void success() {
        generateToast(context.getResources().getString(R.string.strparamterwritedone));

        if (modifyEMDModel != null) {
            modifyEMDModel.setDisplayValue(glb_value);
            if (glb_TextView != null && modifyEMDModel.isTemprature()) {
                glb_TextView.setText(glb_value + " " + context.getResources().getString(R.string.celsius));
            } else if (glb_TextView != null && modifyEMDModel.isVoltage()) {
                glb_TextView.setText(glb_value + " " + "V");
            } else if (glb_TextView != null && modifyEMDModel.getOperationId() == 2) {
                if (modifyEMDModel.isIscelsius())
                    glb_TextView.setText(context.getResources().getString(R.string.celsius));
                else
                    glb_TextView.setText(context.getResources().getString(R.string.fernhit));
            } else if (glb_TextView != null) {
                glb_TextView.setText(glb_value);
            }
        }
    }

    /**
     * Only closes the read progress dialog; no message is shown.
     */
    public void failed() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Closes any progress dialog and tells the user that no EMD is attached.
     */
    public void errEmdNotAttached() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        generateToast(context.getResources().getString(R.string.stremdnotattached));
    }

    /**
     * Closes any progress dialog and shows the message that the EMD is in diagnostic mode.
     */
    public void errEmd() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        generateToast(context.getResources().getString(R.string.stremdindiagnomode));
    }


    /**
     * Replaces the stored context with the attached one, which the resource lookups and toasts use
     * afterwards.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }
}
