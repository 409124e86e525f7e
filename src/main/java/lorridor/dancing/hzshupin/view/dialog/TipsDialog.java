/*
 * Full-screen confirm popup, centered, that plays an enter animation and is shown from its
 * constructor. Its confirm button runs either the caller's listener or, when none is given, this
 * class's onClick, which dismisses it. setMessage replaces the body text.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import lorridor.dancing.hzshupin.R;

public class TipsDialog extends PopupWindow implements OnClickListener {
    
    private Context mContext;
    private View view;
    private TextView mTextViewTitle, mTextViewMsg;
    
    public TipsDialog(Context context, View parent, OnClickListener confirmListener) {
        super(context);
        
        mContext = context;
        
        view = View.inflate(context, R.layout.dialog_confirm, null);
        
        mTextViewTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        mTextViewMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        
        //入场动画
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_popup_enter));

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        
        // ColorDrawable(0) is fully transparent, so only the content view's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
        
        setFocusable(true);
        // Outside touches do not close this popup, so closing depends on what the confirm button's
        // handler does.
        setOutsideTouchable(false);
        
        setContentView(view);
        showAtLocation(parent, Gravity.CENTER,0, 0);
        
        // A supplied listener replaces the dismissing one, so that listener has to dismiss the
        // popup itself if the popup should close.
        view.findViewById(R.id.btn_confirm).setOnClickListener(confirmListener != null ? confirmListener : this);
    }
    
    public void setMessage(String msg) {
        mTextViewMsg.setText(msg);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            dismiss();
            break;
        }
    }
}
