/*
 * Backs a list of download tasks that has a checkbox on each row, and drives two outside buttons
 * from the tasks' selected flags: a select-all toggle and a delete button. Tapping a row flips one
 * task's flag. The toggle sets or clears every flag. After each change, setBtns recounts the
 * selected tasks, relabels both buttons and decides what the next toggle press will do. Deleting
 * asks for confirmation in a dialog, hands each selected task to DownloadManager, refreshes the
 * list and then tells the DeleteVideoListener so the owner can react.
 */
package lorridor.dancing.hzshupin.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;

public class DownloadingManageListAdapter extends BaseAdapter {
	private Context mContext;
	private List<DownloadTask> mListData;
	private TextView mSelectAllBtn;
	private TextView mDeleteBtn;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	private DeleteVideoListener mListener;

	/**
	 * True means the next select-all press selects every task, and false means it clears them all;
	 * only setBtns changes it, so it stays true until the first recount.
	 */
	private boolean mToSelectAllFlag = true;

	/**
	 * Takes over the click listeners of both buttons passed in. The task list is kept by
	 * reference, so selection flags and deletions act directly on the caller's list.
	 */
	public DownloadingManageListAdapter(Context mContext, List<DownloadTask> data, TextView selectAllBtn,
			TextView deleteBtn, DeleteVideoListener listener) {
		this.mContext = mContext;
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = ImageLoaderUtils.getDisplayImageOptions(R.drawable.video_default);
		mListData = data;
		mSelectAllBtn = selectAllBtn;
		mDeleteBtn = deleteBtn;
		mSelectAllBtn.setOnClickListener(new SelectAllListener());
		mDeleteBtn.setOnClickListener(new DeleteListener());
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public DownloadTask getItem(int position) {
		// Any out-of-range position gives null instead of throwing, and so does every position
		// when the list is null.
		if (position >= 0 && position < getCount()) {
			return mListData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = new ItemHolder();
		DownloadTask mItem = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.download_manage_list_item, null);
			holder = new ItemHolder();
			holder.clickLayout = (RelativeLayout) convertView.findViewById(R.id.download_manage_list_item_clicklayout);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.download_manage_list_item_checkbox);
			holder.imageView = (ImageView) convertView.findViewById(R.id.download_manage_list_item_image);
			holder.titleView = (TextView) convertView.findViewById(R.id.download_manage_list_item_title);
			holder.sizeView = (TextView) convertView.findViewById(R.id.download_manage_list_item_size);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		mImageLoader.displayImage(mItem.getImageUrl(), new ImageViewAware(holder.imageView, false), mImageOptions,
				new ImageLoaderUtils.AnimateFirstDisplayListener());
		holder.titleView.setText(mItem.getTitle());
		// The size column shows download progress as a percentage, so a value of 42 is shown as
		// "42%".
		holder.sizeView.setText(mItem.calculatePercentage() + "%");

		if (mItem.isSelected()) {
			holder.checkBox.setImageResource(R.drawable.download_manage_list_icon_selected);
		} else {
			holder.checkBox.setImageResource(R.drawable.download_manage_list_icon_unselected);
		}

		// Listeners are recreated on every bind because rows are recycled, and a reused view must
		// act on the task now at this position. The checkbox and the whole row toggle the same
		// task.
		holder.checkBox.setOnClickListener(new SelectItemListener(mItem));
		holder.clickLayout.setOnClickListener(new SelectItemListener(mItem));

		return convertView;
	}

	/**
	 * Chooses the select-all label and the next toggle action from the selected count. With 5
	 * tasks and 5 selected, it shows the deselect-all label and sets the flag false. With 3 of 5
	 * selected, it shows select-all and sets the flag true. With an empty list, 0 equals 0, so it
	 * takes the deselect-all branch.
	 */
	private void setBtns() {
		int selectedCount = calculateSelectedCount();
		if (selectedCount == getCount()) {
			mSelectAllBtn.setText("取消全选");
			mToSelectAllFlag = false;
		} else {
			mSelectAllBtn.setText("全选");
			mToSelectAllFlag = true;
		}
		setDeleteBtnDisplay();
	}

