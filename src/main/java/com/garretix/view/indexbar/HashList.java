package com.garretix.view.indexbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped by key (from a KeySort), keys kept in order: group i is
 * getValueListIndex(i), and indexOfKey finds a key's group (-1 if absent). Values keep the
 * order they were added in; sortKeyComparator orders the groups.
 */
public class HashList<K, V> {

	private final KeySort<K, V> keySort;
	private final List<K> keyArr = new ArrayList<K>();
	private final HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/**
	 * Files the value under its key; a new key becomes the last group.
	 */
	public boolean add(V value) {
		K key = keySort.getKey(value);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
			keyArr.add(key);
		}
		return list.add(value);
	}

	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keyArr, comparator);
	}

	/** Number of groups (keys) */
	public int size() {
		return keyArr.size();
	}

	public void clear() {
		keyArr.clear();
		map.clear();
	}

	public K getIndex(int key) {
		return keyArr.get(key);
	}

	public List<V> getValueListIndex(int key) {
		return map.get(keyArr.get(key));
	}

	public V getValueIndex(int key, int value) {
		return getValueListIndex(key).get(value);
	}

	public List<V> getValueList(K key) {
		return map.get(key);
	}

	public int indexOfKey(K key) {
		return keyArr.indexOf(key);
	}

	public boolean containsKey(K key) {
		return map.containsKey(key);
	}
}
