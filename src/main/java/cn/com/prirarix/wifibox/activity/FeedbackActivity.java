package cn.com.prirarix.wifibox.activity;

/**
 * The feedback form; FeedbackActivity_bak holds the whole screen.
 */
public class FeedbackActivity extends FeedbackActivity_bak {
}
