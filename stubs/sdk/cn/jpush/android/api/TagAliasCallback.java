package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush SDK's tag/alias callback: told the result code (0 = set) of a setTags call.
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
