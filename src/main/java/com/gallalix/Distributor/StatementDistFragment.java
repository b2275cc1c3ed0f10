package com.gallalix.Distributor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gallalix.DashboardActivity;
import com.gallalix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Filter form for the statement. The chosen dates and search text are kept in static fields,
 * which ViewStatement reads when it posts its request.
 */
public class StatementDistFragment extends Fragment {

    /**
     * Never null: ViewStatement calls length() on both dates. There an empty toDate means today
     * and an empty fromDate means toDate; searchString is sent when its own search box is empty.
     */
    public static String fromDate = "", toDate = "", searchString = "";

    EditText etFromDate, etToDate, etSearch;
    Button btnSubmit;
    LinearLayout thelayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_statement, container, false);
        DashboardActivity.toolbar.setTitle("Statement");

        etFromDate = thelayout.findViewById(R.id.etFromDate);
        etToDate = thelayout.findViewById(R.id.etToDate);
        etSearch = thelayout.findViewById(R.id.etSearch);
        btnSubmit = thelayout.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    // The static fields are written only after both dates pass, so ViewStatement
                    // never gets a date that failed here.
                    fromDate = etFromDate.getText().toString().trim();
                    toDate = etToDate.getText().toString().trim();
                    // An empty search text is kept as well.
                    searchString = etSearch.getText().toString().trim();

                    ViewStatement mfragment = new ViewStatement();
                    FragmentManager mFragmentManager = getFragmentManager();
                    mFragmentManager.beginTransaction()
                            .replace(R.id.content_frame, mfragment).commit();
                    mFragmentManager.beginTransaction().addToBackStack(null);
                }
            }
        });

        return thelayout;
    }

    // validate fields
    private boolean validateFields() {
        boolean isOK = true;
        // Both dates are checked even after the first fails, so each bad one shows its error.
        if (!isValidDate(etFromDate)) {
            isOK = false;
        }
        if (!isValidDate(etToDate)) {
            isOK = false;
        }
        return isOK;
    }

    /**
     * An empty field passes. Otherwise the text must parse as d/M/yyyy, the form ViewStatement
     * builds for today; with leniency off, a day or month out of range such as 31/2/2024 fails.
     */
    private boolean isValidDate(EditText editText) {
        String date = editText.getText().toString().trim();
        // An empty date is left to the defaults ViewStatement applies.
        if (date.length() == 0) {
            return true;
        }
        // d and M take one or two digits, so 5/3/2024 and 05/03/2024 both parse.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(date);
        } catch (ParseException e) {
            // The error goes on the field that failed, next to the other field's own error.
            editText.setError("Enter date as d/M/yyyy");
            return false;
        }
        return true;
    }

}
