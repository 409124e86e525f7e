/*
 * Declares one callback that answers a back-key press with a boolean.
 */
package lorridor.dancing.hzshupin.listener;

public interface OnBackPressListener {
    public boolean onBackPressed();
}
