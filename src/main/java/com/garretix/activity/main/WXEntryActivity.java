/*
 * Handles WeChat callbacks entirely through the inherited Umeng WXCallbackActivity.
 */
package com.garretix.activity.main;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
