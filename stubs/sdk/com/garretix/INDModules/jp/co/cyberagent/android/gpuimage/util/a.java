// Stand-in for GPUImage's filter list (vendored path, obfuscated name a): one entry per filter type.
package com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.util;

import java.util.ArrayList;
import java.util.List;

public class a {
	private static a instance;

	private final List<c> filters = new ArrayList<c>();

	private a() {
		for (GPUImageFilterTools.FilterType type : GPUImageFilterTools.FilterType.values()) {
			filters.add(new c(type));
		}
	}

	public static synchronized a a() {
		if (instance == null) {
			instance = new a();
		}
		return instance;
	}

	/** A new list of the entries, in type order. */
	public List<c> b() {
		return new ArrayList<c>(filters);
	}
}
