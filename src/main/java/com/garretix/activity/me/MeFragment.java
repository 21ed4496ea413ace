/*
 * Hosts the Me tab. It inflates its own layout and a separate info layout, hands both to a
 * MeController that fills the screen, and opens the settings screen from the title button.
 * setWeiboShare must be called before onActivityCreated, because the share object is passed only
 * when the controller is built.
 */
package com.garretix.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.activity.main.BaseFragment;
import com.garretix.controller.MeController;
import com.garretix.tools.CommonTool;

@SuppressLint("NewApi")
public class MeFragment extends BaseFragment {

    private MeController meContorller;
    private ImageView setting;
    private WeiboShare weboShare;
    private View viewscroll;

    public void setWeiboShare(WeiboShare weboShare) {
        this.weboShare = weboShare;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View meFragmentLayout = inflater.inflate(R.layout.me_fragment, container, false);
        // Inflated without a parent; it is only passed on to meContorller.initView.
        viewscroll = inflater.inflate(R.layout.me_fragment_info_layout, null);
        setting = (ImageView) meFragmentLayout.findViewById(R.id.me_fragment_title_setting);
        setting.setOnClickListener(this);
        return meFragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView because it uses getView(), which is set once
        // onCreateView has returned.
        meContorller = new MeController(context, weboShare);
        meContorller.initView(getView(), viewscroll);
        meContorller.initMe();
    }

    public void scrollToTop() {
        // Does nothing until onActivityCreated has created the controller.
        if (meContorller != null)
            meContorller.scrollToTop();
    }

    @Override
    public void onClick(View v) {
        if (CommonTool.isFastDoubleClick(300)) {
            return;
        }
        switch (v.getId()) {
        case R.id.me_fragment_title_setting:
            Intent intent = new Intent("com.garretix.me.setting");
            startActivity(intent);
            break;
        default:
            break;
        }
    }

}
