/*
 * Reuses HashList's grouping unchanged; getPosition is indexOfKey, so positions follow whatever
 * order sortKeyComparator last set.
 */
package com.garretix.view.indexbar;

/**
 * 按首字母分组的索引: HashList 加上按字母找分组位置。
 */
public class SectionIndex<K, V> extends HashList<K, V> {

	public SectionIndex(KeySort<K, V> keySort) {
		super(keySort);
	}

	/** 该字母的分组位置; 没有这一组时为 -1 */
	public int getPosition(K key) {
		return indexOfKey(key);
	}
}
