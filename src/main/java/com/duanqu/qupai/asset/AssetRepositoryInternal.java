/*
 * Abstract extension of AssetRepository that adds internal asset operations: a DownloadManager for
 * paster categories, local-info lookup by resource ID, resource item updates and adding an asset.
 */
package com.duanqu.qupai.asset;

import android.app.DownloadManager;

import com.duanqu.qupai.bean.PasterLocalInfo;
import com.duanqu.qupai.bean.ResourceItem;

public abstract class AssetRepositoryInternal extends AssetRepository {
    public abstract DownloadManager getPasterCategoryDownload();

    public abstract PasterLocalInfo getLocalInfo(long resourceID);

    public abstract void updateResourceItem(ResourceItem resourceItem);

    public abstract boolean addAsset(AssetInfo assetInfo);
}
