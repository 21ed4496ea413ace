package com.garretix.view.indexbar;

/**
 * Gives the index key (e.g. the initial letter) a HashList files a value under.
 */
public interface KeySort<K, V> {
	K getKey(V value);
}
