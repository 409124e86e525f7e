/*
 * Shows and edits the user's profile: avatar, nickname, gender, birthday and area. It first binds
 * whatever getUserInfo returns, then starts ProfileInfoLoader; when that finishes it stores the
 * fetched user with addUpdateUserInfoToDao and binds again from getUserInfo. Gender and birthday
 * changes go out as UpdateProfileRequest objects through UpdateProfileLoader. Nickname and area
 * are edited in other activities and come back as EXTRA_USEMODEL in onActivityResult. The avatar
 * goes through gallery or camera, then crop, then upload, with a temporary ImageStorage that is
 * kept in the saved instance state across recreation.
 */
package lorridor.dancing.hzshupin.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.file.FileUtil;
import lorridor.dancing.hzshupin.file.ImageStorage;
import lorridor.dancing.hzshupin.loader.ProfileInfoLoader;
import lorridor.dancing.hzshupin.loader.UpdateProfileLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.UpdateProfileRequest;
import lorridor.dancing.hzshupin.uploader.INetCallBack;
import lorridor.dancing.hzshupin.uploader.NetHTTPClient;
import lorridor.dancing.hzshupin.uploader.ResponseData;
import lorridor.dancing.hzshupin.utils.DateTime;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.ImageUtil;
import lorridor.dancing.hzshupin.utils.PhotoUtility;
import lorridor.dancing.hzshupin.view.CircularImage;
import lorridor.dancing.hzshupin.view.dialog.CusDatePickDialog;
import lorridor.dancing.hzshupin.view.dialog.GenderDialog;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_modify_profile)
public class ModifyProfileActivity extends BaseActivity implements UpdateProfileLoader.UpdateProfileInfoListener, ProfileInfoLoader.GetProfileInfoListener {

    protected static final String ANALYTICS_TAG = "ModifyProfileActivity";

