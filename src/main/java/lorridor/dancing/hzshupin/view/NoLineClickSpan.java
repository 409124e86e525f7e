package lorridor.dancing.hzshupin.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import lorridor.dancing.hzshupin.schema.SchemaManager;

/**
 * Link span drawn in the link colour without underline; a click opens the schema uri (e.g. a
 * user's home page).
 */
public class NoLineClickSpan extends ClickableSpan {

    private Context mContext;
    private String mUri;

    public NoLineClickSpan(Context context, String uri) {
        this.mContext = context;
        this.mUri = uri;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Uses the TextView's link colour.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Opens with the Context given at construction, not the clicked widget's.
        SchemaManager.getInstance().naviActivity(mContext, mUri, null);
    }
}
