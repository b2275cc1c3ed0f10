/*
 * Shows the signed-in member's stored profile, read from MySharedPreference: balance, company,
 * member name, type, registered mobile and member id, plus a fixed version label. It also sets the
 * title of DashboardActivity's shared toolbar. The OK button goes back through the host activity's
 * back handling. The update button opens the app's store listing in a viewer and shows a toast if
 * starting that fails.
 */
package com.gallalix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class InfoFragment extends Fragment {

    LinearLayout thelayout;
    TextView tvBalance,tvCmp,tvPerson,tvtoken,tvTypeTitle, tvVer, tvMobile, tvUserID;
    MySharedPreference mySharedPreference;
    ImageView ivLogo;
    Button btnOk, btnUpdate;
    MySharedPreference myPref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thelayout = (LinearLayout) inflater.inflate( R.layout.fragment_info,container,false);
        // Uses DashboardActivity's static toolbar, so this fragment expects that activity to have
        // set it up.
        DashboardActivity.toolbar.setTitle("My Info");

        mySharedPreference = new MySharedPreference(getActivity());

        tvCmp = thelayout.findViewById(R.id.tvCmp);
        tvPerson = thelayout.findViewById(R.id.tvPerson);
        tvBalance = thelayout.findViewById(R.id.tvBalance);
        tvTypeTitle = thelayout.findViewById(R.id.tvTypeTitle);
        btnOk = thelayout.findViewById(R.id.btnOk);
        btnUpdate = thelayout.findViewById(R.id.btnupdate);
        ivLogo = thelayout.findViewById(R.id.ivLogo);
        tvVer = thelayout.findViewById(R.id.Ver);
        tvMobile= thelayout.findViewById(R.id.tvRegMob);
        tvUserID = thelayout.findViewById(R.id.tvUserID);

         // Unlike the other fields, the balance is converted with toString(), so it needs a
         // non-null value from the preference store.
         tvBalance.setText(""+mySharedPreference.getBalance().toString());
        tvCmp.setText(""+mySharedPreference.getCompanyName());
        tvPerson.setText(""+mySharedPreference.getMemberName());
        tvTypeTitle.setText(""+mySharedPreference.getMemberType());
        // The version text is a fixed literal rather than a value read at run time.
        tvVer.setText("Ver No.: 1.0 Ver Code: 1");
        tvMobile.setText(""+mySharedPreference.getMobile());
        tvUserID.setText(""+mySharedPreference.getMemberId());

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands off to the host activity's back handling instead of removing this fragment
                // directly.
                getActivity().onBackPressed();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_VIEW lets the system choose whichever app handles the URL;
                    // startActivity throws if none does, and the catch turns that into a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.gallalix"));
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(getContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        return thelayout;
    }



}
