/*
 * A TextView that shows a download task's state as a label with a top icon and, on click, drives
 * that task through DownloadManager. initBtn maps the numeric status to a label and stores the
 * task. The click listener reads the stored status and then stops, queues or restarts the task,
 * updating the label at once. By the labels they receive, status 0 is new, 1 waiting, 2
 * downloading, 3 paused, 5 downloaded and 6 failed.
 */
package lorridor.dancing.hzshupin.download.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.SettingActivity;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.utils.WebUtils;
import lorridor.dancing.hzshupin.view.dialog.DefaultDialog;

public class DownloadButton extends TextView {
	private Context mContext;
	private DownloadTask mInfo;

	private DownloadButtonClickListener mListener;

	public void setDownloadButtonClickListener(
			DownloadButtonClickListener listener) {
		this.mListener = listener;
	}

	public DownloadButton(Context context) {
		super(context);
		init(context);
	}

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor routes here, so the click handler is installed whether the view is built
	 * in code or inflated from XML.
	 */
	private void init(Context context) {
		mContext = context;
		setOnClickListener(new ButtonClickListener());
	}

	public void initBtn(DownloadTask info) {

		if (info != null) {
			// A status outside these cases leaves the current text and icon unchanged, but the
			// task is still stored.
			switch (info.getDownloadStatus()) {

			case 0:
				setTextAndDrawable("下载", R.drawable.ic_download);
				break;
			case 1:
				setTextAndDrawable("等待中", R.drawable.ic_download_waiting);
				break;
			case 2:
				setTextAndDrawable("下载中", R.drawable.ic_download);
				break;

			case 5:
				setTextAndDrawable("已下载", R.drawable.ic_downloaded);
				break;

			case 3:
				setTextAndDrawable("已暂停", R.drawable.ic_download_pause);
				break;
			case 6:
				setTextAndDrawable("失败", R.drawable.ic_download_fail);
				break;
			default:
			}

			setDownloadTask(info);
		}
	}

	public void setTextAndDrawable(String text, int drawableId) {

		setText(text);
		// The drawable goes in the top slot, so the icon sits above the text.
		setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
	}

	public DownloadTask getDownloadTask() {
		return mInfo;
	}

	public void setDownloadTask(DownloadTask mInfo) {
		this.mInfo = mInfo;
	}

	public interface DownloadButtonClickListener {
		void onDownloadButtonClick(DownloadTask info);
	}

	class ButtonClickListener implements OnClickListener {

		public void onClick(View v) {

			// With no task stored (initBtn not yet called, or called with null), clicks do
			// nothing.
			if (getDownloadTask() == null)
				return;
			switch (getDownloadTask().getDownloadStatus()) {

			case 2:
				setTextAndDrawable("已暂停", R.drawable.ic_download_pause);
				DownloadManager.getInstance(getContext()).stop(getDownloadTask());
				break;
			case 0:
				// 没有WIFI网络且用户没有允许蜂窝网下载时，提示去设置
				if (!WebUtils.isWifiNetwork(getContext()) && !Utils.getEnableCellularNetworkDownload(getContext())) {
					DefaultDialog.openDialog(getContext(), R.string.download_disabled, R.string.download_disabled_content,
							R.string.account_setting, R.string.default_cancel, new DefaultDialog.OnConfirmListener() {
								@Override
								public void onConfirmed() {
									getContext().startActivity(new Intent(getContext(), SettingActivity.class));
								}
							}, null);
					return;
				}
				if (getDownloadTask().getDownloadUrl() != null
						&& getDownloadTask().getDownloadUrl().length() != 0) {
					// In the same call, this label is replaced by the one case 1 sets.
					setTextAndDrawable("等待中", R.drawable.ic_download_waiting);
				}else{
					Toast.makeText(getContext(), R.string.download_res_empty, 200).show();
					return;
				}
				// falls through: a valid new task is added to the queue
			case 1:
				// Status 1 and a status 0 task with a URL both end here and hand the task to add;
				// the manager is fetched as a singleton each time.
				setTextAndDrawable("下载中", R.drawable.ic_download);
				DownloadManager.getInstance(getContext()).add(getDownloadTask());
				break;
			// Paused and failed tasks resume through start rather than add, while status 5 and
			// unknown codes fall to default and do nothing.
			case 3:
			case 6:
				setTextAndDrawable("下载中", R.drawable.ic_download);
				DownloadManager.getInstance(getContext()).start(getDownloadTask());
				break;
			default:
				break;
			}
		}
	}
}
