/*
 * Dialog where the user adds their own text to a shared item and posts it to the feed. The
 * ShareModel passed in fills the title, the public description and the icon. On confirm the typed
 * text is checked against a 1000-character limit and posted with the item id and type, and a
 * separate share report is then sent with id and type only. Both calls go through the shared API
 * request queue, and only the feed post reacts to a nonzero code, by showing a toast.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ShareModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;

public class ShareContentDialog extends Dialog implements OnClickListener {
    private ClickListenerInterface clickListenerInterface;
    private TextView mShareTitle, mShareContentPublic, mBack, mConfirm;
    private EditText mEditTextShareText ;
    private Activity mActivity;
    private ImageView mImageView;
    private ShareModel mShareModel;
    public interface ClickListenerInterface {

        public void doCancel();

        public void doConfirm();

    }

    @Override
    public void onClick(View v) {
        // The order is feed post, then share report, then dismiss. When shareToFeed rejects
        // over-long text, neither the report nor the dismiss happens, so the typed text stays.
        // Response toasts go through mActivity, so they still show after dismiss.
        if (v.getId() == R.id.share_confirm) {
            shareToFeed();
            // This is the same test that shareToFeed applies. 1000 characters pass, and 1001 stop
            // here after shareToFeed has shown its toast.
            if (mEditTextShareText.getText().toString().length() > 1000) {
                return;
            }
            requestShareCallBack();
            dismiss();
        } else if(v.getId() == R.id.share_back){
            dismiss();
        } else
            dismiss();
    }

    /**
     * The model is read in onCreate to fill the views and again on confirm, when its id and type
     * are sent.
     */
    public ShareContentDialog(Activity activity, int theme,ShareModel shareModel) {
		super(activity, theme);
		this.mActivity = activity;
		this.mShareModel = shareModel;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before init calls setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }
    private void init() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.share_content, null);
        setContentView(view);
        mShareTitle = (TextView) view.findViewById(R.id.share_title);
        mShareContentPublic = (TextView) view.findViewById(R.id.share_content_public);
        mBack = (TextView) view.findViewById(R.id.share_back);
        mConfirm = (TextView) view.findViewById(R.id.share_confirm);
        mEditTextShareText = (EditText)view.findViewById(R.id.share_content_user);
        mEditTextShareText.requestFocus();
        mBack.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mImageView = (ImageView) view.findViewById(R.id.share_image_icon);
        // The icon is a square 0.18 of the screen width, so a 1080-pixel screen gives 194 by 194.
        // The cast requires the icon's parent in share_content to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView
                .getLayoutParams();
        layoutParams.width = (int) (Utils.getScreenWidthPixels(mActivity) * 0.18f);
        layoutParams.height = (int) (Utils.getScreenWidthPixels(mActivity) * 0.18f);
        mImageView.setLayoutParams(layoutParams);
        initDialog();
        android.view.WindowManager.LayoutParams lp;
        Window dialogWindow = this.getWindow();
        lp = dialogWindow.getAttributes();
        mActivity.getResources().getDisplayMetrics();
        // The window is 0.85 of the screen width, which is 918 on a 1080-pixel screen, and its
        // height follows the content.
        lp.width = (int) (Utils.getScreenWidthPixels(mActivity) * 0.85f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
    
    /**
     * The title is only replaced when non-empty, otherwise the layout's text stays. The
     * description is always set, and a null one shows as empty text. The icon uses the avatar
     * display options.
     */
    public void initDialog(){
        if(mShareModel != null){
            if(mShareModel.title != null && !"".equals(mShareModel.title)){
                mShareTitle.setText(mShareModel.title);
            }
            if(mShareModel.desc != null && !"".equals(mShareModel.desc)){
                
            }
            mShareContentPublic.setText(mShareModel.desc);
            if(mShareModel.image != null && !"".equals(mShareModel.image)){
                ImageLoader.getInstance().displayImage(mShareModel.image,
                        mImageView, ImageLoaderUtils.USER_AVATER_OPTIONS);
            }
            
        }
    }
    

    /**
     * Builds a POST with id, type and the typed text. Above 1000 characters it only shows a toast
     * and sends nothing. The listener shows txt_share_error for any response code other than 0.
     * After queueing, the queue's whole cache is cleared, not just this request's entry.
     */
    private void shareToFeed() {
        Map<String, String> params = new HashMap<String, String>();
        if(mEditTextShareText.getText().toString().length()> 1000){
            Toast.makeText(mActivity, mActivity.getResources().getText(R.string.txt_share_input_long), Toast.LENGTH_SHORT).show();
        } else {

            params.put("id", mShareModel.id);
            params.put("type", mShareModel.type);
            params.put("text", mEditTextShareText.getText().toString());
            RequestQueue requestQueue = VolleyHelper.getInstance(mActivity).getAPIRequestQueue();
            LorriDorLog.e("params", mShareModel.id);
            LorriDorLog.e("params", mShareModel.type);
            LorriDorLog.e("params", mEditTextShareText.getText().toString());
            Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
                @Override
                public void onResponse(BasicResult<String> source) {
                    LorriDorLog.i("Code", "Code:" + source.getCode());
                    switch (source.getCode()) {
                        case 0:
                            break;
                        default:
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.txt_share_error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };

            GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(
                    Method.POST,"http://api.example/api/v2/misc/userShareTweet", new TypeToken<BasicResult<String>>() {
            }.getType(), params, listener, null, mActivity);
            requestQueue.add(gsonRequest);
            requestQueue.getCache().clear();
        }
    }
    
    /**
     * Reports the share with only id and type. The response code is logged and otherwise ignored,
     * so a failure has no visible effect.
     */
    private void requestShareCallBack() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("id", mShareModel.id);
        params.put("type", mShareModel.type);
        RequestQueue requestQueue = VolleyHelper.getInstance(mActivity).getAPIRequestQueue();
        Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> source) {
                LorriDorLog.i("Code", "Code:" + source.getCode());
                switch (source.getCode()) {
                    
                    default:
                        break;
                }
            }
        };

        GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(
                Method.POST, "http://api.example/api/v2/misc/share", new TypeToken<BasicResult<String>>() {
        }.getType(), params, listener, null, mActivity);
        requestQueue.add(gsonRequest);
        requestQueue.getCache().clear();
    }
}
