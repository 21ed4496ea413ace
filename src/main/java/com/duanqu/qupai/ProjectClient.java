/*
 * Wraps one Project together with an asset repository and scene and sound factories built from the
 * caller's clients. Setters change the project's MV, audio mix, volumes, color effect and
 * watermark, and OR CHANGE_BIT_* flags into a dirty mask that commit() clears. update(), which
 * onStart() runs, drops audio-mix overrides whose assets no longer resolve in the repository. The
 * write* methods pass the project and an options object to a factory, which returns the output
 * file; newSceneOptions and newSoundOptions fill those options with the duration limit. A separate
 * map remembers the music first chosen for each MV path.
 */
package com.duanqu.qupai;

import android.util.Log;

import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.stage.SceneFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProjectClient {

    /**
     * Each flag is a distinct single bit, so several can be ORed into _DirtyBits and tested one by
     * one.
     */
    public static final int CHANGE_BIT_AUDIO_MIX_WEIGHT = 1;
    public static final int CHANGE_BIT_AUDIO_MIX = 1 << 1;
    public static final int CHANGE_BIT_COLOR_EFFECT = 1 << 2;
    public static final int CHANGE_BIT_MV = 1 << 3;
    public static final int CHANGE_BIT_DIY_ANIMATION = 1 << 4;
    public static final int CHANGE_BIT_DUBBING = 1 << 5;
    /**
     * Union of the audio-mix, MV and DIY-animation bits: 2 | 8 | 16 = 26.
     */
    public static final int CHANGE_BIT_RENDER_MODE = CHANGE_BIT_AUDIO_MIX | CHANGE_BIT_MV | CHANGE_BIT_DIY_ANIMATION;
    /**
     * Every bit except the sign bit is set, so this mask covers each flag defined above.
     */
    public static final int CHANGE_BIT_ALL = 0x7FFFFFFF;
    
    private static final int CURRENT_VERSION = 1;
    private static final String TAG="ProjectClient";
    private final SoundProjectFactory _SoundFactory;
    private final AssetRepository _Repo;
    private final SceneFactory _SceneFactory;

    /**
     * Can be null. Getters with a null check then return null, false or 0. The setters, write
     * methods and path getters dereference it, so they need a loaded project.
     */
    private Project _Project;

    //保存上一次使用过的mv及配乐
    private HashMap<String,String> _UsedMvMusicList= new HashMap<String, String>();
    //用来标志哪些属性有改变
    private int _DirtyBits=0;
    //限制时长
    private double _DurationLimit = 15;

    /**
     * Both factories are created here from the clients, so each ProjectClient owns its own
     * SceneFactory and SoundProjectFactory.
     */
    public ProjectClient(Project proj,AssetRepository  assetRepository, SceneFactory.Client sceneClient, SoundProjectFactory.Client soundClient){
        this._Project = proj;
        this._Repo = assetRepository;
        this._SceneFactory=new SceneFactory(sceneClient);
        this._SoundFactory=new SoundProjectFactory(soundClient);
    }

    /**
     * 此Project是否已经使用过外置音乐
     */
    public boolean isDubbed(){
        // "dubbing" is the same track id that setPrimaryAudioWeight and removeDubbingTrack look
        // up.
        Track track = _Project.getTrackByID("dubbing");
        return track != null && !track.isEmpty();
    }

    public void onStart(){
        long entryTimeMills=System.currentTimeMillis();
        // Without a project there is nothing to validate; otherwise update() runs and the elapsed
        // time is logged.
        if (_Project == null){
            return;
        }
        Log.d("TIMEEDIT", "updateUsedMvMusicList耗时 ：" + (System.currentTimeMillis() - entryTimeMills));
        //确定project中mv依赖是否存在 不存在则删除
        update();
        Log.d("TIMEEDIT", "update耗时 ：" + (System.currentTimeMillis() - entryTimeMills));
        Log.d("TIMEEDIT", "notifyChange耗时 ：" + (System.currentTimeMillis() - entryTimeMills));
    }
    //判断依赖的MV配乐素材是否都存在,不存在的项从project中删除
    public void update() {
        if(_Project!=null){
            final Map<String, String> audioMix = _Project.getAudioMixOverride();
            final Iterator<Map.Entry<String, String>> it = audioMix.entrySet().iterator();
            // Keys are collected here and removed after the loop, because removing through the map
            // while its entry iterator is live would break the iteration.
            Map<String, String> removeMap = new HashMap<String, String>();
            while (it.hasNext()) {
                final Map.Entry<String, String> e = it.next();
                final String key = e.getKey();
                final String audioMixUri = e.getValue();
                // An entry with a null URI is kept, because there is no asset id to check.
                if (audioMixUri != null) {
                    // The URI is reduced to an asset id. If the repository cannot resolve that id,
                    // the entry is queued for removal.
                    long assetID = ProjectUtil.getAssetUID(audioMixUri);
                    if (_Repo.resolveAsset(assetID) == null) {
                        // remove specified "custom" audioMix Uri from project
                        removeMap.put(key, audioMixUri);
                    }
                }
            }

            for (String key:removeMap.keySet()){
                audioMix.remove(key);
            }
        }
    }

    /**
     * Records the music only when the MV path is absent or mapped to null, and returns true only
     * then. Example: ("a","m1") returns true; a later ("a","m2") returns false and "a" keeps "m1".
     */
    public boolean setMvMusic(String mvPath, String musicPath){
        boolean isChanged = false;
        if( !_UsedMvMusicList.containsKey(mvPath) || _UsedMvMusicList.get(mvPath) == null){
            _UsedMvMusicList.put(mvPath, musicPath);
            isChanged = true;
        }
        return isChanged;
    }


    public String getMvMusic(String mvPath){
        return  _UsedMvMusicList.get(mvPath);
    }

    /**
     * Returns the live map, not a copy, so edits made through it are seen by getMvMusic and
     * setMvMusic.
     */
    public HashMap<String, String> getUsedMvMusicList() {
        return _UsedMvMusicList;
    }

    /**
     * Replaces the map reference, so later lookups and writes go to the caller's map.
     */
    public void setUsedMvMusicList(HashMap<String, String> usedMvMusicList) {
        this._UsedMvMusicList = usedMvMusicList;
    }

    public Project getProject() {
        return this._Project;
    }

    public SceneFactory getSceneFactory() {
        return _SceneFactory;
    }

   
    //生成声音数据
    public File writeSound(SoundProjectFactory.SoundOptions options) {
        // options usually come from newSoundOptions, so they carry the current duration limit.
        return _SoundFactory.writeProject(_Project, options);
    }
  //生成YUV Scene
    public File writeYUVScene(SceneFactory.SceneOptions options, String sceneDirPath) {
        return _SceneFactory.writeYUVScene(_Project, sceneDirPath, options);
    }    
    //生成scene
    public   File writeScene(SceneFactory.SceneOptions options, String sceneDirPath) {
        return _SceneFactory.writeScene(_Project, sceneDirPath, options);
    } 
    public String getPreviewThumbnailPath() {
        return _Project.getPreviewThumbnailPath();
    }

    public String getExportThumbnailPath() {
        return _Project.getExportThumbnailPath();
    }

    public String getExportThumbnailWithoutAnimationPath() { return _Project.getExportThumbnailWithoutAnimationPath(); }

    public String getRenderOutputFilePath() {
        return _Project.getExportPath();
    }

    public void setWaterMarkPosition(int position) {
        _Project.setWaterMarkPosition(position);
    }

    /**
     * 设置mv
     * @param mv
     */
    public void setMV(String mv){
        _Project.setVideoMV(mv);
        // Changing the MV sets the weight, MV and audio-mix bits.
        _DirtyBits = _DirtyBits |
                CHANGE_BIT_AUDIO_MIX_WEIGHT|
                CHANGE_BIT_MV|
                CHANGE_BIT_AUDIO_MIX
        ;
    }

    public void setAudioMix(String audioMixURI) {
        // The URI is registered both as an override and as the current mix. That override map is
        // what update() later prunes when an asset no longer resolves.
        _Project.addAudioMixOverride(audioMixURI);
        _Project.setAudioMix(audioMixURI);
        _DirtyBits=_DirtyBits | CHANGE_BIT_AUDIO_MIX_WEIGHT|CHANGE_BIT_AUDIO_MIX;
    }

    /**
     * v is the weight of the original audio, and the other source gets 1 - v. Example: v = 0.3
     * with a non-empty dubbing track sets that track's volume to 0.7.
     */
    public void setPrimaryAudioWeight(float v) {
        Track tk = _Project.getTrackByID("dubbing");
        // If there is no dubbing track, or it is empty, the target depends on the project. With an
        // MV, v is added as a volume override. With an audio mix, the mix gets 1 - v. Otherwise
        // the primary audio gets v itself.
        if( tk==null || tk.isEmpty() ){
            if( _Project.getVideoMV()!=null ){
                _Project.addAudioVolumeOverride(v);
            }else if (_Project.getAudioMix()!=null) {
                _Project.setAudioMixVolume(1 - v);
            } else {
                _Project.setPrimaryAudioVolume(v);
            }
        }else  {
            tk.setVolume(1-v);
        }
        _DirtyBits=_DirtyBits | CHANGE_BIT_AUDIO_MIX_WEIGHT;
    }


    public void commit(){
        // Clears the mask only when some bit is set; the captured value is not passed anywhere.
        if (_DirtyBits!=0){
            int bit=_DirtyBits;
            _DirtyBits=0;
        }
    }


    public String getVideoMV() {
        return _Project == null ? null : _Project.getVideoMV();
    }

    public String getColorEffect() {
        return _Project == null ? null : _Project.getColorEffect();
    }

    public void setColorEffect(String filepath) {
        _Project.setColorEffect(filepath);
    }

    /**
     * Returns null when there is no project, when there is no resolved mix URI, or when the
     * repository cannot resolve the URI's asset id.
     */
    public AssetInfo getResolvedAudioMix() {
        AssetInfo result = null;
        if (_Project != null) {
            final String audioMixUri = _Project.getResolvedAudioMix();
            if (audioMixUri != null) {
                long assetID = ProjectUtil.getAssetUID(audioMixUri);
                result = _Repo.resolveAsset(assetID);
            }
        }
        return result;
    }

    public float getResolvedPrimaryAudioVolume() {
        return _Project == null ? 0.0f : _Project.getResolvedPrimaryAudioVolume();
    }

    public boolean willGenerateMV() {
        return _Project == null ? false : _Project.willGenerateMV();
    }

    public boolean hasProject(){
        return _Project!=null;
    }


    public void setDurationLimit(double durationLimit) {
        this._DurationLimit = durationLimit;
    }

    /**
     * The scene options get the duration limit and BuildOption.DEFAULT_FRAME_RATE, which is 25.
     */
    public SceneFactory.SceneOptions newSceneOptions() {
        SceneFactory.SceneOptions out = new SceneFactory.SceneOptions();
        out.durationLimit = _DurationLimit;
        out.frameRate = BuildOption.DEFAULT_FRAME_RATE;
        return out;
    }

    public SoundProjectFactory.SoundOptions newSoundOptions() {
        SoundProjectFactory.SoundOptions out = new SoundProjectFactory.SoundOptions();
        out.durationLimit = _DurationLimit;
        return out;
    }

    public void setWaterMarkPath(String path) {
        _Project.setWaterMarkPath(path);
    }

    public Track getPrimaryTrack() {
        return _Project == null ? null : _Project.getPrimaryTrack();
    }
    public void removeDubbingTrack() {
        // Removing the track only raises CHANGE_BIT_DUBBING; no other flags change.
        _Project.removeTrack("dubbing");
        _DirtyBits=_DirtyBits | CHANGE_BIT_DUBBING;
    }
}
