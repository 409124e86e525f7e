/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.TagAliasCallback); not the vendor's code.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Told the result of setting tags; responseCode 0 means success.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
