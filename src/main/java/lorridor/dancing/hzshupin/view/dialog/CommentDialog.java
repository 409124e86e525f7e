/*
 * Shows a bottom-anchored popup with a text box for commenting on a tweet, or for replying to a
 * comment when a SummaryCommentModel is given. Building the popup also shows it, focuses the text
 * box and raises the soft keyboard. Tapping the post button calls sendComment, which POSTs the
 * text through the shared Volley API queue and closes the popup when the server answers. If no
 * user id is stored, it opens the login screen instead and leaves the popup open.
 */
package lorridor.dancing.hzshupin.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryCommentModel;
import lorridor.dancing.hzshupin.model.TweetModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.FaceView;

public class CommentDialog extends PopupWindow implements View.OnClickListener {

    private View view;
    private FaceView mFaceView;
    private EditText mEditTextContent;
    private Button mButtonReply;
    /**
     * The tweet being commented on. sendComment reads its tweetId, so it must not be null.
     */
    private TweetModel mTweetModel;
    private Activity mActivity;
    /**
     * The comment being replied to. When null, the popup posts a plain comment with no replyTo
     * parameter and shows no reply hint.
     */
    private SummaryCommentModel summaryCommentModel;

    public CommentDialog(final Activity activity, View parent, TweetModel tweetModel, SummaryCommentModel summaryCommentModel) {
        super(activity);
        this.mActivity = activity;
        mTweetModel = tweetModel;
        this.summaryCommentModel = summaryCommentModel;
        view = View.inflate(activity, R.layout.view_emoji_layout_reply, null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with setOutsideTouchable(true), a tap
        // outside the popup can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // The popup is shown before its child views are looked up, so it is on screen as soon as
        // the constructor returns.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        mFaceView = (FaceView) view.findViewById(R.id.emoji_layout_reply);
        mEditTextContent = (EditText) view.findViewById(R.id.et_content);
        // In reply mode the hint is the reply prompt string followed by the nickname of the
        // comment's author.
        if (summaryCommentModel != null) {
            mEditTextContent.setHint(activity.getString(R.string.txt_feed_reply) + summaryCommentModel.authorUserNickname);
        }
        mButtonReply = (Button) view.findViewById(R.id.btn_post_comment);
        mButtonReply.setOnClickListener(this);

        // Applies the settings made after showAtLocation to the popup that is already showing.
        update();

        mEditTextContent.requestFocus();
        // Toggles the soft keyboard for the focused text box, so input can start without an extra
        // tap.
        InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_post_comment:
                sendComment();
                break;
        }
    }

    /**
     * Builds a POST with tweetId, an optional replyTo and the current text, and queues it. A code
     * of 0 shows the success toast; any other code shows the server's msg.
     */
    private void sendComment() {
        Response.Listener<BasicResult<String>> resultListener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> stringBasicResult) {
                switch (stringBasicResult.getCode()) {
                    case 0:
                        Toast.makeText(mActivity, R.string.txt_feed_success, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mActivity, stringBasicResult.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
                // The popup closes after every response that reaches this listener, whether it
                // reports success or failure.
                dismiss();
            }
        };
        String userId = Utils.getUserId(mActivity);
        // A null or empty user id counts as not logged in and skips the request entirely.
        if (userId != null && !userId.isEmpty()) {
            Type type = new TypeToken<BasicResult<String>>() {
            }.getType();
            Map<String, String> params = new HashMap<String, String>();
            params.put("tweetId", mTweetModel.tweetId);
            if (summaryCommentModel != null) {
                params.put("replyTo", summaryCommentModel.commentId);
            }
            // The text is sent exactly as typed; it is not trimmed and not checked for being
            // empty.
            params.put("text", mEditTextContent.getText().toString());
            RequestQueue requestQueue = VolleyHelper.getInstance(mActivity).getAPIRequestQueue();
            GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(Request.Method.POST,
                    "http://api.example/api/v2/tweet/comment/create", type, params, resultListener, null, mActivity);
            requestQueue.add(gsonRequest);
        } else {
            // The bundle carries DATA_ID to the login screen. The popup is not dismissed here, so
            // the typed text is still there after login.
            Bundle bundle = new Bundle();
            bundle.putInt("DATA_ID", 4);
            SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, bundle);
        }
    }
}
