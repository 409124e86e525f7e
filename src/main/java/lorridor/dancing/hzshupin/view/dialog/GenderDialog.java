/*
 * Asks the user to pick a gender through a single-choice AlertDialog hosted in a support
 * DialogFragment. The preselected item comes from isMale, which defaults to true. Each tap on an
 * item updates isMale right away. The listener, when one is given, receives the final value only
 * when the positive button is pressed; the negative button just lets the dialog close.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.utils.Utils;

public class GenderDialog extends DialogFragment {
    private DialogResultListener listener;
    private boolean isMale = true;

    public interface DialogResultListener {
        public void onReceivedResult(boolean isMale);
    }

    @SuppressLint("ValidFragment")
    public GenderDialog() {
        super();
        this.isMale = true;
    }

    @SuppressLint("ValidFragment")
    public GenderDialog(DialogResultListener listener) {
        this();
        this.listener = listener;
    }

    @SuppressLint("ValidFragment")
    public GenderDialog(Boolean isMale, DialogResultListener listener) {
        this();
        this.isMale = isMale;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = null;
        if (Utils.isHoneyComb()) {
            // On versions where Utils.isHoneyComb holds, the builder is given theme argument 3; on
            // older ones the default theme is used.
            builder = new AlertDialog.Builder(getActivity(), 3);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle("选择性别");
        // Item 0 of the Gender array stands for male and any other index for female. The stored
        // isMale stays at the last tapped choice even when the dialog is cancelled, so the next
        // onCreateDialog on this instance preselects it.
        builder.setSingleChoiceItems(R.array.Gender, isMale ? 0 : 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    GenderDialog.this.isMale = true;
                } else {
                    GenderDialog.this.isMale = false;
                }
            }
        });
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onReceivedResult(isMale);
                }
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
