package com.gallalix.Retailer;

import android.widget.EditText;

import com.gallalix.MyValidator;
import com.gallalix.R;

/**
 * DTH recharge: the mobile recharge form with DTH operators and a customer id.
 */
public class RechargeDthFragment extends RechargeMobileFragment {

    @Override
    protected String getScreenTitle() {
        return "DTH Recharge";
    }

    @Override
    protected int getOperatorArray() {
        // The spinner offers the DTH operators in place of the mobile ones.
        return R.array.dth_operators;
    }

    @Override
    protected String getNumberHint() {
        return "Customer ID";
    }

    @Override
    protected boolean isValidNumber(EditText editText) {
        // A customer id only has to be non-blank; the ten-digit mobile check does not apply.
        return MyValidator.isValidField(editText);
    }
}
