/*
 * Three callbacks, each taking boolean flags, that a loader receives through
 * setProgressNotifiable.
 */
package lorridor.dancing.hzshupin.loader;

public interface ProgressNotifiable {
	void init(boolean overlayProgressBar, boolean hideContent);

	void startLoading(boolean overrideNoTaskCheck);

	void stopLoading(boolean hideProgressBar, boolean showContent);
}
