package lorridor.dancing.hzshupin.utils.umengutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.ShareModel;

/**
 * Shares a ShareModel to the Umeng social platforms (WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SMS) by
 * handing its text to the platform's app: the get*ShareContent methods make the text each
 * platform shows, and postShare sends it there.
 */
public class UMShareManager {

    /**
     * The model of the share in progress, set by the share dialog or web plugin.
     */
    public static ShareModel mShareModel;

    private final Activity mActivity;

    private UMShareManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * A manager that shares from activity.
     */
    public static UMShareManager getInstance(Activity activity) {
        return new UMShareManager(activity);
    }

    /**
     * Title, description and link for a WeChat chat.
     */
    public String getWeiXinShareContent(ShareModel shareModel) {
        return join(shareModel.title, shareModel.desc, shareModel.url);
    }

    /**
     * Title and link for WeChat Moments, which shows no description.
     */
    public String getCircleShareContent(ShareModel shareModel) {
        return join(shareModel.title, shareModel.url);
    }

    /**
     * Title, description and link for a QQ chat.
     */
    public String getQQShareContent(ShareModel shareModel) {
        return join(shareModel.title, shareModel.desc, shareModel.url);
    }

    /**
     * Title, description and link for Qzone.
     */
    public String getQZoneShareContent(ShareModel shareModel) {
        return join(shareModel.title, shareModel.desc, shareModel.url);
    }

    /**
     * Title and link, kept short for a text message.
     */
    public String getSmsShareContent(ShareModel shareModel) {
        return join(shareModel.title, shareModel.url);
    }

    /**
     * Opens the platform's app with content ready to send (for SMS, a new message); shows
     * txt_share_error when the app is not installed.
     */
    public void postShare(SHARE_MEDIA platform, String content) {
        Intent intent;
        if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", content);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.setPackage(getPackageName(platform));
        }
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, R.string.txt_share_error, Toast.LENGTH_SHORT).show();
        }
    }

    private static String getPackageName(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.QQ) {
            return "com.tencent.mobileqq";
        } else if (platform == SHARE_MEDIA.QZONE) {
            return "com.qzone";
        }
        // WEIXIN and WEIXIN_CIRCLE: WeChat lets the user pick a chat or Moments.
        return "com.tencent.mm";
    }

    /**
     * The non-empty parts, one per line.
     */
    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
