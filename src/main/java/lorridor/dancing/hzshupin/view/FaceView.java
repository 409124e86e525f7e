package lorridor.dancing.hzshupin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Emoji panel of the post and comment input areas; its content comes from the layout.
 */
public class FaceView extends LinearLayout {

    /**
     * Only the inflating constructor exists, so it is built from layouts.
     */
    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
