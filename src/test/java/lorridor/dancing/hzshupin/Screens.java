package lorridor.dancing.hzshupin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import lorridor.dancing.hzshupin.activity.LoginActivity;
import lorridor.dancing.hzshupin.schema.SchemaManager;

/** Opens screens as Android would and reads what they show. */
public final class Screens {
    /**
     * Only static helpers, so there are no instances.
     */
    private Screens() {
    }

    /** Creates, starts and resumes the activity that the intent names, then lets its requests finish. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name a component, since the class is loaded from it. An implicit
            // intent, or a null one, fails here with a NullPointerException. A name with no class
            // behind it fails the test as an AssertionError.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create and resume and makes
            // it visible.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Requests the screen starts while it is created finish before the caller reads what
            // it shows.
            Net.settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Routes a tv.lorridor:// link from the screen that shows (as a tap on it does) and opens the screen it starts. */
    public static <T extends Activity> T route(Activity from, String link) {
        // The router only asks from to start the screen. The started intent is recorded, not run,
        // so it is opened here. If the link starts nothing, nextStarted() is null and open fails.
        SchemaManager.getInstance().naviActivity(from, link, null);
        return open(nextStarted());
    }

    /** Opens the screen that the app's router gives a tv.lorridor:// link, as a tap on the link in a screen does. */
    public static <T extends Activity> T openLink(String link) {
        // A blank activity stands in for the screen that would show the link.
        return route(Robolectric.buildActivity(Activity.class).setup().get(), link);
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent nextStarted() {
        // Each call takes the intent off the recorded queue. A second call gives the one after it,
        // or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the shown text views, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Signs in through the login screen, as a user does. */
    public static void signIn(String account, String password) {
        signIn(open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), account, password);
    }

    /** Types the account and password into the login screen and taps its login button. */
    public static void signIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login_login).performClick();
        Net.settle();
    }

    /** The shown text view whose text is text, or null. */
    public static TextView find(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A hidden view is skipped with everything under it. The walk goes depth first, so found is in
     * layout order and find() returns the first match.
     */
    private static void collect(View view, String text, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Puts a picture in the phone's image store, where the gallery finds it, under content://media/external/images/media/1. */
    public static File phoneHasPicture() throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.jpg");
        // Writes a real 80 x 60 JPEG, so code that decodes the file can read it.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Takes over the MediaStore authority. Every query, whatever its uri or selection, answers
        // with this one row.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                // A null projection asks for every column; here that is just _ID and DATA.
                String[] columns = projection != null ? projection
                        : new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // _ID gets 1, matching .../images/media/1. Every other column asked for gets
                    // the file's path.
                    row[i] = MediaStore.Images.Media._ID.equals(columns[i]) ? (Object) 1 : photo.getPath();
                }
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(row);
                return cursor;
            }

            @Override
            public boolean onCreate() {
                // True tells the resolver the provider loaded.
                return true;
            }

            @Override
            public String getType(Uri uri) {
                // Nothing writes to this store: insert gives no uri, and delete and update change
                // no rows.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return photo;
    }
}
