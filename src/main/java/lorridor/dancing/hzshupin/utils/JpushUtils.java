/*
 * Registers this device's JPush tags, and optionally an alias. getPushTags asks the server for a
 * tag set with a queued Volley GET. A response with data and tags passes those tags on. A null
 * response, missing data or tags, or a request error all fall back to an empty set. Either way
 * setJpushInfo adds three tags built from the API and app versions, then registers the set, using
 * the user id as the alias when it is non-empty. resumePush restarts a stopped push service, or
 * re-registers tags for the current user if push is already running.
 */
package lorridor.dancing.hzshupin.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.PushTagsModel;
import lorridor.dancing.hzshupin.network.CommonHttpHeadInfo;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;

public class JpushUtils {

    private static void setJpushInfo(String uid) {
        setJpushInfo(uid, null);
    }

    /**
     * A set passed in gets the version tags added to it directly.
     */
    private static void setJpushInfo(String uid, Set<String> set) {
        if (set == null) {
            set = new HashSet<String>();
        }
        // api_1_2_8
        set.add("api_" + CommonHttpHeadInfo.getInstance().getApiVersion_HttpHeadInfo().replace(".", "_"));
        // app_1_2
        set.add("app_" + CommonHttpHeadInfo.getInstance().getAppVersion_HttpHeadInfo().substring(0, 3)
                .replace(".", "_"));
        // appx_1_2_8_6
        set.add("appx_" + CommonHttpHeadInfo.getInstance().getAppVersion_HttpHeadInfo().replace(".", "_"));

        // A non-empty uid sets the alias together with the tags; a null or empty uid sets tags
        // only.
        if (uid != null && !uid.equals("")) {
            JPushInterface.setAliasAndTags(DancingApplication.getInstance(), uid, set);
        } else {
            JPushInterface.setTags(DancingApplication.getInstance(), set, null);
        }
    }

    public static void stopPush() {
        if (JPushInterface.isPushStopped(DancingApplication.getInstance())) {

        }
        // The check above has an empty body, so stopPush runs whether or not push is already
        // stopped.
        JPushInterface.stopPush(DancingApplication.getInstance());
    }

    public static void resumePush() {
        // Resuming a stopped service does not re-send the tags; only the already-running branch
        // registers them.
        if (JPushInterface.isPushStopped(DancingApplication.getInstance())) {
            JPushInterface.resumePush(DancingApplication.getInstance());
        } else {
            setJpushInfo(Utils.getUserId(DancingApplication.getInstance()));
        }
    }

    /**
     * uid is final so that both callbacks can read it. Every outcome ends in a setJpushInfo call.
     */
    public static void getPushTags(Context context, final String uid) {
        Response.Listener<BasicResult<PushTagsModel>> listener = new Response.Listener<BasicResult<PushTagsModel>>() {

            @Override
            public void onResponse(BasicResult<PushTagsModel> response) {
                if (response == null) {
                    JpushUtils.setJpushInfo(uid);
                } else if (response.getData() != null && response.getData().tags != null) {
                    JpushUtils.setJpushInfo(uid, response.getData().tags);
                } else {
                    JpushUtils.setJpushInfo(uid);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                JpushUtils.setJpushInfo(uid);
            }
        };
        RequestQueue requestQueue = VolleyHelper.getInstance(context).getAPIRequestQueue();
        GsonShupinRequest<BasicResult<PushTagsModel>> gsonRequest = new GsonShupinRequest<BasicResult<PushTagsModel>>(
                Request.Method.GET, "http://n-api2.dance-video.example/api/v2/misc/pushTags",
                new TypeToken<BasicResult<PushTagsModel>>() {
                }.getType(), null, listener, errorListener, context);
        // Queuing returns at once; the tags are registered later, when one of the callbacks fires.
        requestQueue.add(gsonRequest);
    }
}
