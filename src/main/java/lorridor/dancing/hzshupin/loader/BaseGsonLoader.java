package lorridor.dancing.hzshupin.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Map;

import lorridor.dancing.hzshupin.utils.LorriDorLog;

/**
 * Base of the API loaders. The constructor names the cache file and builds calledURL from the
 * request object; a forced load runs loadDataByGson, whose request answers through listener
 * (the parsed data is kept and delivered) or errorListener (null is delivered).
 */
public abstract class BaseGsonLoader<D> extends Loader<D> {

	/**
	 * This is set by setLoaderURL while the loader is being constructed.
	 */
	protected String calledURL;

	/**
	 * File name under the cache dir that a loader's response is cached to.
	 */
	protected String cacheFileName;

	/**
	 * Base url given by the caller, for loaders that serve several endpoints.
	 */
	protected String mBaseUrl;

	/**
	 * Whether a failed request may fall back to the cache file.
	 */
	protected boolean mEnableCache = true;

	protected Gson gson = new Gson();

	/**
	 * This holds the last successful reply. It stays null until a reply arrives, and an error
	 * never clears it.
	 */
	private D mData;

	/**
	 * Only successful replies are counted; errors leave the count unchanged.
	 */
	private int mCurrentPage;

	private ProgressNotifiable mProgressNotifiable;

	protected Response.Listener<D> listener = new Response.Listener<D>() {
		@Override
		public void onResponse(D response) {
			// mData and the page count change before delivery, so a receiver that reads
			// getCurrentPage sees the new count.
			mData = response;
			mCurrentPage++;
			if (mProgressNotifiable != null) {
				mProgressNotifiable.stopLoading(true, true);
			}
			deliverResult(response);
		}
	};

	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LorriDorLog.d(BaseGsonLoader.this.getClass().getSimpleName(), "onErrorResponse error:" + error.toString());
			if (mProgressNotifiable != null) {
				// The second argument reports whether older data is still on hand, since a failure
				// does not clear it.
				mProgressNotifiable.stopLoading(true, dataExists());
			}
			// Null is delivered even when older data exists, so receivers must treat null as a
			// failed request.
			deliverResult(null);
		}
	};

	public BaseGsonLoader(Context context) {
		this(context, null);
	}

	public BaseGsonLoader(Context context, Object param) {
		this(context, param, null);
	}

	/**
	 * mBaseUrl is set before setLoaderURL runs, so the url can be built on it.
	 */
	public BaseGsonLoader(Context context, Object param, String baseUrl) {
		// Order matters. The two abstract setters run inside this constructor, before the
		// subclass's own field initializers and constructor body, so they can rely only on
		// mBaseUrl and the fields of this class.
		super(context);
		mBaseUrl = baseUrl;
		setCacheFileName();
		setLoaderURL(param);
	}

	public abstract void setCacheFileName();

	/**
	 * Builds calledURL (and a loader's request params) from the object passed to the constructor.
	 */
	public abstract void setLoaderURL(Object param);

	/**
	 * Queues the loader's request.
	 */
	protected abstract void loadDataByGson();

	/**
	 * Number of responses this loader has delivered.
	 */
	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setProgressNotifiable(ProgressNotifiable progressNotifiable) {
		mProgressNotifiable = progressNotifiable;
		// init is called right away, so passing null throws here. With data already present, the
		// notifier starts in the loaded state.
		progressNotifiable.init(dataExists(), !dataExists());
	}

	public void enableCache(boolean enable) {
		mEnableCache = enable;
	}

	protected boolean dataExists() {
		return mData != null;
	}

	/**
	 * Hands back data already loaded, otherwise loads.
	 */
	@Override
	protected void onStartLoading() {
		// A restarted or reattached loader hands back the kept reply without sending a new
		// request.
		if (dataExists()) {
			deliverResult(mData);
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onForceLoad() {
		if (mProgressNotifiable != null) {
			mProgressNotifiable.startLoading(true);
		}
		loadDataByGson();
	}

	/**
	 * The cached text, or "" when there is no cache file.
	 */
	protected String readCacheFromFile(String path) {
		StringBuilder content = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without their line breaks.
				content.append(line);
			}
			reader.close();
		} catch (IOException e) {
			// An error partway through returns whatever was read up to that point.
			LorriDorLog.d(getClass().getSimpleName(), "no cache: " + e.toString());
		}
		return content.toString();
	}

	/**
	 * The app's request bound to this loader: signed with the loader's context, sent as GET, or
	 * as POST when it carries params.
	 */
	public class GsonShupinRequest<T> extends lorridor.dancing.hzshupin.network.GsonShupinRequest<T> {

		public GsonShupinRequest(String url, Type type, Response.Listener<T> listener,
				Response.ErrorListener errorListener) {
			// getContext() is the outer loader's context, so this inner class can only be created
			// through a loader instance.
			super(Method.GET, url, type, null, listener, errorListener, getContext());
		}

		public GsonShupinRequest(String url, Type type, Response.Listener<T> listener,
				Response.ErrorListener errorListener, Map<String, String> params) {
			// Passing params switches the method from GET to POST.
			super(Method.POST, url, type, params, listener, errorListener, getContext());
		}
	}
}
