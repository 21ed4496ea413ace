// Stand-in for GPUImage's filter list entry (vendored path, obfuscated name c): a filter type and its label.
package com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.util;

public class c {
	private final GPUImageFilterTools.FilterType type;

	public c(GPUImageFilterTools.FilterType type) {
		this.type = type;
	}

	/** The filter type. */
	public GPUImageFilterTools.FilterType a() {
		return type;
	}

	/** The label shown under the preview. */
	public String b() {
		return type.getLabel();
	}
}