    private final static String STATE_IMAGESTORAGE = "imageStorage";
    private final static String FILE_NAME = "avatar.jpg";
    /**
     * The temporary file for the avatar steps. select or take creates it, the crop and upload
     * steps read its path, and a cancelled step deletes it and sets this to null.
     */
    private ImageStorage imageFile;
    private UserModel user = null;//本页内用户基本资料
    private boolean userIsChanged = false;
    private UpdateProfileLoader updateProfileLoader;
    private ProfileInfoLoader mProfileInfoLoader;
    @InjectView(R.id.avatar)
    CircularImage avatar;
    @InjectView(R.id.ll_avtar)
    RelativeLayout llAvtar;
    @InjectView(R.id.ll_nickname)
    LinearLayout llNickName;
    @InjectView(R.id.tv_nickname)
    TextView nickName;
    @InjectView(R.id.ll_gender)
    LinearLayout llGender;
    @InjectView(R.id.tv_gender)
    TextView gender;
    @InjectView(R.id.ll_birthday)
    LinearLayout llBirthday;
    @InjectView(R.id.tv_birthday)
    TextView birthday;
    @InjectView(R.id.ll_area)
    LinearLayout llArea;
    @InjectView(R.id.tv_area)
    TextView area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txt_basic_info);
        // Restoring the temp file lets a camera or crop result that arrives after the activity was
        // recreated still find the path that was used.
        if (savedInstanceState != null) {
            imageFile = (ImageStorage) savedInstanceState.getSerializable(STATE_IMAGESTORAGE);
        }
        // Listeners and sizing come first; the cached user is then bound right away, and the
        // profile fetch started here rebinds later when it finishes.
        initView();
        initGetProfileInfoLoader();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when there is a file with a path, so nothing is restored for a screen that
        // never started the avatar steps.
        if (imageFile != null && imageFile.getAbsolutePath() != null) {
            outState.putSerializable(STATE_IMAGESTORAGE, imageFile);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    private void initView() {
        llAvtar.setOnClickListener(listener);
        llNickName.setOnClickListener(listener);
        llGender.setOnClickListener(listener);
        llBirthday.setOnClickListener(listener);
        llArea.setOnClickListener(listener);
        ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();
        // The avatar is a square whose side is 0.189 of the screen width; for example, a width of
        // 1080 gives (int) 204.12 = 204 pixels.
        layoutParams.height = (int) (mScreenWidth * 0.189f);
        layoutParams.width = (int) (mScreenWidth * 0.189f);
        avatar.setLayoutParams(layoutParams);
    }

    private void initData() {
        user = getUserInfo();
        bindData(user);
    }

    private void bindData(UserModel user) {
        // Does nothing for a null user. The birthday is parsed with the full date-time pattern and
        // shown as a date only, so "1990-05-12 08:00:00" shows as "1990-05-12".
        if (user != null) {
            ImageLoader.getInstance().displayImage(user.avatar, avatar, ImageLoaderUtils.USER_AVATER_OPTIONS);
            nickName.setText(user.nickname);
            gender.setText(user.getUIGender());
            DateTime dateTime = new DateTime(user.birthday, "yyyy-MM-dd HH:mm:ss");
            birthday.setText(dateTime.getStringDate("yyyy-MM-dd"));
            // location takes priority over locationDetails.location; when both are null, the area
            // text keeps its previous value.
            if (user.location != null) {
                area.setText(user.location);
            } else if (user.locationDetails != null) {
                area.setText(user.locationDetails.location);
            }
        }
    }

    private void select() {
        try {
            // Each pick starts a new ImageStorage with the same temp path and FILE_NAME, and calls
            // removeFileAttached on it before the gallery opens under request code 4101.
            imageFile = new ImageStorage(null, ImageStorage.getTmpPath(), FILE_NAME);
            imageFile.removeFileAttached();
            Intent intent = PhotoUtility.gotoGallery();
            startActivityForResult(intent, 4101);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void take() {
        try {
            imageFile = new ImageStorage(null, ImageStorage.getTmpPath(), FILE_NAME);
            imageFile.removeFileAttached();
            // The camera gets the temp path, and the 4102 result looks for the photo at that path.
            Intent intent = PhotoUtility.gotoCamera(imageFile.getAbsolutePath());
            startActivityForResult(intent, 4102);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cropImage(Uri uri) {
        // The crop reads the given Uri and is given the temp path; the 4100 result then uploads
        // whatever is at that path.
        Intent intent = PhotoUtility.cropImage(uri, imageFile.getAbsolutePath(), 640, 640);
        startActivityForResult(intent, 4100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request codes match the starts in this class: 9 nickname, 16 area, 4101 gallery,
            // 4102 camera and 4100 crop.
            switch (requestCode) {
                case 9:
                    if (data != null) {
                        // The returned user replaces the local copy and is stored; only the
                        // nickname text is refreshed here.
                        user = (UserModel) data.getSerializableExtra("EXTRA_USEMODEL");
                        addUpdateUserInfoToDao(user);
                        nickName.setText(user.nickname);
                    }
                    break;

                case 16:
                    if (data != null) {
                        user = (UserModel) data.getSerializableExtra("EXTRA_USEMODEL");
                        addUpdateUserInfoToDao(user);
                        userIsChanged = true;
                        if (user.location != null) {
                            area.setText(user.location);
                        } else if (user.locationDetails != null) {
                            area.setText(user.locationDetails.location);
                        }
                    }
                    break;

                case 4100:
                    // The upload result is handled only for code 0, which shows the returned image
                    // URL, puts it into user.avatar and stores the user; a null result or any
                    // other code leaves the avatar as it was.
                    if (!TextUtils.isEmpty(imageFile.getAbsolutePath())) {
                        NetHTTPClient.getInstance().updateAvatar(imageFile.getAbsolutePath(), new INetCallBack() {
                            @Override
                            public void onFinish(ResponseData result) {
                                if (result != null) {
                                    switch (result.getCode()) {
                                        case 0:
                                            ImageLoader.getInstance().displayImage(result.getData().image, avatar, ImageLoaderUtils.USER_AVATER_OPTIONS);
                                            user.avatar = result.getData().image;
                                            addUpdateUserInfoToDao(user);
                                            break;
                                    }
                                }
                            }
                        }, null);
                    }
                    break;

                case 4101:
                    if (data != null) {
                        String picPath = ImageUtil.getPathFromUri(data.getData());
                        // The gallery branch calls fileCopy with the temp path and the picked
                        // image's path, then crops the picked Uri itself.
                        FileUtil.fileCopy(imageFile.getAbsolutePath(), picPath);
                        Uri uri = data.getData();
                        cropImage(uri);
                    }
                    break;

                case 4102: {
                    File file = new File(imageFile.getAbsolutePath());
                    // A crop starts only when the camera left a regular file at the temp path.
                    if (file != null && file.exists() && file.isFile()) {
                        Uri uri = Uri.fromFile(file);
                        cropImage(uri);
                    }
                    break;
                }

            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling any avatar step deletes the temp file and clears imageFile, so the next
            // attempt starts with a new one.
            if (requestCode == 4102 ||
                    requestCode == 4101 ||
                    requestCode == 4100) {
                imageFile.removeFileAttached();
                imageFile = null;
            }
        }

    }

    @Override
    public void initUpdateProfileInfoLoader(UpdateProfileRequest updateProfileRequest) {
        // As with the other loaders, the first call registers the loader and later calls restart
        // it, so each new request gets a new loader.
        if (updateProfileLoader == null) {
            updateProfileLoader = new UpdateProfileLoader(this, this, updateProfileRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_UPDATE_PROFILE, null, updateProfileLoader);
        } else {
            updateProfileLoader = new UpdateProfileLoader(this, this, updateProfileRequest);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_UPDATE_PROFILE, null, updateProfileLoader);
        }
    }

    @Override
    public UpdateProfileLoader onCreatedUpdateProfileInfo(int id, Bundle args) {
        return updateProfileLoader;
    }

    @Override
    public void onFinishUpdateProfileInfo(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        // Refreshes only the gender and birthday text, the two fields this screen sends through
        // this loader; nickname and area are left as shown.
        if (data != null && data.getData() != null) {
            this.user = data.getData();
            addUpdateUserInfoToDao(user);
            gender.setText(user.getUIGender());
            DateTime dateTime = new DateTime(user.birthday, "yyyy-MM-dd HH:mm:ss");
            birthday.setText(dateTime.getStringDate("yyyy-MM-dd"));
            userIsChanged = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_avtar:
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ModifyProfileActivity.this);
                    String[] values = new String[]{getString(R.string.txt_from_album), getString(R.string.txt_from_camera)};
                    builder.setTitle(R.string.txt_change_avatar).setItems(values, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    select();
                                    break;
                                case 1:
                                    take();
                                    break;
                            }
                        }
                    });
                    builder.show();
                    break;

                case R.id.ll_nickname:
                    Intent intent = new Intent(ModifyProfileActivity.this, ModifyNickNameActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_USEMODEL", user);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 9);
                    break;

                case R.id.ll_gender:
                    // With no user, the dialog opens with female selected.
                    boolean isMale = false;
                    if (user != null) {
                        isMale = user.isMale();
                    }
                    GenderDialog dialog = new GenderDialog(isMale, new GenderDialog.DialogResultListener() {
                        @Override
                        public void onReceivedResult(boolean isMale) {
                            // A request goes out only when the choice differs from the current
                            // gender; choosing the same value does nothing.
                            if (isMale != user.isMale()) {
                                UpdateProfileRequest request = new UpdateProfileRequest();
                                request.setIsMale(isMale);
                                initUpdateProfileInfoLoader(request);
                            }
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "");
                    break;

                case R.id.ll_birthday:
                    // An empty string is parsed when there is no user.
                    String date = "";
                    if (user != null) {
                        date = user.birthday;
                    }
                    final DateTime dateTime = new DateTime(date, "yyyy-MM-dd HH:mm:ss");
                    CusDatePickDialog dialog2 = CusDatePickDialog.newDateDialog(ModifyProfileActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The new date starts from the stored birthday, so fields other than
                            // year, month and day keep their parsed values; the request is sent
                            // only when getYMD differs from that of the date the dialog opened
                            // with.
                            DateTime newDate = new DateTime(user.birthday, "yyyy-MM-dd HH:mm:ss");
                            newDate.year = year;
                            newDate.month = monthOfYear + 1; // 因为DatePicker控件的Month是从0-11，所以需要+1
                            newDate.day = dayOfMonth;
                            if (newDate.getYMD() != dateTime.getYMD()) {
                                UpdateProfileRequest request = new UpdateProfileRequest();
                                request.setBirthday(newDate.getStringDate("yyyy-MM-dd HH:mm:ss"));
                                initUpdateProfileInfoLoader(request);
                            }
                        }
                    }, dateTime, 3);
                    dialog2.show();
                    break;

                case R.id.ll_area:
                    // Area editing happens in SelectProvinceActivity, and the updated user comes
                    // back under request code 16.
                    Intent intent2 = new Intent(ModifyProfileActivity.this, SelectProvinceActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("EXTRA_USEMODEL", user);
                    intent2.putExtras(bundle2);
                    startActivityForResult(intent2, 16);
                    break;
            }

        }
    };

    @Override
    public void initGetProfileInfoLoader() {
        if (mProfileInfoLoader == null) {
            mProfileInfoLoader = new ProfileInfoLoader(this, this);
            getSupportLoaderManager().initLoader(LoaderIDConstant.GET_USER_INFO, null, mProfileInfoLoader);
        } else {
            mProfileInfoLoader = new ProfileInfoLoader(this, this);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.GET_USER_INFO, null, mProfileInfoLoader);
        }
    }

    @Override
    public ProfileInfoLoader onCreatedGetProfileInfo(int id, Bundle args) {
        // Gives back the profile loader only for GET_USER_INFO; any other id gets null.
        return LoaderIDConstant.GET_USER_INFO == id ? mProfileInfoLoader : null;
    }

    @Override
    public void onFinishGetProfileInfo(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        // Any non-null result is stored, and the screen is bound again from getUserInfo rather
        // than from the response directly.
        if (data != null) {
            addUpdateUserInfoToDao(data.getData());
            bindData(getUserInfo());
        }
    }
}
