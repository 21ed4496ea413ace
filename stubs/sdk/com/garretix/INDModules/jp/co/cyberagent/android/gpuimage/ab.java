// Stand-in for GPUImage's filter made for one filter type (vendored path, obfuscated name ab): passes the image through.
package com.garretix.INDModules.jp.co.cyberagent.android.gpuimage;

import com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.util.GPUImageFilterTools;

public class ab extends GPUImageFilter {
	private final GPUImageFilterTools.FilterType type;

	public ab(GPUImageFilterTools.FilterType type) {
		this.type = type;
	}

	public GPUImageFilterTools.FilterType getType() {
		return type;
	}
}
