package lorridor.dancing.hzshupin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;

import java.util.Set;
import java.util.function.BooleanSupplier;

import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import stubserver.StubServer;

/** Starts the API server stand-in and waits for answers that Volley delivers on the main looper. */
public final class Net {
    private Net() {
    }

    /**
     * Also puts the device on Wi-Fi, as a phone that reaches the server is, and gives the app a new request queue, as a
     * new process has: an earlier test's request whose answer was never delivered would hold up the same request here.
     */
    public static void start() {
        StubServer.ensureStarted();
        // The old queue is stopped so its threads end; with the field cleared, getInstance builds
        // a new queue.
        VolleyHelper old = ReflectionHelpers.getStaticField(VolleyHelper.class, "sInstance");
        if (old != null) {
            old.getAPIRequestQueue().stop();
            ReflectionHelpers.setStaticField(VolleyHelper.class, "sInstance", null);
        }
        // A connected, available Wi-Fi network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Code reading getTypeName sees "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(wifi);
    }

    /**
     * Mounts external storage with room on it and drops what an earlier test's process left: the download manager,
     * its task list, its file folder and its database helper.
     */
    public static void freshDownloads() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Half of the blocks are free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ReflectionHelpers.setStaticField(DownloadManager.class, "downloadManager", null);
        DownloadManager.downloadingTasks.clear();
        ReflectionHelpers.setStaticField(DownloadFileUtils.class, "uniqueFileCache", null);
        OrmLiteSqliteOpenHelper helper = ReflectionHelpers.getStaticField(OpenHelperManager.class, "helper");
        if (helper != null) {
            // The helper is closed before the field is cleared so its database does not stay open;
            // a count of 0 matches having no helper.
            helper.close();
        }
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
    }

    /** Runs the main looper until the app's request queue has been empty for a while. */
    public static void settle() {
        RequestQueue queue = VolleyHelper.getInstance(RuntimeEnvironment.getApplication()).getAPIRequestQueue();
        // Holds the requests not yet finished. Volley locks this set, so reads here lock it too.
        Set<?> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
        int[] quiet = {0};
        until(() -> {
            synchronized (current) {
                // Any pending request resets the count. More than 20 empty checks in a row, each
                // about 10 ms apart, means roughly 200 ms of quiet; a delivered answer may queue a
                // follow-up request.
                quiet[0] = current.isEmpty() ? quiet[0] + 1 : 0;
            }
            return quiet[0] > 20;
        });
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void until(BooleanSupplier done) {
        // The 30 s run from the first check.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            // Runs the tasks posted to the main looper, where Volley delivers answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause lets the network threads work between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
