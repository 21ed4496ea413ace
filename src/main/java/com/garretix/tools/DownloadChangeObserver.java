/*
 * Content observer that, on each change, passes the download manager and download id stored by
 * setDownloadMsg to UpdateDialog.queryDownloadStatus. Until setDownloadMsg runs, null and 0 are
 * passed.
 */
package com.garretix.tools;

import android.app.DownloadManager;
import android.database.ContentObserver;
import android.os.Handler;

import com.garretix.view.UpdateDialog;

/**
 * 下载状态监听器
 * 
 */
public class DownloadChangeObserver extends ContentObserver
{
    
    private DownloadManager downloadManager;
    
    private long lastDownloadId;
    
    public DownloadChangeObserver(Handler handler)
    {
        // The handler decides which thread onChange runs on.
        super(handler);
    }
    
    /**
     * 更新下载状态
     */
    @Override
    public void onChange(boolean selfChange)
    {
        UpdateDialog.queryDownloadStatus(downloadManager, lastDownloadId);
    }
    
    /**
     * @param downloadManager
     * @param lastDownloadId
     */
    public void setDownloadMsg(DownloadManager downloadManager, long lastDownloadId)
    {
        this.downloadManager = downloadManager;
        this.lastDownloadId = lastDownloadId;
        
    }
    
}
