package org.apache.cordova.network;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a GET url from a base url and query parameters, and lays the parameters out sorted by key
 * for the request signature.
 */
public class CommonUrlBuilder {

	private String baseUrl;

	/**
	 * Insertion order gives toUrl's order. A repeated key replaces the value but keeps its first
	 * place.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * A query already on the url is split into parameters, so a built url can be read back for
	 * signing.
	 */
	public CommonUrlBuilder(String url) {
		int queryStart = url.indexOf('?');
		if (queryStart < 0) {
			baseUrl = url;
			return;
		}
		baseUrl = url.substring(0, queryStart);
		// "a=1&b&c=x=y" gives a=1 and c=x=y; a pair without '=' is dropped, and so is an empty
		// query.
		for (String pair : url.substring(queryStart + 1).split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				// When a key repeats, the last value wins.
				params.put(Uri.decode(keyValue[0]), Uri.decode(keyValue[1]));
			}
		}
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * The base url with the parameters appended in insertion order, values url-encoded.
	 */
	public String toUrl() {
		StringBuilder url = new StringBuilder(baseUrl);
		char separator = '?';
		for (Map.Entry<String, String> entry : params.entrySet()) {
			url.append(separator).append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
			separator = '&';
		}
		return url.toString();
	}

	/**
	 * The parameters sorted by key as key=value&amp;key=value, the text a GET request is signed
	 * with.
	 */
	public String sortByKeyURL() {
		// Unlike toUrl, the text is not url-encoded.
		return mapToString(sortMapByKey(params));
	}

	public Map<String, String> sortMapByKey(Map<String, String> map) {
		// String order is case-sensitive: "B" sorts before "a". A null key throws
		// NullPointerException.
		return new TreeMap<String, String>(map);
	}

	public String mapToString(Map<String, String> map) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return text.toString();
	}
}
