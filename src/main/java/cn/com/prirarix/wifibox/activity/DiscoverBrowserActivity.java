package cn.com.prirarix.wifibox.activity;

/**
 * The same in-app browser as ExplorerDetailActivity, for Discover articles (extra "url").
 */
public class DiscoverBrowserActivity extends ExplorerDetailActivity {
}
