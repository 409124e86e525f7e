package lorridor.dancing.hzshupin.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through one Toast, so a new message replaces the one on screen instead of
 * queueing behind it.
 */
public class ToastShow {

    private Context mContext;
    private Toast mToast;

    public ToastShow(Context context) {
        this.mContext = context;
    }

    public void toastShow(String text) {
        // The first call creates the Toast; later calls change its text and show it again.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }
}