	/**
	 * When anything is selected the count is added to the delete label, so 3 selected tasks add
	 * "（3）"; with none selected the bare label is shown.
	 */
	private void setDeleteBtnDisplay() {
		int selectedCount = calculateSelectedCount();
		if (selectedCount > 0) {
			mDeleteBtn.setText("删除（" + selectedCount + "）");
		} else {
			mDeleteBtn.setText("删除");
		}
	}

	/**
	 * Scans every task on each call, so callers always see the current flags; the cost grows with
	 * the list length.
	 */
	private int calculateSelectedCount() {
		int selectedCount = 0;
		for (DownloadTask task : mListData) {
			if (task.isSelected()) {
				selectedCount++;
			}
		}
		return selectedCount;
	}

	class ItemHolder {
		RelativeLayout clickLayout;
		ImageView imageView;
		TextView titleView;
		TextView sizeView;
		ImageView checkBox;
	}

	class SelectItemListener implements View.OnClickListener {
		private DownloadTask mItem;

		public SelectItemListener(DownloadTask item) {
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			if (mItem != null) {
				// Flips the flag and redraws the rows, then setBtns recomputes both button labels
				// from the new count.
				mItem.setIsSelected(!mItem.isSelected());
				DownloadingManageListAdapter.this.notifyDataSetChanged();
				setBtns();
			}
		}
	}

	class SelectAllListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Sets or clears every flag according to what the last setBtns call decided. The
			// following setBtns call flips the flag for the next press.
			if (mToSelectAllFlag) {
				for (DownloadTask task : mListData) {
					task.setIsSelected(true);
				}
				DownloadingManageListAdapter.this.notifyDataSetChanged();
			} else {
				for (DownloadTask task : mListData) {
					task.setIsSelected(false);
				}
				DownloadingManageListAdapter.this.notifyDataSetChanged();
			}
			setBtns();
		}
	}

	class DeleteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// When nothing is selected, a short toast asks the user to pick files and no dialog
			// opens.
			if (calculateSelectedCount() == 0) {
				Toast.makeText(mContext, "请选择要删除的文件", Toast.LENGTH_SHORT).show();
			} else {
				final Dialog mDialog = new Dialog(mContext, R.style.default_dialog);
				mDialog.setContentView(R.layout.dialog_message);
				Window window = mDialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// Reading the display metrics casts mContext to Activity, so the adapter must be
				// built with an Activity context or this line throws ClassCastException. The
				// dialog is then sized to 80% of the screen width, so a screen 1080 px wide gives
				// 864 px.
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
				params.width = (int) (dm.widthPixels * 0.8);
				window.setAttributes(params);

				TextView titleView = (TextView) mDialog.findViewById(R.id.dialog_message_title);
				TextView contentView = (TextView) mDialog.findViewById(R.id.dialog_message_content);
				TextView cancelBtn = (TextView) mDialog.findViewById(R.id.dialog_message_btn_cancel);
				TextView submitBtn = (TextView) mDialog.findViewById(R.id.dialog_message_btn_submit);

				titleView.setText("删除");
				contentView.setText("确认删除所选文件？");

				cancelBtn.setText("取消");
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

				submitBtn.setText("确认删除");
				submitBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Walks the indexes from last to first. If a delete removes its task from
						// mListData, the indexes still to visit keep pointing at the same tasks.
						for (int i = getCount() - 1; i >= 0; i--) {
							DownloadTask task = getItem(i);
							if (task.isSelected()) {
								DownloadManager.getInstance(mContext).delete(task);
							}
						}
						// Rows and button labels are refreshed before the dialog closes and before
						// the listener is told, so the owner sees a consistent state.
						notifyDataSetChanged();
						setBtns();
						mDialog.dismiss();
						if (mListener != null) {
							mListener.onVideoDelete();
						}
					}
				});

				mDialog.show();
			}
		}
	}

	/**
	 * Callback for the owning screen, fired once per confirmed delete after the list and buttons
	 * have been refreshed.
	 */
	public interface DeleteVideoListener {
		public void onVideoDelete();
	}
}
