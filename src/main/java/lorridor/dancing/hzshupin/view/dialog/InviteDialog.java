/*
 * Full-screen popup that appears as soon as it is constructed, shows the invite credit inside a
 * formatted message, and handles its cancel and confirm buttons in its own onClick. Cancel
 * dismisses it. Confirm navigates to the stored schema and leaves the popup open.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.schema.SchemaManager;

public class InviteDialog extends PopupWindow implements OnClickListener{
    
    private Activity activity;
    private String schema, credit;
    private View  view;

    /**
     * The popup is shown before the listeners and text are set. The final update() then applies
     * the focusable and outside-touch settings to the window that is already showing.
     */
    public InviteDialog(final Activity activity, View parent, String schema, String credit) {
        super(activity);

        this.activity = activity;
        this.schema = schema;
        this.credit = credit;

        view = View.inflate(activity, R.layout.dialog_invite_succ, null);
        
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        
        // A non-null background is what lets a PopupWindow with outside touch enabled react to
        // touches beyond its content.
        setBackgroundDrawable(new BitmapDrawable());
        
        setFocusable(true);
        setOutsideTouchable(true);
        
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM,0, 0);
        
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        
        TextView textView = (TextView) view.findViewById(R.id.tv_invite_credit);
        // The resource string is used as the format pattern, with credit as its only argument.
        textView.setText(String.format(activity.getString(R.string.txt_from_invite), credit));
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        
        update();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            dismiss();
            break;

        case R.id.btn_confirm:
            SchemaManager.getInstance().naviActivity(activity, schema, null);
            break;
        }
    }
}
