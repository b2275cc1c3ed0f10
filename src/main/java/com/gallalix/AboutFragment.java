/*
 * Builds the About screen from fragment_about. It shows the app name from resources, a fixed
 * version line and the company name from stored preferences, and its OK button leaves the screen
 * the way the Back key would.
 */
package com.gallalix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * About screen: the app name, its version and the company name the member signed in with.
 */
public class AboutFragment extends Fragment {

    LinearLayout thelayout;
    TextView tvAppName, tvVer, tvCmp;
    Button btnOk;
    MySharedPreference mySharedPreference;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_about, container, false);
        // The title is set on the toolbar held in DashboardActivity's static field, not on a view
        // inside this fragment.
        DashboardActivity.toolbar.setTitle("About Us");

        mySharedPreference = new MySharedPreference(getActivity());

        tvAppName = thelayout.findViewById(R.id.tvAppName);
        tvVer = thelayout.findViewById(R.id.tvVer);
        tvCmp = thelayout.findViewById(R.id.tvCmp);
        btnOk = thelayout.findViewById(R.id.btnOk);

        tvAppName.setText(getString(R.string.app_name));
        tvVer.setText("Ver No.: 1.0 Ver Code: 1");
        // Joining with an empty string turns the stored value into text, so a null company name
        // would read as the word "null".
        tvCmp.setText("" + mySharedPreference.getCompanyName());

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        return thelayout;
    }

}
