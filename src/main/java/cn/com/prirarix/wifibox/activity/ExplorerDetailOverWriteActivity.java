package cn.com.prirarix.wifibox.activity;

/**
 * The same in-app browser as ExplorerDetailActivity (extras "url", "title").
 */
public class ExplorerDetailOverWriteActivity extends ExplorerDetailActivity {
}
