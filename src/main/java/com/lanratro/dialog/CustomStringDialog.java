/*
 * Shows a dialog for entering text with optional checks, storing the accepted text in
 * selectedValue (null after Cancel). Hex input limits are attached to the field through Common
 * when requested. On Set the text must first match Patterns.WEB_URL if URL checking is on. Then
 * its length is measured with one URL scheme prefix and one domain code from Utils each counted as
 * a single character, and compared with the optional min and max, where 0 means no bound. Any
 * failed check shows a toast and keeps the dialog open.
 */
package com.lanratro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratro.common.Utils;
import com.lanratro.main.R;
import com.lanratro.virtualhub.Common;

public class CustomStringDialog extends Dialog {

    private static final String TAG = "CusotomStringDialog";

    private Context context;

    public String selectedValue = null;

    private String title;
    private String currentVal;
    private String currentMsg;

    private TextView inputTitle = null;
    private EditText inputValue = null;

    private int maxLength = 0;
    private int minLength = 0;

    /**
     * When nonzero, a length-limited hex validator is attached as well as, not instead of, the
     * plain one chosen by isValidateHex.
     */
    private int lengthForHexString = 0;

    private boolean isValidateHex = false;
    private boolean isValidateUrl = false;

    /**
     * Leaves title, messages, the validation flags and the context field at their defaults.
     */
    public CustomStringDialog(Context context) {
        super(context);
    }

    public CustomStringDialog(Context context, String title, String currentMsg, String currentVal, boolean isValidateHex,
                              boolean isValidateUrl, int lengthForHexString) {
        super(context);
        this.context = context;
        this.title = title;
        this.currentVal = currentVal;
        this.currentMsg = currentMsg;
        this.isValidateHex = isValidateHex;
        this.isValidateUrl = isValidateUrl;
        this.lengthForHexString = lengthForHexString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custom_string_dialog);
        this.setTitle(title);

        inputTitle = (TextView) findViewById(R.id.input_title);
        inputValue = (EditText) findViewById(R.id.input_value);

        inputTitle.setText(currentMsg);
        inputValue.setText(currentVal);

        if (isValidateHex) {
            Common.HexValidator(inputValue);
        }
        if (lengthForHexString != 0) {
            Common.CustomHexValidator(inputValue, lengthForHexString);
        }

        Button cancelBtn = (Button) findViewById(R.id.btnCancel);
        Button setBtn = (Button) findViewById(R.id.btnSet);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CustomStringDialog.this.dismiss();

            }
        });

        setBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String msgVal = inputValue.getText().toString();
                // The URL check runs before any length check, so an invalid URL is never measured.
                if (isValidateUrl && !Patterns.WEB_URL.matcher(msgVal).matches()) {
                    Toast.makeText(context,
                            "Please provide valid url",
                            Toast.LENGTH_SHORT).show();
                } else {

                    // scheme prefix and domain code each count as one character
                    int lengthToUse = 0;
                    // Only the first prefix in array order that occurs is counted; replaceAll
                    // treats the entry as a regular expression and removes every match.
                    for (int i = 0; i < Utils.urlSchemePrefix.length; i++) {

                        if (msgVal.contains(Utils.urlSchemePrefix[i])) {
                            lengthToUse++;
                            msgVal = msgVal.replaceAll(Utils.urlSchemePrefix[i], "");
                            break;
                        }
                    }

                    // Counted the same way: at most one domain code, whichever occurs first in
                    // array order.
                    for (int n = 0; n < Utils.urlDomainCode.length; n++) {
                        if (msgVal.contains(Utils.urlDomainCode[n])) {
                            lengthToUse++;
                            msgVal = msgVal.replaceAll(Utils.urlDomainCode[n], "");
                            break;
                        }
                    }


                    // For example, if a matched prefix and a matched domain code leave "ab"
                    // behind, the counted length is 1 + 1 + 2 = 4.
                    lengthToUse = lengthToUse + msgVal.length();

                    // Either bound set to 0 is skipped; the early return keeps the dialog open for
                    // correction.
                    if (minLength != 0 && lengthToUse < minLength) {
                        Toast.makeText(context,
                                "Allowed Min length for that filed is " + minLength,
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if (maxLength != 0 && lengthToUse > maxLength) {
                        Toast.makeText(context,
                                "Allowed Max length for that filed is " + maxLength,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Stores the field's original text, not the reduced msgVal used for measuring.
                    selectedValue = inputValue.getText().toString();
                    CustomStringDialog.this.dismiss();
                }
            }
        });

    }

    /**
     * Both length bounds are read when Set is clicked, so they can be set any time before then.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }
}
