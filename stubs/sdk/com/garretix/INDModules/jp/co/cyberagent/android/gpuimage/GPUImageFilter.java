// Stand-in for GPUImage's GPUImageFilter (vendored path): the identity filter.
package com.garretix.INDModules.jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
