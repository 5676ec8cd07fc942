/*
 * Shows a dialog with a text field prefilled with currentVal, for entering a whole number,
 * optionally limited to a min and max range. A max of 0 means no range: the hint labels are hidden
 * and any integer is accepted. Otherwise the hints show the bounds and Set rejects values outside
 * them with a toast, keeping the dialog open. Set stores the entered text, not the parsed number,
 * in selectedValue; it stays null after Cancel. The setters must be called before the dialog is
 * shown for the hint texts to match the bounds.
 */
package com.lanratro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratro.main.R;

public class CustomNumberSelectionDialog extends Dialog {

    private static final String TAG = "CusotomNumberSelectionDialog";

    private Context context;

    /**
     * Null until an accepted Set; holds the text as typed, so "007" stays "007".
     */
    public String selectedValue = null;

    private String title;
    private String currentVal;
    private String currentMsg;

    private TextView inputTitle = null;
    private EditText inputValue = null;

    /**
     * 0 is the "no range" marker checked in onCreate and on Set, so a range whose maximum is 0
     * cannot be expressed.
     */
    private int maxValue = 0;
    private int minValue = 0;

    private TextView helpMinTxt = null;
    private TextView helpMaxTxt = null;

    public CustomNumberSelectionDialog(Context context, String title, String currentMsg, String currentVal) {
        super(context);
        this.context = context;
        this.title = title;
        this.currentVal = currentVal;
        this.currentMsg = currentMsg;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custom_number_dialog);
        this.setTitle(title);

        inputTitle = (TextView) findViewById(R.id.input_title);
        inputValue = (EditText) findViewById(R.id.input_value);

        helpMinTxt = (TextView) findViewById(R.id.help_min_txt);
        helpMaxTxt = (TextView) findViewById(R.id.help_max_txt);

        inputTitle.setText(currentMsg);
        inputValue.setText(currentVal);
        // Places the cursor after the prefilled text.
        inputValue.setSelection(inputValue.getText().length());

        // Hint visibility and text are fixed here from the bounds current at creation.
        if (maxValue == 0) {
            helpMinTxt.setVisibility(View.GONE);
            helpMaxTxt.setVisibility(View.GONE);
        } else {

            helpMinTxt.setVisibility(View.VISIBLE);
            helpMaxTxt.setVisibility(View.VISIBLE);

            Resources res = this.context.getResources();
            helpMinTxt.setText(String.format(res.getString(
                    R.string.read_index_min_change_lbl), minValue));

            helpMaxTxt.setText(String.format(res.getString(
                    R.string.read_index_max_change_lbl), maxValue));
        }

        Button cancelBtn = (Button) findViewById(R.id.btnCancel);
        Button setBtn = (Button) findViewById(R.id.btnSet);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CustomNumberSelectionDialog.this.dismiss();

            }
        });

        setBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                int msgVal;

                try {
                    // Empty text, non-digits and values beyond int range all fail here, show a
                    // toast and leave the dialog open.
                    msgVal = Integer.parseInt(inputValue.getText().toString());

                } catch (NumberFormatException e) {

                    Toast.makeText(context,
                            "You've entered non-integer number",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // With no range set, any integer, including a negative one, is accepted.
                if (maxValue == 0) {
                    selectedValue = inputValue.getText().toString();
                    CustomNumberSelectionDialog.this.dismiss();
                } else if (minValue > msgVal ||
                        maxValue < msgVal) {

                    // Bounds are inclusive: with min 1 and max 10, 1 and 10 pass while 0 and 11
                    // show both hint texts in one toast.
                    Toast.makeText(context,
                            helpMinTxt.getText().toString() +
                                    " " +
                                    helpMaxTxt.getText().toString(),
                            Toast.LENGTH_SHORT).show();
                } else {

                    selectedValue = inputValue.getText().toString();
                    CustomNumberSelectionDialog.this.dismiss();
                }
            }
        });

    }
}
