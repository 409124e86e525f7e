package lorridor.dancing.hzshupin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.StringConstants;
import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import lorridor.dancing.hzshupin.model.ImageModel;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.uploader.INetCallBack;
import lorridor.dancing.hzshupin.uploader.NetHTTPClient;
import lorridor.dancing.hzshupin.uploader.ResponseData;
import lorridor.dancing.hzshupin.utils.Bimp;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.view.FaceView;

import roboguice.inject.InjectView;

/**
 * 新动态
 */
public class NewPostActivity extends BaseActivity
        implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    protected static final String ANALYTICS_TAG = NewPostActivity.class
            .getSimpleName();
    @InjectView(R.id.llyt_post_pic)
    private LinearLayout mLlPostPic;
    @InjectView(R.id.btn_add_photo)
    private TextView mIBtnAddPhoto;
    @InjectView(R.id.btn_add_pic)
    private TextView mIBtnAddPic;
    @InjectView(R.id.et_content)
    private EditText mEtContent;
    @InjectView(R.id.emoji_layout)
    private FaceView mFv;

    /**
     * Taken from the launching intent's ACTION_PLATE extra in onCreate.
     */
    private String pId;// Plate Id

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private GetDataReceiver mReceiver;

    /**
     * Set by photo() to the capture file; the 4002 result branch reads the photo's path from it.
     */
    private Uri photoUri;
    /**
     * drr, bmp and list are parallel: index i in each refers to the same image, so every add or
     * remove has to change all three together.
     */
    public List<String> drr = new ArrayList<String>();
    public List<Bitmap> bmp = new ArrayList<Bitmap>();
    private ArrayList<ImageModel> list = new ArrayList<ImageModel>();

    /**
     * Receives the capture file path in photo().
     */
    String path = "";

    /**
     * Removes the image whose index arrives in the broadcast's int extra, defaulting to 0 if the
     * extra is missing. An index out of range throws inside the try and is only logged.
     */
    private class GetDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int pos = intent.getIntExtra("tv.lorridor.DATA_INT", 0);
                removePic(pos);
                list.remove(pos);
                showPic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);

        pId = getIntent().getStringExtra(
                "tv.lorridor.action.ACTION_PLATE");
        mReceiver = new GetDataReceiver();
        IntentFilter filter = new IntentFilter(
                "tv.lorridor.action.REMOVE_PIC");
        // Listens for the REMOVE_PIC action until onDestroy unregisters the receiver.
        registerReceiver(mReceiver, filter);

        initView();
    }

    private void initView() {
        setTitle(R.string.title_tweet_new);
        enableRightTextView(R.string.btn_send, this);

        mIBtnAddPhoto.setOnClickListener(this);
        mIBtnAddPic.setOnClickListener(this);

        // Draws the previews currently in bmp; on a new screen bmp is empty, so the row starts
        // empty.
        showPic();
    }


    private void showPic() {
        // Clears and re-inflates every preview, so after a removal each view's tag again matches
        // its new index.
        mLlPostPic.removeAllViews();
        for (int i = 0; i < bmp.size(); i++) {
            addPicView(i);
        }
    }

    private void addPicView(int index) {
        RelativeLayout mView = null;
        // 设置图片
        mView = (RelativeLayout) View.inflate(this,
                R.layout.item_published_grida, null);
        ImageView mIv = (ImageView) mView.findViewById(R.id.item_grida_image);
        mIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mIv.setImageBitmap(bmp.get(index));
        // The index goes into the tag because each view has its own listener; indices shift after
        // a removal, which is why showPic rebuilds every preview.
        mIv.setTag(index);
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent(NewPostActivity.this,
                        TweetPhotoActivity.class);
                // The viewer gets the tapped index plus the whole ImageModel list, so it can open
                // at that image among all the selected ones.
                intent.putExtra("DATA_ID",
                        Integer.valueOf(String.valueOf(v.getTag())));
                Bundle bundle = new Bundle();
                bundle.putSerializable("tv.lorridor.data",
                        (NewPostActivity.this).list);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // 删除图片
        Button mBtnDel = (Button) mView.findViewById(R.id.item_grida_bt);
        mBtnDel.setTag(index);
        mBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the index back from the tag, removes that image from drr and bmp through
                // removePic and from list here, then redraws the row.
                int pos = Integer.valueOf(String.valueOf(v.getTag()));
                removePic(pos);
                list.remove(pos);
                showPic();
            }
        });
        mLlPostPic.addView(mView);
    }

    private void collectData() {
        // network check
        if (!checkNetwork()) {
            showNetwrokErrorToast();
            return;
        }
        // check exist of post content
        if ((mEtContent.getText().toString().trim().length() < 1)
                && drr.size() == 0) {
            Toast.makeText(NewPostActivity.this,
                    R.string.toast_post_content_min, Toast.LENGTH_SHORT)
                    .show();
            mEtContent.requestFocus();
            return;
        }
        // The dialog is closed in the callback's onFinish or in the catch block of sendNewPost.
        showProgressDialog(R.string.txt_feed_posting);
        sendNewPost();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void sendNewPost() {
        keyBoardCancle();
        // The Handler is created on the main thread, so the encoding and request setup run later
        // on that same thread, after collectData returns.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                INetCallBack callBack = new INetCallBack() {
                    @Override
                    public void onFinish(ResponseData result) {
                        dismissProgressDialog();

                        // Only code 0 is handled; a null result or any other code just leaves the
                        // screen open with the dialog closed.
                        if (result != null) {
                            switch (result.getCode()) {
                                case 0:
                                    Intent intent = new Intent(
                                            "lorridor.dancing.hzshupin.NEW_FEED");
                                    sendBroadcast(intent);
                                    Toast.makeText(NewPostActivity.this,
                                            R.string.txt_feed_post_succ, Toast.LENGTH_SHORT)
                                            .show();

                                    finish();
                                    break;
                            }
                        }
                    }
                };
                try {
                    // Each path is decoded with size argument 1200, compressed as a quality-100
                    // JPEG and written to the cache directory as 0.jpg, 1.jpg and so on by index.
                    // A later send writes over the files of an earlier one.
                    File[] files = new File[drr.size()];
                    for (int i = 0; i < drr.size(); i++) {
                        Bitmap bm = Bimp.revitionImageSize(drr.get(i), 1200);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
                        files[i] = inputStreamToFile(sbs, new File(DownloadFileUtils.getInstance(NewPostActivity.this, Const.CACHE_DIR_CACHE).getFileDir(), i + ".jpg"));
                        // Recycles each full-size bitmap once its bytes are in the buffer, before
                        // the next image is decoded.
                        bm.recycle();
                    }
                    RequestParams requestParams = new RequestParams();
                    // The images[] part is added only when at least one file exists, so a
                    // text-only post sends no image field.
                    if (files.length > 0) {
                        requestParams.put("images[]", files);
                    }
                    requestParams.put("draftId", "0");
                    requestParams.put("message", mEtContent.getText().toString());

                    // The same draftId and message also go to NetHTTPClient as a plain map,
                    // alongside the multipart params.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("draftId", "0");
                    params.put("message", mEtContent.getText().toString());
                    NetHTTPClient.getInstance().sendNewTweet(
                            "http://api.example/api/v2/tweet/publishDirect",
                            requestParams, callBack, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    Toast.makeText(NewPostActivity.this,
                            "发布失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies the stream into the file in 8192-byte chunks and returns the same File object.
     * FileOutputStream empties any existing content first. On an I/O error the exception is
     * dropped and the file is returned as it stands.
     */
    public File inputStreamToFile(InputStream ins, File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStream os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; each pass writes only the bytesRead bytes actually
            // read.
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            ins.close();
        } catch (Exception e) {
        }
        return file;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // The title-bar right button, set up in initView with this as listener, sends the
            // post.
            case R.id.tv_title_right:
                // 发布动态
                collectData();
                break;
            case R.id.btn_add_photo:
                // Adding is blocked only while exactly three images are held.
                if (3 != drr.size()) {
                    photo();
                }
                break;
            case R.id.btn_add_pic:
                if (3 != drr.size()) {
                    UserEventAgent
                            .onEvent(StatisticsParamMap
                                    .getInstance()
                                    .getStatisticMap(
                                            "enter",
                                            null, ImageGridActivity.class.getSimpleName(), null));
                    Intent add_pic = new Intent(this, ImageGridActivity.class);
                    // Sends the current image count to the picker; its chosen paths come back
                    // through Bimp.drr.
                    add_pic.putExtra("SELECTED_PIC_COUNT",
                            drr.size());
                    startActivityForResult(add_pic, 4001);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the photo was written to photoUri, so its path goes into all three lists,
        // with a preview decoded using size argument 400.
        if (requestCode == 4002
                && resultCode == RESULT_OK) {
            try {
                Bitmap b = Bimp.revitionImageSize(photoUri.getPath(), 400);
                drr.add(photoUri.getPath());
                bmp.add(b);
                ImageModel image = new ImageModel();
                image.setUrl("file://" + photoUri.getPath());
                list.add(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Picker result: each path left in the static Bimp.drr is added the same way as a camera
        // photo, and a path that fails is skipped. The finally block empties Bimp.drr so the next
        // pick starts fresh.
        if (requestCode == 4001
                && resultCode == RESULT_OK) {
            try {
                for (String path : Bimp.drr) {
                    try {
                        Bitmap b = Bimp.revitionImageSize(path, 400);
                        drr.add(path);
                        bmp.add(b);
                        ImageModel image = new ImageModel();
                        image.setUrl("file://" + path);
                        list.add(image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Bimp.drr.clear();
            }
        }

        // Runs for every result, including cancelled ones, and simply redraws the current lists.
        showPic();
    }

    @Override
    protected void onDestroy() {
        // Clears the lists, recycles every preview bitmap and unregisters the receiver, all before
        // super.onDestroy.
        list.clear();
        drr.clear();
        for (int i = 0; i < bmp.size(); i++) {
            bmp.get(i).recycle();
        }
        bmp.clear();
        unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    private void removePic(int position) {
        // Removes the path and recycles and removes the preview; callers remove the matching entry
        // from list themselves.
        drr.remove(position);
        bmp.get(position).recycle();
        bmp.remove(position);
    }

    /**
     * Opens the same viewer as a preview tap, using the adapter position as the start index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        Intent intent = new Intent(this, TweetPhotoActivity.class);
        intent.putExtra("DATA_ID", position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tv.lorridor.data",
                (NewPostActivity.this).list);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void photo() {

        try {
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            String status = Environment.getExternalStorageState();
            String pathDir = Environment.getExternalStorageDirectory()
                    .getPath() + StringConstants.TAKE_PIC_SAVE_PATH;
            File path = null;
            // The camera starts only when external storage is mounted; otherwise path stays null
            // and nothing opens.
            if (Environment.MEDIA_MOUNTED.equals(status)) {
                File dir = new File(pathDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file name is the current time in milliseconds plus ".jpg", appended to the
                // configured directory path.
                path = new File(pathDir + System.currentTimeMillis() + ".jpg");

            }
            if (path != null) {
                this.path = path.getPath();
                photoUri = Uri.fromFile(path);

                // EXTRA_OUTPUT makes the camera write the full image to this file, which the 4002
                // branch of onActivityResult reads back through photoUri.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent,
                        4002);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause below, so each visible period is reported as one page
        // view.
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }

}
