package com.gallalix.Retailer;

import android.widget.EditText;

import com.gallalix.MyValidator;
import com.gallalix.R;

/**
 * Bill payment: the mobile recharge form with bill-payment operators and a bill number.
 */
public class PostPaidFragment extends RechargeMobileFragment {

    @Override
    protected String getScreenTitle() {
        return "Bill Payment";
    }

    @Override
    protected int getOperatorArray() {
        // The spinner offers the bill-payment operators in place of the mobile ones.
        return R.array.bill_operators;
    }

    @Override
    protected String getNumberHint() {
        return "Bill Number";
    }

    @Override
    protected boolean isValidNumber(EditText editText) {
        // A bill number only has to be non-blank; the ten-digit mobile check does not apply.
        return MyValidator.isValidField(editText);
    }
}
