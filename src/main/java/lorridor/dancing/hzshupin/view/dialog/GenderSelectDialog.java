/*
 * Shows a dialog with two tappable rows, female and male, each with a check mark that starts on
 * the side given by isMale. Tapping a row moves the check mark, closes the dialog and then calls
 * that row's listener if it is not null. The dialog is 80% of the screen width and is built only
 * for an Activity context. Any other context, or a BadTokenException while showing, results in no
 * dialog.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lorridor.dancing.hzshupin.R;

public class GenderSelectDialog {
    /**
     * Each listener is optional. The female row calls onFeMaleistener and the male row calls
     * onMaleListener; the choice itself is not passed back, since each row has its own callback.
     */
    public static void openDialog(Context context, boolean isMale, final OnFeMaleistener onFeMaleistener, final OnMaleListener onMaleListener) {

        try {
            if (context instanceof Activity) {
                final Dialog dialog = new Dialog(context, R.style.default_dialog);
                dialog.setContentView(R.layout.dialog_sexchoice);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                // 80% of the display width in pixels, truncated. For example, a 720-pixel screen
                // gives a 576-pixel dialog.
                params.width = (int) (dm.widthPixels * 0.8);
                dialog.getWindow().setAttributes(params);

                RelativeLayout mDialogLayoutGirl = (RelativeLayout) dialog.findViewById(R.id.rl_girl);
                RelativeLayout mDialogLayoutBoy = (RelativeLayout) dialog.findViewById(R.id.rl_boy);

                final ImageView mDialogImgGirlChoiced = (ImageView) dialog.findViewById(R.id.img_girl_choiced);
                final ImageView mDialogImgBoyChoiced = (ImageView) dialog.findViewById(R.id.img_boy_choiced);

                mDialogLayoutGirl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check marks are switched before dismiss, so a listener never sees
                        // the old selection. They are not read back after the dialog closes.
                        mDialogImgBoyChoiced.setVisibility(View.GONE);
                        mDialogImgGirlChoiced.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                        if (onFeMaleistener != null) {
                            onFeMaleistener.onChecked();
                        }
                    }
                });
                mDialogLayoutBoy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialogImgBoyChoiced.setVisibility(View.VISIBLE);
                        mDialogImgGirlChoiced.setVisibility(View.GONE);
                        dialog.dismiss();
                        if (onMaleListener != null) {
                            onMaleListener.onChecked();
                        }
                    }
                });
                // Sets the initial check mark after the handlers are attached and before the
                // dialog is shown.
                if (isMale) {
                    mDialogImgBoyChoiced.setVisibility(View.VISIBLE);
                    mDialogImgGirlChoiced.setVisibility(View.GONE);
                } else {
                    mDialogImgBoyChoiced.setVisibility(View.GONE);
                    mDialogImgGirlChoiced.setVisibility(View.VISIBLE);
                }
                dialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public interface OnFeMaleistener {
        void onChecked();
    }

    public interface OnMaleListener {
        void onChecked();
    }
}
