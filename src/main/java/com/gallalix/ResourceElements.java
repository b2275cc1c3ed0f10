/*
 * Both public methods show the same Holo light AlertDialog with one OK button. One passes the text
 * as given; the other first renders it from HTML, so tags such as <b> become styling.
 */
package com.gallalix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/**
 * Message dialogs with a title and a single OK button.
 */
public class ResourceElements {

    public static void showDialogOk(Context context, String title, String message) {
        show(context, title, message);
    }

    public static void showhtmlDialogOk(Context context, String title, String message) {
        show(context, title, Html.fromHtml(message));
    }

    private static void show(Context context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        // The listener is empty; pressing OK just closes the dialog.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
