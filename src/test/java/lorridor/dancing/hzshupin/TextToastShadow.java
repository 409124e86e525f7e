package lorridor.dancing.hzshupin;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast carries its view (a LinearLayout around the text), as Android gives apps that target SDK 22;
 * Robolectric's own leaves it out, and the app adds its icon to that view.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Built through Robolectric's toast so it is still recorded for
        // ShadowToast.getTextOfLatestToast().
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        // The view holds the text in a TextView inside a LinearLayout. The app adds its icon to
        // that same layout.
        toast.setView(layout);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        // The resource is resolved to text first, so both overloads build the same view.
        return makeText(context, context.getString(resId), duration);
    }
}
