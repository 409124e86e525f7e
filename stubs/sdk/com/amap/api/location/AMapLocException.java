/*
 * Stand-in for the AMap location SDK (AMapLocException); not the vendor's code.
 */
package com.amap.api.location;

/**
 * The error state of a fix. Android reports no failed fixes (it just does not call back), so
 * every fix handed on carries code 0, no error.
 */
public class AMapLocException {
    public int getErrorCode() {
        // Always 0; the AMap SDK gives nonzero codes for failed fixes.
        return 0;
    }
}
