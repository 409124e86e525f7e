/*
 * Shows the image the user just chose and offers two actions. Change returns RESULT_CANCELED so
 * the previous screen can pick again. Confirm turns the intent's URI into a file path and passes
 * it with the current uid to uploadHeadImage, showing a non-cancelable progress dialog meanwhile.
 * Replies come back through handleMessage, which dismisses the dialog first. Codes 403 and 404
 * then set RESULT_OK and finish, and only 403 also saves the data URI via saveHeadImageUrl. The
 * isKitKat extra decides whether the URI goes through getPathFromUri or is read as a plain file
 * URI.
 */
package com.taltedor.dancing.module.account;

import app.base.handler.callback.MessageCallback;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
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

public class AccountDetailHeadImageActivity extends BaseActivity implements
		MessageCallback, View.OnClickListener {
	private Button changeButton;
	private Button confirmButton;
	private ImageView avatarImage;

	private UserProfileManager userInfo;

	private ProgressDialog progressDialog;

	private ToastHelper messageHelper;
	/**
	 * Set from the isKitKat extra. It is true only on the KitKat pick route, where the data URI
	 * can be a document or content URI rather than a file URI.
	 */
	private boolean fromKitKat;
	private Context context;
	private d_2 imageLoader;
	private c_2 displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		imageLoader = d_2.a();
		displayOptions = DisplayOptionsFactory.create(
				R.drawable.user_default, 150);
		setContentView(R.layout.account_detail_headimage);
		setAbTitle("确认头像");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onContentChanged()
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		changeButton = (Button) findViewById(R.id.account_detail_change);
		confirmButton = (Button) findViewById(R.id.account_detail_confirm);
		avatarImage = (ImageView) findViewById(R.id.account_avatar_img);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍后");
		progressDialog.setMessage("正在保存头像，请稍等");
		// Not cancelable, so the user cannot close it before a reply arrives; handleMessage is the
		// only place it is dismissed.
		progressDialog.setCancelable(false);

		changeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		userInfo = new UserProfileManager(this, this);
		Intent intent = getIntent();
		// Defaults to false when the extra is absent, which is the crop route that sends a file
		// URI.
		fromKitKat = intent.getBooleanExtra("isKitKat", false);
		Uri uri = intent.getData();
		imageLoader.a(uri.toString(), avatarImage, displayOptions);
		messageHelper = new ToastHelper();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == changeButton) {
			// RESULT_CANCELED keeps AccountDetailActivity open so another photo can be chosen.
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == confirmButton) {
			Uri headImageUri = getIntent().getData();
			String filePath = null;
			if (fromKitKat) {
				filePath = getPathFromUri(context, headImageUri);
			} else {
				// On the crop route the URI points at the cache PNG written by
				// AccountDetailActivity, so getPath yields the file path directly.
				filePath = headImageUri.getPath();
			}
			// A null path, from a URI that could not be resolved, does nothing: no dialog, no
			// upload, and the screen stays open.
			if (filePath != null) {
				progressDialog.show();
				int uid = userInfo.getUid();
				userInfo.uploadHeadImage(uid, filePath);
			}
		}
	}

	public static String getPathFromUri(Context context, Uri uri) {
		// Maps document URIs by provider authority (primary external storage ID, raw or numeric
		// downloads ID, typed MediaStore ID), other content URIs by querying their DATA column,
		// and file URIs by their path. Anything it cannot resolve gives null.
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
					// Strips the four-character raw: prefix, so what remains is already a path.
					data = id.substring(4);
				} else {
					try {
						// Long.valueOf throws NumberFormatException on a non-numeric ID; the catch
						// turns that into null.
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
		// Returns the DATA column of the first row, or null for a null cursor or no rows. The
		// cursor is closed in finally on every path.
		Cursor cursor = null;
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
		// Each predicate is an exact match of the URI's authority against one provider's authority
		// string; a null authority yields false.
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

	@Override
	public void handleMessage(Message msg) {
		// Dismissed before the switch, so every reply code, including unhandled ones, closes the
		// progress dialog.
		progressDialog.dismiss();
		switch (msg.what) {
		case 402:
			// 402 only shows the message and keeps the screen open, so the user can confirm again
			// or change the photo.
			messageHelper.showToast(msg.obj.toString(), this);
			break;
		// 保存新头像的地址后返回
		case 403:
			// RESULT_OK makes AccountDetailActivity finish as well. The local URI this screen
			// received is saved as the head image URL before closing.
			setResult(RESULT_OK);
			messageHelper.showToast(msg.obj.toString(), this);
			Uri uri = getIntent().getData();
			userInfo.saveHeadImageUrl(uri.toString());
			finish();
			break;
		case 404:
			// Also returns RESULT_OK and closes, but unlike 403 it saves no URL.
			setResult(RESULT_OK);
			messageHelper.showToast(msg.obj.toString(), this);
			finish();
			break;
		default:
			break;
		}
	}

}
