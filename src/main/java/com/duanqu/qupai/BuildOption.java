/*
 * Shared constants: export thumbnail count, default video and thumbnail sizes, a 25 fps frame
 * rate, 3000 ms minimum recording and 3x camera zoom.
 */
package com.duanqu.qupai;

public class BuildOption {

    public static final int EXPORT_THUMBNAIL_COUNT = 10;
    public static final int DEFAULT_VIDEO_SIZE = 480;
    public static final int DEFAULT_THUMBNAIL_SIZE = 800;
    public static final int DEFAULT_FRAME_RATE = 25;

    /** 录制最少3s */
    public static final int MIN_PROJECT_DURATION = 3 * 1000;

    /** 相机最大缩放 */
    public static final float MAX_CAMERA_ZOOM = 3.0f;

}
