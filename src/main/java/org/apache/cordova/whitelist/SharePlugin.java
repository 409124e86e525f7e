/*
 * Exposes sharing to the web page as a Cordova plugin. execute turns the argument array into a
 * ShareModel and stores it both in this plugin and in the static mShareModel of UMShareManager.
 * Then, by action name, it opens a share dialog or posts to WeChat, WeChat timeline, QZone or QQ
 * on the UI thread. Unmatched actions go to the base CordovaPlugin handling.
 */
package org.apache.cordova.whitelist;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

import lorridor.dancing.hzshupin.model.ShareModel;
import lorridor.dancing.hzshupin.utils.umengutil.UMShareManager;
import lorridor.dancing.hzshupin.view.dialog.ShareDialog;

public class SharePlugin extends CordovaPlugin {
    private static final String SHARE = "com.umeng.share";
    private UMSocialService mUMSocialService;
    private Activity mActivity;
    private String mAction = null;
    private JSONArray mData;
    CallbackContext mCallbackContext;
    private UMShareManager umShareManager;
    private ShareModel mShareModel;

    public SharePlugin() {
        mUMSocialService = UMServiceFactory.getUMSocialService("com.umeng.login");
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // The activity, action, arguments and callback are kept in fields, so each call replaces
        // the values of the one before.
        mActivity = cordova.getActivity();
        mAction = action;
        mData = args;
        mCallbackContext = callbackContext;
        mShareModel = getShareModel(args);
        // getShareModel uses optString, which yields an empty string for a missing index, so this
        // fallback runs only if building the model throws.
        if (mShareModel == null) {
            return super.execute(action, args, callbackContext);
        }
        umShareManager = UMShareManager.getInstance(mActivity);
        // The model is published through the manager's static field before any branch runs, so the
        // manager sees the values of the latest call.
        UMShareManager.mShareModel = mShareModel;
        // Only share is matched case-insensitively; the platform-specific actions below must match
        // exactly.
        if (action.equalsIgnoreCase("share")) {
            final Activity activity = cordova.getActivity();
            // Dialog creation is posted to the UI thread, and execute returns true without waiting
            // for it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startShare(activity, mShareModel);
                }
            });

            return true;
        } else if (action != null && action.equals("share_wechat")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    umShareManager.postShare(SHARE_MEDIA.WEIXIN, umShareManager.getWeiXinShareContent(mShareModel));
                }
            });
            return true;
        } else if (action != null && action.equals("share_timeline")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    umShareManager.postShare(SHARE_MEDIA.WEIXIN_CIRCLE, umShareManager.getCircleShareContent(mShareModel));
                }
            });
            return true;
        } else if (action != null && action.equals("share_qzone")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    umShareManager.postShare(SHARE_MEDIA.QZONE, umShareManager.getQZoneShareContent(mShareModel));
                }
            });
            return true;
        } else if (action != null && action.equals("share_qq")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    umShareManager.postShare(SHARE_MEDIA.QQ, umShareManager.getQQShareContent(mShareModel));
                }
            });
            return true;
        }

        return super.execute(action, args, callbackContext);
    }

    /**
     *
     * 分享
     */
    private void startShare(Activity activity, ShareModel shareData) {
        // Builds the dialog over the web view's view and passes web followed by the web view's
        // current URL.
        new ShareDialog(activity, webView.getView(), shareData,
                "web" + webView.getUrl());
    }

    /**
     * Argument order is title, description, URL, image, e.g. ["T","D","U","I"] gives url U and
     * image I; missing entries become empty strings.
     */
    private ShareModel getShareModel(JSONArray data) {
        ShareModel result = null;
        try {
            String title = data.optString(0);
            String desc = data.optString(1);
            String url = data.optString(2);
            String image = data.optString(3);
            result = new ShareModel();
            result.title = title;
            result.desc = desc;
            result.image = image;
            result.url = url;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }
}
