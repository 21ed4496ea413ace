/*
 * Shows a grid of group cover images fetched from the server, grouped under sticky section
 * headers, and hands the tapped cover's path back to the caller. init wires the views and calls
 * getData, which asks ProtocolManager to post a COVER_SUCCESS message to handler. The handler
 * flattens the returned sections with getGridList and gives the items to the adapter. A tap reads
 * gridI at the clicked position, so gridI and the adapter's data must stay in the same order.
 */
package com.garretix.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garretix.INDModules.stickygridheaders.StickyGridHeadersGridView;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.GroupStickyGridAdapter;
import com.garretix.entity.GridItem;
import com.garretix.entity.Section;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;

import java.util.ArrayList;
import java.util.List;

public class GroupCoverChooseActivity extends BaseActivity {
    private ImageButton back;
    private StickyGridHeadersGridView gridView;
    private GroupStickyGridAdapter adapter;
    private List<Section> sectionList;
    private List<GridItem> gridI;
    private View mLoadingView;
    private static final int COVER_SUCCESS = 0x0111;

    /**
     * For COVER_SUCCESS, msg.obj is cast to a List of Section; a null or empty list leaves the
     * grid as it was.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            mLoadingView.setVisibility(View.GONE);
            switch (msg.what) {
                case COVER_SUCCESS:
                    mLoadingView.setVisibility(View.GONE);
                    sectionList = (List<Section>) msg.obj;
                    if (sectionList == null || sectionList.isEmpty()) {
                        break;
                    }
                    gridI = getGridList(sectionList);
                    // gridI is kept even when empty, but the adapter only receives non-empty data,
                    // so it keeps whatever it showed before.
                    if (gridI != null && !gridI.isEmpty()) {
                        adapter.setData(gridI);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_cover_choose_activity);
        init();
    }

    private void init() {
        back = (ImageButton) findViewById(R.id.group_cover_choose_title_back);
        back.setOnClickListener(this);
        gridView = (StickyGridHeadersGridView) findViewById(R.id.group_cover_choose_grid);
        adapter = new GroupStickyGridAdapter(context);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes straight into gridI, which is the list given to the
                // adapter, so positions match across section headers.
                GridItem gridItem = gridI.get(position);
                setResut(gridItem.getPath());
                finish();
            }
        });

        gridView.setAdapter(adapter);
        mLoadingView = findViewById(R.id.loading_view);
        getData();
    }

    /**
     * Puts the chosen path under the "cover" extra with RESULT_OK; GroupGreateActivity reads that
     * same key in onActivityResult.
     */
    private void setResut(String cover) {
        Intent intent = new Intent();
        intent.putExtra("cover", cover);
        setResult(Activity.RESULT_OK, intent);
    }

    private void getData() {
        ProtocolManager.getGroupeCoverDefines(handler, COVER_SUCCESS);
    }

    /**
     * Flattens the sections in order, tagging each item with its section's index as header id and
     * with the section's name; sections A with covers p1, p2 and B with p3 give p1(0, A), p2(0,
     * A), p3(1, B).
     */
    private List<GridItem> getGridList(List<Section> sectionList){
        List<GridItem> hasHeaderIdList = new ArrayList<GridItem>();

        for (int i = 0;i < sectionList.size(); i++) {
            Section se = sectionList.get(i);
            List<String> pathList = se.getCovers();
            for (int j = 0;j < pathList.size(); j++) {
                String path = pathList.get(j);
                GridItem gridIitem = new GridItem();
                gridIitem.setPath(path);
                gridIitem.setName(se.getName());
                gridIitem.setHeaderId(i);
                hasHeaderIdList.add(gridIitem);
            }
        }
        return hasHeaderIdList;
    }

    @Override
    public void onClick(View v) {
        // 对于短时间内重复按钮不相应
        if (CommonTool.isFastDoubleClick(800)) {
            return;
        }
        switch (v.getId()) {
            case R.id.group_cover_choose_title_back:
                finish();
                break;

            default:
                break;
        }
    }
}
