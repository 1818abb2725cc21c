package cn.com.prirarix.wifibox.utils.share2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分享内容的 MIME 类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
    /**文字*/
    String TEXT = "text/plain";
    /**图片*/
    String IMAGE = "image/*";
    /**音频*/
    String AUDIO = "audio/*";
    /**视频*/
    String VIDEO = "video/*";
    /**文件*/
    String FILE = "*/*";
}
