/*
 * Shows local images in a checkbox grid and tracks a capped selection across taps. The constructor
 * seeds the map of selected paths from Bimp.drr, counts them into selectTotal and then empties
 * Bimp.drr. Each tap toggles the tapped ImageItem's isSelected flag, adjusts selectTotal and the
 * map, and reports the new count through the optional TextCallback. Once MaxSelectItem is reached,
 * only deselection works, and any other tap posts message 0 to the supplied Handler.
 */
package lorridor.dancing.hzshupin.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.ImageItem;
import lorridor.dancing.hzshupin.utils.Bimp;

public class ImageGridAdapter extends BaseAdapter {

	/**
	 * Receives the selected count after each change made by a tap.
	 */
	public interface TextCallback {
		public void onListen(int count);
	}

	private TextCallback textcallback = null;
	final String TAG = getClass().getSimpleName();
	private Activity mActivity;

	private List<ImageItem> dataList;
	private Handler mHandler;
	private int MaxSelectItem;

	/**
	 * Selected file paths, each stored as both key and value, so a repeated path collapses into
	 * one entry.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Starts at the number of distinct paths taken from Bimp.drr, not at a count of flagged
	 * ImageItems.
	 */
	private int selectTotal = 0;

	public ImageGridAdapter(Activity act, List<ImageItem> list,
			Handler mHandler, int maxSelectItem) {
		mActivity = act;
		this.dataList = list;
		this.mHandler = mHandler;
		this.MaxSelectItem = maxSelectItem;
		initImageLoader();
		// 根据已选列表恢复初始选择状态
		for (String path : Bimp.drr) {
			map.put(path, path);
		}
		selectTotal = map.size(); // 设置好已经选择的个数
		// After this copy the map holds the selection. Later deselections also remove their path
		// from Bimp.drr.
		Bimp.drr.clear();
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();

		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves bitmap
		// memory. One default drawable covers empty URIs, loading and failures.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_photo_choose_default)
				.showStubImage(R.drawable.ic_photo_choose_default)
				.showImageOnFail(R.drawable.ic_photo_choose_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid rather than an exception.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;

		if (convertView == null) {

			holder = new Holder();

			convertView = View.inflate(mActivity, R.layout.item_image_grid,
					null);

			holder.mIv = (ImageView) convertView.findViewById(R.id.image);
			holder.mIvSelected = (CheckBox) convertView
					.findViewById(R.id.cb_isselected);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ImageItem item = dataList.get(position);
		holder.mIv.setTag(item.imagePath);

		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}

		imageLoader.displayImage("file://" + item.imagePath, holder.mIv,
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Each finished load fades the image in with R.anim.fade_in.
						super.onLoadingComplete(imageUri, view, loadedImage);
						Animation anim = AnimationUtils.loadAnimation(
								mActivity, R.anim.fade_in);
						holder.mIv.setAnimation(anim);
						anim.start();
					}

				});

		if (item.isSelected) {
			holder.mIvSelected.setChecked(true);
		} else {
			// 重置复用view的选择状态
			holder.mIvSelected.setChecked(false);
		}

		// A new listener is attached on every bind so that it captures this bind's holder, item
		// and position. This replaces the listener a recycled view had for its earlier row.
		holder.mIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/*
				 * 注意：为了维持键和值的一致性 获取的路径是原始路径，使用ImageLoader加载时要加file://
				 */
				String path = dataList.get(position).imagePath;

				// Example with MaxSelectItem 9 and selectTotal 8: tapping an unselected image
				// raises the total to 9. A tap on another unselected image then falls to the
				// branch below and only posts a message.
				if (selectTotal < MaxSelectItem) {
					// 实现点击展示图片被选，和取消选择的功能
					item.isSelected = !item.isSelected;
					// 设置控件的状态
					if (item.isSelected) {
						holder.mIvSelected.setChecked(true);
						selectTotal++;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.put(path, path);
					} else if (item.isSelected == false) {
						holder.mIvSelected.setChecked(false);
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.remove(path);
						// 从已选列表中移除该图片
						Bimp.drr.remove(path);
					}
				} else if (selectTotal >= MaxSelectItem) {
					// At the cap, a selected image can still be deselected, which drops
					// selectTotal back below MaxSelectItem.
					if (item.isSelected) {
						item.isSelected = !item.isSelected;
						holder.mIvSelected.setChecked(false);
						selectTotal--;
						if (textcallback != null)
							textcallback.onListen(selectTotal);
						map.remove(path);
						Bimp.drr.remove(path);
					} else {
						// Message what 0 carries no arguments or object and is delivered on the
						// Handler's own thread.
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}
				}
			}
		});

		return convertView;
	}

	class Holder {

		private ImageView mIv;
		private CheckBox mIvSelected;

	}

}
