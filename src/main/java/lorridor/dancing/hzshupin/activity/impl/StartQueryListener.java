/*
 * Callbacks for starting a keyword search and switching the search type.
 */
package lorridor.dancing.hzshupin.activity.impl;

public interface StartQueryListener {
	void OnStartQuery(String strKeyWords);
	void NaviSearchType(int nTypeIndex);
}
