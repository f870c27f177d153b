// Stand-in for LeanCloud's AVQuery: only its CachePolicy constants are used.
package com.avos.avoscloud;

public class AVQuery<T> {
	public enum CachePolicy {
		IGNORE_CACHE, CACHE_ONLY, NETWORK_ONLY, CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE, CACHE_THEN_NETWORK
	}
}
