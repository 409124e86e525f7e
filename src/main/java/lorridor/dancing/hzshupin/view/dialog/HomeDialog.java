/*
 * Shows a centered image dialog with a close icon and forwards taps on the icon and on the image
 * to a caller-supplied listener, with the window sized from the screen width. Both click handlers
 * call the stored listener directly, so setClicklistener has to be called before the user can tap.
 * setImage loads a picture into the image view, and setUriIntent navigates to a schema URI.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.Utils;

public  class HomeDialog extends Dialog {
   
    /**
     * Set by setClicklistener. The close icon maps to doCancel and the image maps to doConfirm.
     */
    private ClickListenerInterface clickListenerInterface;

    private Context mCotext;

    private ImageView mCancelIv;

    private ImageView mImageView;

    public interface ClickListenerInterface {

        public void doCancel();

        public void doConfirm();

    }

    public HomeDialog(Context context, int theme) {
        super(context, theme);
        mCotext = context;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    /**
     * Width is 0.787 and height is 1.1 of the screen width, both truncated, so a 1080-pixel-wide
     * screen gives 849 by 1188. Because the height follows the width, the box keeps the same shape
     * on every screen.
     */
    private void init() {
        View view = LayoutInflater.from(mCotext).inflate(R.layout.dialog_home, null);
        setContentView(view);
        mImageView = (ImageView)view.findViewById(R.id.dialog_home_image);
        mCancelIv = (ImageView) view.findViewById(R.id.dialog_home_cancel);
        mCancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doCancel();
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doConfirm();
            }
        });

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (Utils.getScreenWidthPixels(mCotext) * 0.787f);
        lp.height = (int)(Utils.getScreenWidthPixels(mCotext) * 1.1f);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }


    /**
     * A null or empty URL is ignored, so the layout's own image stays. mImageView is only assigned
     * in onCreate, so call this after the dialog has been shown.
     */
    public void setImage(String url){
        if(url != null && !"".equals(url)){
            ImageLoader.getInstance().displayImage(url,mImageView);
        }
    }

    /**
     * Navigates without dismissing the dialog. A null or empty string does nothing.
     */
    public void setUriIntent(String url){
        if(url != null && !"".equals(url)){
            SchemaManager.getInstance().naviActivity(mCotext, url, null);
        }
    }
}
