/*
 * Static helpers that show modal dialogs from the shared message and alert layouts, sized to 80%
 * of the screen width. openDialog shows a title, content and two buttons; openAlertDialog shows
 * one confirm button. The resource-id overloads resolve their strings and delegate to the String
 * versions. Each button calls its optional listener and then dismisses the dialog. A dialog is
 * built only for an Activity context. In other cases openDialog does nothing, while
 * openAlertDialog falls back to a long Toast of the content.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import lorridor.dancing.hzshupin.R;

/**
 * 默认的对话框
 */
public class DefaultDialog {

    /**
     * Same as openDialog but with the standard confirm and cancel labels.
     */
    public static void openDefaultFooterDialog(Context context, int title, int content, OnConfirmListener confirmListener, OnCancelListener cancelListener){
        openDialog(context, title, content, R.string.btn_confirm, R.string.btn_cancel, confirmListener, cancelListener);
    }

    public static void openDialog(Context context, int title, int content, int confirm, int cancel, OnConfirmListener confirmListener, OnCancelListener cancelListener){
        // Each id is resolved with getText and then flattened to a plain String, so any styling in
        // the string resources is dropped.
        openDialog(context, context.getResources().getText(title).toString(), context.getResources().getText(content).toString(), context.getResources().getText(confirm).toString(), context.getResources().getText(cancel).toString(), confirmListener, cancelListener);
    }

    public static void openDialog(Context context, String title, String content, String confirm, String cancel, final OnConfirmListener confirmListener, final OnCancelListener cancelListener){
        try {
            // A non-Activity context shows nothing and gives no feedback here.
            if(context instanceof Activity){
                final Dialog dialog = new Dialog(context, R.style.default_dialog);
                dialog.setContentView(R.layout.dialog_message);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                // Width is the display width in pixels times 0.8, truncated. For example, 1080
                // gives 864, and 1081 gives 864 after truncating 864.8.
                params.width = (int) (dm.widthPixels * 0.8);
                dialog.getWindow().setAttributes(params);
                TextView titleView = (TextView) dialog.findViewById(R.id.dialog_message_title);
                TextView contentView = (TextView) dialog.findViewById(R.id.dialog_message_content);
                TextView cancelBtn = (TextView) dialog.findViewById(R.id.dialog_message_btn_cancel);
                TextView submitBtn = (TextView) dialog.findViewById(R.id.dialog_message_btn_submit);

                titleView.setText(title);
                contentView.setText(content);

                cancelBtn.setText(cancel);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener is allowed; the button then only dismisses the dialog.
                        // The listener runs before dismiss, so it sees the dialog still open.
                        if(cancelListener != null){
                            cancelListener.onCanceled();
                        }
                        dialog.dismiss();
                    }
                });

                submitBtn.setText(confirm);
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(confirmListener != null){
                            confirmListener.onConfirmed();
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public static void openAlertDialog(Context context, String title, String content, String confirm, final OnConfirmListener confirmListener){
        if(context instanceof Activity) {
            try {
                final Dialog dialog = new Dialog(context, R.style.default_dialog);
                dialog.setContentView(R.layout.dialog_alert);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                params.width = (int) (dm.widthPixels * 0.8);
                dialog.getWindow().setAttributes(params);
                TextView titleView = (TextView) dialog.findViewById(R.id.dialog_alert_title);
                TextView contentView = (TextView) dialog.findViewById(R.id.dialog_alert_content);
                TextView submitBtn = (TextView) dialog.findViewById(R.id.dialog_alert_btn_confirm);

                titleView.setText(title);
                contentView.setText(content);

                submitBtn.setText(confirm);
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null) {
                            confirmListener.onConfirmed();
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                Toast.makeText(context, content, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, content, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves the title, content and confirm ids to Strings and delegates, so the same Activity
     * check and Toast fallback apply.
     */
    public static void openAlertDialog(Context context, int title, int content, int confirm, OnConfirmListener confirmListener){
        openAlertDialog(context, context.getResources().getText(title).toString(), context.getResources().getText(content).toString(), context.getResources().getText(confirm).toString(), confirmListener);
    }

	public interface OnConfirmListener{
		void onConfirmed();
	}

	public interface OnCancelListener{
		void onCanceled();
	}
}
