/*
 * Bottom-anchored, full-screen share sheet that is shown from its constructor and hands each
 * tapped target to UMShareManager, with content built from the ShareModel. The WEIXIN_CIRCLE,
 * WEIXIN, QQ, QZONE and SMS targets each log a "share" statistics event tagged with currentSchema,
 * post the share, then dismiss the sheet. The feed target opens ShareContentDialog when a user id
 * is stored. The model is also written to the static UMShareManager.mShareModel, so it is state
 * shared with every other user of that class.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ShareModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.utils.umengutil.UMShareManager;

public class ShareDialog extends PopupWindow implements OnClickListener {

    private Activity activity;
    private UMSocialService mUMSocialService = UMServiceFactory.getUMSocialService("com.umeng.login");
    private View view;
    private String currentSchema;
    private LinearLayout mShareFeedLayout;
    /**
     * Holds seven target ids. The constructor sets this class as the click listener on each one,
     * so every id must exist in view_share_dialog, including the feed entry when its layout is
     * hidden.
     */
    private int[] IDS = {R.id.tv_share_qq_zone, R.id.tv_share_qq_friend,
            R.id.tv_share_sms, R.id.tv_share_wechat_friend, R.id.tv_share_wechat_timeline,R.id.tv_share_weibo,R.id.tv_share_feed};
    private UMShareManager umShareManger;
    private ShareModel mShareModel;

    public ShareDialog(Activity activity, View parent, ShareModel shareModel, String currentSchema) {
        // Defaults item to true, which hides the feed layout.
        this(activity, parent, shareModel, currentSchema, true);
    }

    public ShareDialog(Activity activity, View parent, ShareModel shareModel, String currentSchema, boolean item) {
        super(activity);
        this.activity = activity;
        mShareModel = shareModel;
        // This is a static write, so the most recently constructed sheet's model replaces any
        // earlier one everywhere UMShareManager reads it.
        UMShareManager.mShareModel = shareModel;
        this.currentSchema = currentSchema;
        view = View.inflate(activity, R.layout.view_share_dialog, null);
        mShareFeedLayout = (LinearLayout) view.findViewById(R.id.share_feed_layout);
        // When item is true the feed layout is set to GONE. When it is false the layout keeps the
        // visibility its XML declares.
        if(item)
        mShareFeedLayout.setVisibility(View.GONE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new BitmapDrawable());

        setFocusable(true);
        setOutsideTouchable(true);

        setContentView(view);


        // The sheet is shown before the listeners are attached. The update() call at the end
        // applies the focus and outside-touch settings to the showing window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        for (int eachId : IDS) {
            TextView textView = (TextView) view.findViewById(eachId);
            textView.setOnClickListener(this);
        }


        // Taps that land on the root view, rather than on a target that consumes its own click,
        // close the sheet.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        update();
        // umShareManger is assigned only after the popup is showing. onClick can still use it,
        // because clicks are dispatched after the constructor has returned.
        umShareManger = UMShareManager.getInstance(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_wechat_timeline:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("share", null, currentSchema, null));
                umShareManger.postShare(SHARE_MEDIA.WEIXIN_CIRCLE, umShareManger.getCircleShareContent(mShareModel));
                dismiss();
                break;
            case R.id.tv_share_wechat_friend:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("share", null, currentSchema, null));
                umShareManger.postShare(SHARE_MEDIA.WEIXIN, umShareManger.getWeiXinShareContent(mShareModel));
                dismiss();
                break;
            case R.id.tv_share_qq_friend:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("share", null, currentSchema, null));
                umShareManger.postShare(SHARE_MEDIA.QQ, umShareManger.getQQShareContent(mShareModel));
                dismiss();
                break;
            case R.id.tv_share_qq_zone:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("share", null, currentSchema, null));
                umShareManger.postShare(SHARE_MEDIA.QZONE, umShareManger.getQZoneShareContent(mShareModel));
                dismiss();
                break;
            // The weibo target only closes the sheet: no event is logged and nothing is posted.
            case R.id.tv_share_weibo:
                dismiss();
                break;
            case R.id.tv_share_sms:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("share", null, currentSchema, null));
                umShareManger.postShare(SHARE_MEDIA.SMS, umShareManger.getSmsShareContent(mShareModel));
                dismiss();
                break;
            // With an empty user id a toast is shown and the sheet stays open. Otherwise the
            // content dialog is shown first and this sheet is dismissed after it.
            case R.id.tv_share_feed:
                if (Utils.getUserId(activity).length() > 0) {
                    ShareContentDialog shareFeedDialog = new ShareContentDialog(activity, R.style.home_dialog_style, mShareModel);
                    shareFeedDialog.show();
                    dismiss();
                }else {
                    Toast.makeText(activity, R.string.mine_info_account_summary_none, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    
    /**
     * Posts the model's desc as the feed text together with id and type, and only logs the
     * response code. After queueing it clears the queue's whole cache.
     */
    private void shareToFeed() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("id", mShareModel.id);
        params.put("type", mShareModel.type);
        params.put("text", mShareModel.desc);
        RequestQueue requestQueue = VolleyHelper.getInstance(activity).getAPIRequestQueue();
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
                Method.POST,"http://api.example/api/v2/misc/userShareTweet", new TypeToken<BasicResult<String>>() {
        }.getType(), params, listener, null, activity);
        requestQueue.add(gsonRequest);
        requestQueue.getCache().clear();
    }
}
