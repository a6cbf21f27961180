// Stand-in for the JPush SDK's TagAliasCallback: hears the push server's answer to an alias
// request (code 0 means set).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
