package fr.belmerix.gind.commons.utils.map;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that can also be read from value to key. values() follows the keys in the order they were
 * put. A value put under two keys keeps both entries, and getKey gives the last of them.
 */
public class BijectiveMap<K, V> {

	private Map<K, V> valuesByKey = new LinkedHashMap<>();
	private Map<V, K> keysByValue = new HashMap<>();

	public void put(K key, V value) {
		valuesByKey.put(key, value);
		keysByValue.put(value, key);
	}

	public V getValue(K key) {
		return valuesByKey.get(key);
	}

	public K getKey(V value) {
		return keysByValue.get(value);
	}

	public Collection<V> values() {
		return valuesByKey.values();
	}

	public int size() {
		return valuesByKey.size();
	}
}
