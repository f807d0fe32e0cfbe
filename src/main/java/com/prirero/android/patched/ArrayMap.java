package com.prirero.android.patched;

import java.io.Serializable;

/**
 * Serializable wrapper class for {@link android.support.v4.util.ArrayMap}
 */
public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after the class changes; altering it makes
	 * older serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 3592750314939585933L;
}
