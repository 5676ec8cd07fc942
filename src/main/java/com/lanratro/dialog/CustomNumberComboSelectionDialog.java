/*
 * Shows an alert dialog with a spinner of strings and reports the user's choice through public
 * fields that the caller reads after dismissal. The spinner starts at index currentVal, falling
 * back to 0 when that index is past the last item. Set stores the chosen position, not its text,
 * in selectedValue; Cancel sets isCancelPressed.
 */
package com.lanratro.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanratro.main.R;

public class CustomNumberComboSelectionDialog extends AlertDialog {

    private Context context;
    /**
     * Stays false when the dialog is closed without either button, such as by back, so callers
     * cannot tell that case from Set by this flag alone.
     */
    public boolean isCancelPressed = false;
    /**
     * A zero-based spinner position, left at 0 until Set is pressed.
     */
    public int selectedValue;
    public int currentVal;
    private String title;
    private String currentMsg;
    private TextView inputTitle = null;
    private Spinner inputValue = null;
    private ArrayAdapter<String> adapter;

    public CustomNumberComboSelectionDialog(Context context, String title, String currentMsg, int currentVal, String[] listElements) {
        super(context);
        this.context = context;
        this.title = title;
        this.currentVal = currentVal;
        this.currentMsg = currentMsg;
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listElements);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setContentView(R.layout.custom_number_combo_dialog);
        this.setTitle(title);

        inputTitle = (TextView) findViewById(R.id.input_title);
        inputValue = (Spinner) findViewById(R.id.input_combo_value);
        inputTitle.setText(currentMsg);

        adapter.setDropDownViewResource(R.layout.spinner_layout);
        inputValue.setAdapter(adapter);
        // With three items, a currentVal of 5 exceeds the last index 2, so item 0 is preselected.
        if (currentVal > (adapter.getCount() - 1)) {
            inputValue.setSelection(0);
        } else {
            inputValue.setSelection(currentVal);
        }

        Button cancelBtn = (Button) findViewById(R.id.btnCancel);
        Button setBtn = (Button) findViewById(R.id.btnSet);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isCancelPressed = true;
                dismiss();
            }
        });

        setBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                selectedValue = inputValue.getSelectedItemPosition();
                isCancelPressed = false;
                dismiss();

            }
        });
    }


}
