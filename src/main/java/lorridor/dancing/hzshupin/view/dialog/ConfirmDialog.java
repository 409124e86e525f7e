/*
 * Shows a full-screen, centred popup whose layout is chosen by a dialog type: plain confirm,
 * update notice, forced update, or a default two-button layout. The constructor inflates and shows
 * it at once. Callers can then set the message text or bind UpdateInfo, whose changeLog fills the
 * message. The confirm button runs the caller's listener, or this class's onClick when none is
 * given. Except in the forced-update type, the cancel button and a tap on the backdrop both close
 * it.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.UpdateInfo;

public class ConfirmDialog extends PopupWindow implements View.OnClickListener {

    /**
     * Type codes for the constructor. Any value not listed here, including DIALOG_TYPE_DEFAULT,
     * gets the two-button layout.
     */
    public static final int DIALOG_TYPE_CONFIRM = 1;
    public static final int DIALOG_TYPE_UPDATE = 2;
    public static final int DIALOG_TYPE_DEFAULT = 3;
    public static final int DIALOG_TYPE_UPDATE_FOUCE = 4;

	private View view;
    private TextView mTextViewTitle, mTextViewMsg;
    private UpdateInfo updateInfo;
    private Context mContext;

    public ConfirmDialog(Context context, View parent, View.OnClickListener clickListener)  {
        this(context, parent, clickListener, DIALOG_TYPE_DEFAULT);
    }

	public ConfirmDialog(Context context, View parent, View.OnClickListener clickListener, final int DIALOG_TYPE){
        super(context);
        mContext = context;
        // Every layout must contain tv_dialog_title, tv_dialog_msg and btn_confirm. Non-forced
        // layouts must also contain btn_cancel, because the steps below look these views up
        // without a null check.
        switch(DIALOG_TYPE) {
            case DIALOG_TYPE_CONFIRM:
                view = View.inflate(context, R.layout.dialog_confirm, null);
                break;
            case DIALOG_TYPE_UPDATE:
                view = View.inflate(context, R.layout.dialog_update, null);
                break;
            case DIALOG_TYPE_UPDATE_FOUCE:
                view = View.inflate(context, R.layout.dialog_update_fouce, null);
                break;
            default:
                view = View.inflate(context, R.layout.dialog_2btn, null);
                break;
        }
        mTextViewTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        mTextViewMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.abc_popup_enter);
        view.startAnimation(anim);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // A colour of 0 gives a fully transparent backdrop, so only the inflated layout's own
        // drawing shows over the screen.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(view);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        View view_confirm = view.findViewById(R.id.btn_confirm);
        // A caller-supplied listener replaces onClick below. In that case a bound updateInfo is
        // never opened and the popup is not dismissed automatically.
        view_confirm.setOnClickListener(clickListener == null ? this : clickListener);
        // The forced-update type attaches no cancel handler, so the user has to go through the
        // confirm button.
        switch(DIALOG_TYPE){
            case DIALOG_TYPE_UPDATE_FOUCE:

                break;
            default:
                View view_cancel = view.findViewById(R.id.btn_cancel);
                view_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
        }
        switch(DIALOG_TYPE){
            case DIALOG_TYPE_UPDATE_FOUCE:

                break;
            default:
                // The root view fills the screen, so a tap on the backdrop dismisses the popup.
                // Forced-update dialogs skip this as well.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
        }

	}

    public void setMessage(String msg){
        mTextViewMsg.setText(msg);
    }

    /**
     * Passing null keeps any previously bound info and message, but still refreshes the popup.
     */
    public void bindData(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            this.updateInfo = updateInfo;
            mTextViewMsg.setText(updateInfo.changeLog);
        }
        update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                // With update info bound, confirm opens downloadUrl through an ACTION_VIEW intent
                // before closing. Without it, confirm only closes the popup.
                if (updateInfo != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.downloadUrl));
                    mContext.startActivity(intent);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}
