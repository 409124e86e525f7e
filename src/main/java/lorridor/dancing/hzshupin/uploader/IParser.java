/*
 * Converts a successful response's status, headers and body text into ResponseData.
 */
package lorridor.dancing.hzshupin.uploader;

import org.apache.http.Header;

public interface IParser {
    public ResponseData parse(int statusCode, Header[] headers, String content);
}
