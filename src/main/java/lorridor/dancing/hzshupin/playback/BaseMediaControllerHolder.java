/*
 * Groups the views of a playback controller so that a controller subclass can fill them in and
 * they can be shown or hidden together. setVisibility applies one visibility value to the parent
 * layout, both time labels, the progress bar, the title and the stop button, and skips any that
 * were never assigned. The remaining fields keep their own visibility.
 */
package lorridor.dancing.hzshupin.playback;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorridor.dancing.hzshupin.view.IndicatorProgressBar;

public class BaseMediaControllerHolder {
    public RelativeLayout videoplayerCtl;
    public TextView titleView;
    public TextView totalTimeView;
    public TextView currentTimeView;
    public IndicatorProgressBar progressBar;
    public LinearLayout segmentLayout;
    public TextView ffwdIndiator;
    public TextView rewInicator;
    public TextView pauseIndicator;
    
    public ImageView fullscreenImageView;
    public RelativeLayout playStateView;
    public View parentLayout;
    public ImageButton stopButton;
    
    /**
     * The null checks let a holder that fills only some fields use this method; for example, a
     * holder with no stop button still hides the other views.
     */
    public void setVisibility(int visibility) {
    	if(parentLayout != null){
    		parentLayout.setVisibility(visibility);
    	}
        if (totalTimeView != null) {
            totalTimeView.setVisibility(visibility);
        }
        if (currentTimeView != null) {
            currentTimeView.setVisibility(visibility);
        }
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
        
        if(stopButton != null){
        	stopButton.setVisibility(visibility);
        }
    }
}
