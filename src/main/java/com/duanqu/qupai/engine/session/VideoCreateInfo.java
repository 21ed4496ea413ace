/*
 * Holds video creation settings, built through the nested Builder. Callers chain setters on a
 * Builder whose fields start with defaults, then build() passes the builder to the constructor,
 * which copies each value into final fields. The gallery directory map is copied entry by entry,
 * so changing or reusing the Builder after build() does not alter objects already built. The two
 * water-mark position constants give names to the values 0 and 1 for the position setting.
 */
package com.duanqu.qupai.engine.session;

import java.util.HashMap;
import java.util.Map;

public final class VideoCreateInfo {

    public static final int WATER_MARK_POSITION_RIGHT_BOTTOM = 0;

    public static final int WATER_MARK_POSITION_RIGHT_TOP = 1;

    /**
     * Stored as a double although the Builder keeps a float; the float widens without loss in the
     * constructor.
     */
    private final double _OutputDurationLimit;

    private final int _OutputVideoBitrate;

    private final HashMap<String, Integer> _GalleryDirNameMap
            = new HashMap<String, Integer>();

    private final String _WaterMarkPath;

    private final int _WaterMarkPosition;

    private final int _CameraFacing;

    private final int _BeautyProgress;

    private final boolean _BeautySkinOn;

    protected VideoCreateInfo(
            final Builder builder) {
        _OutputDurationLimit = builder._OutputDurationLimit;
        _OutputVideoBitrate = builder._OutputVideoBitrate;

        // putAll copies the builder's entries, so the built object and the Builder keep separate
        // maps from here on.
        _GalleryDirNameMap.putAll(builder._GalleryDirNameMap);

        _WaterMarkPath = builder._WaterMarkPath;
        _WaterMarkPosition = builder._WaterMarkPosition;

        _CameraFacing = builder._CameraFacing;


        _BeautyProgress = builder._BeautyProgress;
        _BeautySkinOn = builder._BeautySkinOn;
    }

    public final double getOutputDurationLimit() {
        return _OutputDurationLimit;
    }

    public final int getOutputVideoBitrate() {
        return _OutputVideoBitrate;
    }

    public final Map<String,Integer> getGalleryDirNameMap() {
        return _GalleryDirNameMap;
    }

    public String getWaterMarkPath() {
        return _WaterMarkPath;
    }

    public int getWaterMarkPosition() {
        return _WaterMarkPosition;
    }

    public int getCameraFacing() {
        return _CameraFacing;
    }

    public int getBeautyProgress() {
        return _BeautyProgress;
    }

    public boolean getBeautySkinOn() {
        return _BeautySkinOn;
    }

    public static final class Builder {

        /**
         * Used when setOutputDurationLimit is never called; the built object then reports 8.0.
         */
        float _OutputDurationLimit = 8.f;

        public Builder setOutputDurationLimit(float val) {
            _OutputDurationLimit = val;
            return this;
        }

        /**
         * Default bitrate of 2000000, kept unless setOutputVideoBitrate overrides it.
         */
        int _OutputVideoBitrate = 2000000;

        public Builder setOutputVideoBitrate(int val) {
            _OutputVideoBitrate = val;
            return this;
        }

        HashMap<String, Integer> _GalleryDirNameMap = new HashMap<String, Integer>();

        /**
         * Names act as unique keys: adding the same name twice keeps only the last priority, as
         * HashMap.put replaces the old value.
         */
        public Builder addGalleryDirName(String name, int priority) {
            _GalleryDirNameMap.put(name, priority);
            return this;
        }

        /**
         * Stays null unless setWaterMarkPath is called, and the built object passes that null
         * through getWaterMarkPath.
         */
        String _WaterMarkPath;

        public Builder setWaterMarkPath(String val) {
            _WaterMarkPath = val;
            return this;
        }

        /**
         * Left unset this is 0, which matches WATER_MARK_POSITION_RIGHT_BOTTOM.
         */
        int _WaterMarkPosition;

        public Builder setWaterMarkPosition(int val) {
            _WaterMarkPosition = val;
            return this;
        }

        int _CameraFacing = 0;

        public Builder setCameraFacing(int val) {
            _CameraFacing = val;
            return this;
        }


        /**
         * Default beauty level of 80, used until setBeautyProgress is called.
         */
        int _BeautyProgress = 80;

        public Builder setBeautyProgress(int val) {
            _BeautyProgress = val;
            return this;
        }

        boolean _BeautySkinOn = false;

        public Builder setBeautySkinOn(boolean beautySkinOn) {
            this._BeautySkinOn = beautySkinOn;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values, so one Builder can
         * produce several differing objects.
         */
        public VideoCreateInfo build() {
            return new VideoCreateInfo(this);
        }
    }
}
