package com.gallalix;

import android.widget.EditText;

/**
 * Field checks used before a request is sent; each one sets an error on the field when it fails.
 */
public class MyValidator {

    public static boolean isValidField(EditText editText) {
        // Text made only of spaces counts as empty.
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError("Required");
            return false;
        }
        return true;
    }

    public static boolean isValidMobile(EditText editText) {
        // matches needs the whole trimmed text to be ten digits 0 to 9; a leading + or an inner
        // space fails.
        if (!editText.getText().toString().trim().matches("\\d{10}")) {
            editText.setError("Enter 10 digit mobile number");
            return false;
        }
        return true;
    }

    public static boolean isSix(EditText editText) {
        // Only the length is checked: any six characters pass, digits or not.
        if (editText.getText().toString().trim().length() != 6) {
            editText.setError("Enter 6 characters");
            return false;
        }
        return true;
    }
}
