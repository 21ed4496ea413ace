/*
 * Manages the one Project open in a workspace directory: creating, loading from a file URI,
 * editing clips, saving and removing it. Each load, unload or create notifies the registered
 * listeners with the current project, which may be null. Clips removed with removeLastClip wait in
 * a pending list, and their video and .jpg files are deleted only on save or on remove. Unloading
 * clears that list without deleting any files.
 */
package com.duanqu.qupai;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.base.common.util.BeanUtil;
import com.base.common.util.FileUtil;
import com.duanqu.qupai.media.ThumbnailUtil;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectManager;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.project.jackson.ProjectMarshaller;

import java.io.File;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ProjectConnection {

    private static final String TAG="Project";

    public interface OnChangeListener {
        public void onChange(ProjectConnection connection, Project project);
    }

    private final ProjectMarshaller _Marshaller = new ProjectMarshaller();
    /**
     * Listeners are called in the order they were added; the same listener can be added twice and
     * is then called twice.
     */
    private final ArrayList<OnChangeListener> _OnChangeListenerList = new ArrayList<OnChangeListener>();
    /**
     * Clips whose files are deleted by commitPendingDeleteList on the next save or remove.
     */
    private final ArrayList<Clip> _PendingDeleteList = new ArrayList<Clip>();
    private final ProjectManagerClient _Client = new ProjectManagerClient();
    private final File _WorkspaceDir;

    protected Uri _ProjectUri;

    protected Project _Project;

    public ProjectConnection(Context context, String workspaceName){
        this._WorkspaceDir = ProjectManager.getDefaultWorkspaceDir(context, workspaceName);
    }

    /**
     * Without a URI it just notifies. With a URI but no project loaded, it retries the load, which
     * also notifies. With a project already loaded it does nothing.
     */
    public void onProjectListChange(ProjectManagerClient client) {

        if (_ProjectUri == null) {
            dispatchChange();
        } else if (_Project == null) {
            loadProject();
        }
    }


    public void addOnChangeListener(OnChangeListener l){
        _OnChangeListenerList.add(l);
    }

    public void removeOnChangeListener(OnChangeListener l){
        _OnChangeListenerList.remove(l);
    }

    public Uri getProjectUri() {
        return _ProjectUri;
    }

    /**
     * Order matters: unload first so the old project and its pending deletions are dropped, then
     * load the new URI, then notify once. A null URI leaves nothing loaded.
     */
    public void setProjectUri(Uri projUri) {
        internalUnloadProject();
        _ProjectUri = projUri;
        internalLoadProject();
        dispatchChange();
    }

    public Project getProject() {
        return _Project;
    }

    private void internalLoadProject(){
        if (_ProjectUri != null) {

            String path = _ProjectUri.getPath();
            // The project directory is the parent of the project file. The project is set only
            // when the path is non-empty, the parent exists and unmarshalling returns non-null, so
            // a failed load leaves _Project as it was.
            if (TextUtils.isEmpty(path) == false) {
                File projFile = new File(path);
                File projDir = projFile.getParentFile();

                if (projDir != null) {

                    Project proj = _Marshaller.unmarshall(projFile);

                    if (proj != null) {

                        proj.setProjectDir(projDir, projFile);
                        _Project = proj;
                    }
                }
            }
        }
    }

    public void loadProject(){
        internalLoadProject();
        dispatchChange();
    }

    @Nullable
    public File newFile(@Nonnull String trackID, @Nonnull String extension){
        File out = null;
        if (_Project.getLayoutVersion() == 2){
            File dir = _Project.getProjectDir();
            if (dir.isDirectory() || dir.mkdirs()){
                long now = System.currentTimeMillis();
                out = new File(dir, String.format("%s-%X%s", trackID, now, extension));
            }
        }
        return out;
    }

    @Nullable
    public File newFile(@Nonnull Track track, @Nonnull String extension){
        return newFile(track.id, extension);
    }

    public String newFilename(String extension){
        // Uses an empty track id, so names look like "-FF.mp4".
        File out = newFile("", extension);
        return out == null ? null : out.getAbsolutePath();
    }


    public void createNewProject(){

        if(_WorkspaceDir != null) {
            // Does nothing when the workspace directory could not be resolved. Otherwise the URI
            // is taken from the new project, so the pair stays consistent.
            _Project = ProjectUtil.newProject(_WorkspaceDir);
            _ProjectUri=_Project.getUri();
            dispatchChange();
        }
    }

    public void addClip(Clip clipInfo){
        // A null clip is ignored. Otherwise the clip is appended to the primary track and the
        // preview is flagged for regeneration.
        if(clipInfo==null)return;
        _Project.getPrimaryTrack().addClip(clipInfo);
        _Project.setGeneratePreview(true);
    }


    public void saveProject(){
        if(_Project != null) {
            // An empty project is deleted, not written.
            if (_Project.isEmpty()) {
                removeProject();
            } else {
                internalSave();
            }
        }
    }

    private void internalSave() {
        File dir = _Project.getProjectDir();
        if (dir.isDirectory() == false) {
            Log.e(TAG, "project dir does not exist, write failed: " + dir);
        } else {

            File file = _Project.getProjectFile();
            // The thumbnail comes from the first clip of the primary track and is written next to
            // its video as videoFile + ".jpg". If it fails, the failure is logged and the save
            // goes on.
            Clip clipInfo = _Project.getPrimaryTrack().getClip(0);
            String videoPath = clipInfo.videoFile;
            Matrix dispMatrix = clipInfo.getDisplayMatrix();

            String thumbnailFile = clipInfo.videoFile + ".jpg";
            if ( ! ThumbnailUtil.createVideoThumbnail(videoPath, dispMatrix, thumbnailFile)) {
                Log.e(TAG, "failed to generate video thumbnail for " + videoPath);
            }
            _Project.setThumbnailFile(new File(thumbnailFile));
            _Project.updateModifiedTime();

            _Marshaller.marshall(_Project, file);

            // Pending clip files are deleted only after the project file has been written.
            commitPendingDeleteList();
        }
    }

    private void internalUnloadProject(){
        _ProjectUri = null;

        if (_Project != null) {
            _Project = null;
            // Pending deletions are discarded without deleting files, so those clips' files stay
            // on disk.
            _PendingDeleteList.clear();
        }
    }

    public void unloadProject(){
        internalUnloadProject();
        dispatchChange();
    }

    public void removeProject(){

        if(_Project != null) {
            // The URI is captured before unloadProject, because unloading nulls _Project;
            // listeners are notified before the client removes the project.
            commitPendingDeleteList();

            Uri uri = _Project.getUri();

            unloadProject();

            _Client.removeProject(uri);
        }
    }

    public void removeLastClip(Clip clipInfo) {
        Track track = _Project.getPrimaryTrack();

        if (!track.isEmpty()) {
            Clip clip = track.removeLastClip();

            // When clipInfo is given, properties are copied between the removed clip and it
            // through BeanUtil.
            if (clipInfo != null) {
                BeanUtil.copyProperties(clip, clipInfo);
            }

            // The file deletion is deferred until the next save or remove.
            _PendingDeleteList.add(clip);
            _Project.setGeneratePreview(true);
        }
    }

    private void commitPendingDeleteList(){

        for (Clip clip : _PendingDeleteList) {
            FileUtil.delete(clip.videoFile);
            FileUtil.delete(clip.videoFile +".jpg");
        }
        _PendingDeleteList.clear();
    }

    private void dispatchChange() {

        for (OnChangeListener l : _OnChangeListenerList) {
            l.onChange(this, _Project);
        }
    }

    public boolean isSaved(){
        // "Saved" means the project file exists on disk.
        return _Project == null ? false : _Project.getProjectFile().exists();
    }

    public void abandonProject() {

        if(_Project!=null) {
            // A project that was saved before is only unloaded. One that was never written is
            // removed along with its pending files.
            if (isSaved()) {
                unloadProject();
            } else {
                removeProject();
            }
        }
    }

    public boolean isEmpty() {
        return _Project == null ? true : _Project.isEmpty();
    }
}
