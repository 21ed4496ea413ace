/*
 * Holds a resource's local state as an int flag and a file path, and reports whether the flag is 1
 * and the path names an existing file.
 */
package com.duanqu.qupai.bean;

import android.text.TextUtils;

import java.io.File;

/**
 * 资源使用时的本地信息
 *
 */
public class PasterLocalInfo {
    private int isLocal;
    private String localPath;

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        // 去除路径前的"file://"
        if (!TextUtils.isEmpty(localPath) && localPath.startsWith("file://")) {
            localPath = localPath.substring("file://".length());
        }
        this.localPath = localPath;
    }

    public boolean isFileExits() {
        // Only flag value 1 counts as local, and the disk check runs last, so it is skipped when
        // the flag or path already fail.
        return isLocal == 1 && !TextUtils.isEmpty(localPath) && (new File(localPath)).exists();
    }
}
