/*
 * Receives incoming SMS broadcasts and takes the first word after the first ": " of each message
 * body as the OTP. When the body contains OtpActivity.mobile, it writes that OTP into
 * OtpActivity's input field and presses the submit button if MyValidator.isSix accepts the value.
 * The body and OTP of the most recent PDU stay in the static fields message and otp.
 */
package com.gallalix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class IncomingSms extends BroadcastReceiver {

    // Get the object of SmsManager
    final SmsManager sms = SmsManager.getDefault();
    public static String message;
    public static String otp;

    @Override
    public void onReceive(Context context, Intent intent) {


        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();

        try {

            if (bundle != null) {

                // Each element of the "pdus" extra is one raw PDU; a multi-part SMS arrives as
                // several PDUs, and each is handled on its own here.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();

                    message = currentMessage.getDisplayMessageBody();

                    // For example, "Your OTP: 123456 valid" gives indexOf 8, so the substring
                    // starts at 10 and the first word is "123456". If ": " is absent, indexOf
                    // gives -1 and the substring starts at index 1.
                    String[] s = message.substring(message.indexOf(": ") + 2).split(" ");
                    if (s.length > 0) {
                        otp = s[0];
                    } else {
                        otp = "";
                    }

                    // Reads static fields of OtpActivity, so it depends on that screen having set
                    // them; any exception here is caught below and only logged.
                    if(message.contains(OtpActivity.mobile))
                    {
                        OtpActivity.etOtp.setText(otp+"");

                        if(validateFields())
                            OtpActivity.btnSubmit.callOnClick();
                    }
                    Log.i("SmsReceiver", "senderNum: " + phoneNumber);

                    new Thread(new Runnable() {

                        public void run() {

                        }

                    }).start();
                } // end for loop
            }

        }
        catch (Exception e) {
            Log.e("SmsReceiver", "Exception smsReceiver" +e);
        }
    }

    /**
     * Checks the OTP field that was just filled in, using MyValidator.isSix.
     */
    private boolean validateFields() {
        if (!MyValidator.isSix(OtpActivity.etOtp)) {
            return false;
        }
        return true;
    }

}
