// Stand-in for GPUImage's GPUImageFilterTools (vendored path): the filter types offered and the filter for each.
package com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.util;

import android.content.Context;

import com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.ab;

public class GPUImageFilterTools {

	/** The types the crop screen lists; each one passes the image through here. */
	public enum FilterType {
		NORMAL("原图"), GRAYSCALE("黑白"), SEPIA("怀旧"), CONTRAST("对比"), BRIGHTNESS("明亮"), SHARPEN("锐化"), VIGNETTE("暗角");

		private final String label;

		FilterType(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/** The filter for a type. */
	public static ab a(Context context, FilterType type) {
		return new ab(type);
	}
}
