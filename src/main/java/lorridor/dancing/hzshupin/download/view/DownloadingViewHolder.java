/*
 * Caches the child views of one downloading-list row so an adapter can bind data to them without
 * repeating findViewById lookups.
 */
package lorridor.dancing.hzshupin.download.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lorridor.dancing.hzshupin.R;

/**
 * 下载中列表ViewHolder类
 */
public class DownloadingViewHolder {
	
	public ImageView imageView;
	public TextView titleView;
	public DownloadButton downloadButton;
	public TextView sizeView;
	public TextView percentageView;
	public TextView velocityView;
	public ProgressBar progressBar;

	public DownloadingViewHolder(){
		
	}

	/**
	 * Call this once with the inflated row before reading any field; until then every field is
	 * null, and a missing id leaves its field null. The view with id
	 * downloading_list_item_btn_state must be a DownloadButton, or the cast throws
	 * ClassCastException.
	 */
	public void initView(View convertView){
		imageView = ((ImageView) convertView
				.findViewById(R.id.downloading_list_item_image));
		titleView = ((TextView) convertView
				.findViewById(R.id.downloading_list_item_title));
		downloadButton = ((DownloadButton) convertView
				.findViewById(R.id.downloading_list_item_btn_state));
		sizeView = ((TextView) convertView
				.findViewById(R.id.downloading_list_item_size));
		percentageView = ((TextView) convertView
				.findViewById(R.id.downloading_list_item_percentage));
		velocityView = ((TextView) convertView
				.findViewById(R.id.downloading_list_item_velocity));
		progressBar = ((ProgressBar) convertView
				.findViewById(R.id.downloading_list_item_seekbar));
	}
	
}
