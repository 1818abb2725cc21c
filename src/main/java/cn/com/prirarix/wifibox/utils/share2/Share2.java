/*
 * Sends one ACTION_SEND intent built from values the Builder fixes at build time. The content type
 * decides whether the payload goes in as text or as a stream Uri. The request code decides between
 * startActivityForResult and startActivity. The Builder defaults to the file type and to -1, which
 * means no result is requested.
 */
package cn.com.prirarix.wifibox.utils.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Shares text or a file through the system chooser. Built with Share2.Builder.
 */
public class Share2 {
    private final Activity activity;
    private final String contentType;
    private final String title;
    private final String textContent;
    private final Uri shareFileUri;
    private final int requestCode;

    private Share2(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.title = builder.title;
        this.textContent = builder.textContent;
        this.shareFileUri = builder.shareFileUri;
        this.requestCode = builder.requestCode;
    }

    /**
     * Opens the chooser; with a request code set, for a result.
     */
    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        // The type is compared with equals on the constant, so a null type takes the file branch;
        // a file type with no Uri sends an intent with no payload at all.
        if (ShareContentType.TEXT.equals(contentType)) {
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
        } else if (shareFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            // The read grant lets the chosen app open the content Uri carried in EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // An empty or null title passes null, so the chooser keeps its own default heading.
        Intent chooser = Intent.createChooser(intent, TextUtils.isEmpty(title) ? null : title);
        // -1 is the only value meaning no result; any other code, 0 included, starts the chooser
        // for a result.
        if (requestCode != -1) {
            activity.startActivityForResult(chooser, requestCode);
        } else {
            activity.startActivity(chooser);
        }
    }

    /**
     * Each setter returns this so calls chain. Only the activity is required, and it is not
     * checked for null before shareBySystem uses it.
     */
    public static class Builder {
        private final Activity activity;
        private String contentType = ShareContentType.FILE;
        private String title;
        private String textContent;
        private Uri shareFileUri;
        private int requestCode = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
