/*
 * Builds and shows an OK/Cancel confirmation dialog on the given activity, attaching the two
 * listeners to those buttons. The builder is returned after show(), so calling show() on it again
 * creates and displays another dialog.
 */
package com.fentetra.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogHelper {

    public static AlertDialog.Builder showConfirmDialog(final Activity context, String title, String message, DialogInterface.OnClickListener okOnClickListener, DialogInterface.OnClickListener cancelOnClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("OK", okOnClickListener);
        builder.setNegativeButton("Cancel", cancelOnClickListener);
        builder.show();
        return builder;
    }
}
