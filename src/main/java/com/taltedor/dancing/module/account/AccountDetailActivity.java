/*
 * Lets the user replace their avatar: it shows the current head image, then starts a camera
 * capture or a gallery pick and routes the result to AccountDetailHeadImageActivity for
 * confirmation. Camera shots and pre-KitKat picks first go through a square crop. KitKat picks
 * skip the crop and are handed over with the isKitKat flag. The crop returns an in-memory bitmap,
 * which is written to a PNG in the cache directory so the confirmation screen gets a file URI.
 * onActivityResult is the hub: each request code says which step just ended and chooses the next
 * one, and a RESULT_OK from the confirmation screen closes this one. Static helpers turn document,
 * content and file URIs into filesystem paths by querying a provider's data column.
 */
package com.taltedor.dancing.module.account;

import app.base.handler.callback.MessageCallback;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.anchorer.lib.image.display.DisplayOptionsFactory;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.taltedor.dancing.R;
import com.taltedor.dancing.api.UserProfileManager;
import com.taltedor.dancing.base.BaseActivity;
import com.taltedor.dancing.utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 显示用户头像
 * 可以修改用户头像
 */
public class AccountDetailActivity extends BaseActivity implements MessageCallback,
		View.OnClickListener {
	private static final int REQUEST_NONE = 0;
	private static final int REQUEST_UNUSED_1 = 1;
	private static final int REQUEST_UNUSED_2 = 2;
	/**
	 * Result of the confirmation screen; only RESULT_OK reaches onActivityResult's switch, and
	 * then this screen finishes.
	 */
	private static final int REQUEST_HEAD_IMAGE = 3;

	/**
	 * Pick, KitKat pick, camera and crop steps. The two pick codes split on SDK 19 because a
	 * KitKat pick goes uncropped to the confirmation screen, while an older pick goes through the
	 * crop step.
	 */
	private static final int REQUEST_PICK_PHOTO = 4;
	private static final int REQUEST_PICK_PHOTO_KITKAT = 5;
	private static final int REQUEST_TAKE_PHOTO = 6;
	private static final int REQUEST_CROP_PHOTO = 7;

	/**
	 * Camera output file name under the external storage root. onClick writes there and the
	 * REQUEST_TAKE_PHOTO branch reads the same path back, so both must use this constant.
	 */
	private static final String FACE_IMAGE_FILE_NAME = "faceImage.jpg";

	private ImageView avatarImage;

	private Button takePhotoButton;
	private Button choosePhotoButton;

	private Uri photoUri;
	private String photoPath;

	private UserProfileManager userInfo;
	private ToastHelper messageHelper;

	private d_2 imageLoader;
	private c_2 displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = d_2.a();
		displayOptions = DisplayOptionsFactory.create(
				R.drawable.user_default, 150);
		// The platform calls onContentChanged from setContentView, and that method uses
		// imageLoader and displayOptions, so both are assigned before the layout is set.
		setContentView(R.layout.account_detail);
		setAbTitle("修改头像");
	}

	/**
	 * 初始化界面，显示当前头像
	 * 
	 * @see android.app.Activity#onContentChanged()
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		avatarImage = (ImageView) findViewById(R.id.account_avatar_img);

		takePhotoButton = (Button) findViewById(R.id.account_detail_take_photo);
		takePhotoButton.setOnClickListener(this);
		choosePhotoButton = (Button) findViewById(R.id.account_detail_choose_photo);
		choosePhotoButton.setOnClickListener(this);

		userInfo = new UserProfileManager(this, this);

		Uri uri = Uri.parse(userInfo.getHeadImageUrl());
		imageLoader.a(uri.toString(), avatarImage, displayOptions);


		messageHelper = new ToastHelper();
	}

	@Override
	protected void onPause() {
		com.umeng.a.f.a(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		com.umeng.a.f.b(this);
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.b.f item) {
		switch (item.e()) {
		// The home (up) action just closes the screen; every other item is left to the superclass.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_detail_take_photo:
			// With EXTRA_OUTPUT set, the camera writes the photo to that fixed file instead of
			// returning it in the result intent, so the REQUEST_TAKE_PHOTO branch rebuilds the
			// path rather than reading data.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			File fileUri = new File(Environment.getExternalStorageDirectory(),
					FACE_IMAGE_FILE_NAME);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
			break;
		case R.id.account_detail_choose_photo:
			Intent intent2 = new Intent();
			intent2.setType("image/*");
			intent2.setAction(Intent.ACTION_GET_CONTENT);

			intent2.addCategory(Intent.CATEGORY_OPENABLE);
			intent2.addCategory(Intent.CATEGORY_DEFAULT);

			// Below API 19 the picked URI is cropped here. From 19 on it goes uncropped to the
			// confirmation screen, which resolves the possible document or content URI with
			// getPathFromUri.
			if (Build.VERSION.SDK_INT < 19) {
				startActivityForResult(intent2, REQUEST_PICK_PHOTO);
			} else {
				startActivityForResult(intent2, REQUEST_PICK_PHOTO_KITKAT);
			}
			break;
		}
	}

	public void cropPhoto(Uri uri) {
		// Asks the system crop activity for a 1:1 crop of 320 by 320 pixels, returned inline as a
		// Bitmap in the data extra that the REQUEST_CROP_PHOTO branch reads. Callers pass either a
		// pre-KitKat picked URI or the camera file URI.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// 设置为true,直接返回bitmap格式
		intent.putExtra("return-data", true);
		// These flags let a source smaller than 320 pixels be scaled up to fill the square.
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, REQUEST_CROP_PHOTO);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed steps fall through silently, so the user stays here with the old
		// avatar.
		if (resultCode == RESULT_OK) {
			Uri headImageUri;
			Intent intent;
			/*
			 * 结果码为RESULT_OK时
			 */
			switch (requestCode) {

			// The confirmation screen sets RESULT_OK only from its reply handler after an upload,
			// so this screen closes then. A RESULT_CANCELED from its change button leaves the user
			// here to pick again.
			case REQUEST_HEAD_IMAGE:
				finish();
				break;

			case REQUEST_PICK_PHOTO:
				// Without a result intent there is no URI to crop, so nothing happens.
				if (data != null) {
					cropPhoto(data.getData());
				}
				break;
			case REQUEST_PICK_PHOTO_KITKAT:
				if (data != null) {
					headImageUri = data.getData();
					intent = new Intent(this,
							AccountDetailHeadImageActivity.class);
					intent.setData(headImageUri);
					// isKitKat makes the confirmation screen resolve this URI with getPathFromUri
					// instead of taking its path directly.
					intent.putExtra("isKitKat", true);
					startActivityForResult(intent, REQUEST_HEAD_IMAGE);
				}
				break;

			case REQUEST_TAKE_PHOTO:
				// Rebuilds the exact path onClick passed as EXTRA_OUTPUT; the result intent is not
				// read on this route.
				cropPhoto(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/" + FACE_IMAGE_FILE_NAME)));
				break;

			case REQUEST_CROP_PHOTO:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// Because cropPhoto set return-data, the cropped image arrives as a Bitmap
						// in the data extra. A null bitmap ends the flow with a toast.
						Bitmap photo = extras.getParcelable("data");
						if (photo == null) {
							Log.e("taltedor_dancing",
									"AccountDetailActivity: phone is null.");
							new ToastHelper().showToast("照片为空", this);
							return;
						}
						// Falls back to the internal cache directory when getExternalCacheDir
						// returns null, for example when external storage is unavailable.
						File root = getExternalCacheDir();
						if (root == null) {
							root = getCacheDir();
						}
						// The file is named from the current millisecond count plus .png, so each
						// save gets a fresh name. The exists check below only matters for two
						// saves within the same millisecond.
						String photoDir = root.getAbsolutePath()
								+ File.separator + System.currentTimeMillis()
								+ ".png";
						File imgFile = new File(photoDir);
						if (imgFile.exists()) {
							imgFile.delete();
						}
						try {
							FileOutputStream fout = new FileOutputStream(
									imgFile);
							// PNG is lossless, so compress ignores the quality argument of 100.
							photo.compress(Bitmap.CompressFormat.PNG, 100, fout);
							fout.flush();
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// A file URI lets the confirmation screen take the path with getPath,
						// since isKitKat is not set on this route.
						headImageUri = Uri.fromFile(imgFile);
						intent = new Intent(this,
								AccountDetailHeadImageActivity.class);
						intent.setData(headImageUri);
						startActivityForResult(intent, REQUEST_HEAD_IMAGE);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	public static void consumeIntent(Intent intent) {
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

	/**
	 * 根据Uri获取文件路径
	 * @param context
	 * @param uri
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getPathFromUri(Context context, Uri uri) {
		// Returns a filesystem path for the URI, or null when none can be found. Document URIs
		// (API 19+) are split by authority. External storage IDs like primary:DCIM/a.jpg become
		// the external root plus DCIM/a.jpg, and only the primary volume is handled. Downloads IDs
		// are either raw: plus a path or a numeric row ID. Media IDs like image:42 query the
		// matching MediaStore table for _id 42. Other content URIs are queried directly, except
		// the photos authority, whose last path segment is returned. File URIs give their path.
		String data = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			if (isExternalStorageDocument(uri)) {
				String docId = DocumentsContract.getDocumentId(uri);
				String[] split = docId.split(":");
				String type = split[0];
				if ("primary".equalsIgnoreCase(type)) {
					data = Environment.getExternalStorageDirectory() + "/"
							+ split[1];
				}
			} else if (isDownloadsDocument(uri)) {
				String id = DocumentsContract.getDocumentId(uri);
				if (id.startsWith("raw:")) {
					// substring(4) drops the four-character raw: prefix, leaving the path itself.
					data = id.substring(4);
				} else {
					try {
						// A non-numeric ID makes Long.valueOf throw NumberFormatException, which
						// is caught and yields null.
						Uri parseUri = ContentUris.withAppendedId(
								Uri.parse("content://downloads/public_downloads"),
								Long.valueOf(id));
						data = queryDataColumn(context, parseUri, null, null);
					} catch (NumberFormatException e) {
						data = null;
					}
				}
			} else if (isMediaDocument(uri)) {
				String docId = DocumentsContract.getDocumentId(uri);
				String[] split = docId.split(":");
				String type = split[0];
				Uri parseUri = null;
				if ("image".equals(type)) {
					parseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					parseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					parseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				String selection = "_id=?";
				String[] selectionArgs = new String[] { split[1] };
				data = queryDataColumn(context, parseUri, selection,
						selectionArgs);
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			if (isGooglePhotosUri(uri)) {
				data = uri.getLastPathSegment();
			} else {
				data = queryDataColumn(context, uri, null, null);
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			data = uri.getPath();
		}
		return data;
	}

	public static String queryDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		// Reads the DATA column of the first matching row. A null cursor or an empty result gives
		// null, and the finally block closes the cursor on every path, including when
		// getColumnIndexOrThrow throws.
		String column = MediaStore.Images.Media.DATA;
		String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
			int columnIndex = cursor.getColumnIndexOrThrow(column);
			return cursor.getString(columnIndex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static boolean isExternalStorageDocument(Uri uri) {
		// Each of these predicates compares the URI's authority exactly with one provider's
		// authority string; a null authority gives false.
		return "com.android.externalstorage.documents".equals(uri
				.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri
				.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri
				.getAuthority());
	}

	public static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri
				.getAuthority());
	}

	public String getPathFromResolver(Uri photoUri2, ContentResolver resolver) {
		// Returns the DATA column of the cursor's first row, or null when the resolver returns no
		// cursor.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(photoUri2, filePathColumn, null, null,
				null);
		String picturePath = null;
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();
		}
		return picturePath;
	}
}
