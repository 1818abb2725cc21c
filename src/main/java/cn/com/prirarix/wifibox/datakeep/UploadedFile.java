/*
 * Keeps one uploaded flag per file name in the private preferences file UPLOADEDFILE, using the
 * file name itself as the key.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存已上传的文件
 */

public class UploadedFile {
    private final String UPLOADEDFILE ="UPLOADEDFILE";

    public void writeUploadedFile(Context context,String fileName,boolean isuploaded){
        SharedPreferences.Editor editor = context.getSharedPreferences(UPLOADEDFILE, 0).edit();
        editor.putBoolean(fileName,isuploaded);
        editor.commit();
    }

     public boolean  readUploadedFile(Context context,String fileName){
        SharedPreferences sp = context.getSharedPreferences(UPLOADEDFILE, 0);
        // A name never written reads as true, so only an explicit false write marks a file as not
        // uploaded.
        boolean isUploaded = sp.getBoolean(fileName, true);
        return isUploaded;
    }

    public void clearUploadedFile(Context context,String fileName){
        SharedPreferences.Editor editor = context.getSharedPreferences(UPLOADEDFILE, 0).edit();
        // Writes true, the same value an unknown name reads as.
        editor.putBoolean(fileName, true);
        editor.commit();
    }

}
