/*
 * Shows an intro screen with two actions: picking a gallery photo, which is handed to
 * PutMyAPActivity as a URI, and opening MyAPAlbumActivity directly. Results return through
 * onActivityResult and are told apart by the two request codes. Resume and pause are reported to
 * UmengUtils.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.UmengUtils;

public class PutAPIntroActivity extends PermissionMgrActivity {

    private Context mContext;
    private String TAG="QQ";

    private final static int REQUEST_CODE_PUTAP = 8;

    /**
     * Request code for the gallery pick started in onBeginDrawClick; it differs from
     * REQUEST_CODE_PUTAP so the two results can be told apart.
     */
    private final static int GET_AP_PHOTO = 7;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_ap_intro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.tool_putap);
        mContext=PutAPIntroActivity.this;
    }

    public void onBeginDrawClick(View v){
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GET_AP_PHOTO);
    }

    public void onOpenAlbumClick(View v){
       Intent intentAlbum=new Intent(mContext, MyAPAlbumActivity.class);
        startActivity(intentAlbum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_AP_PHOTO:
                // Both RESULT_OK and a returned intent are needed, so a cancelled pick does
                // nothing. The URI travels as a string under ImageUri, and FromActivity is set to
                // 1.
                if (resultCode==RESULT_OK){//从相册选择了图片作为背景，回调参数中返回了图片uri
                    if (data!=null){
                        Intent intent = new Intent(mContext, PutMyAPActivity.class);
                        Bundle b = new Bundle();
                        b.putString("ImageUri",data.getData().toString());
                        b.putInt("FromActivity",1);//打开图片
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
                break;

            case REQUEST_CODE_PUTAP:
                OldUserNameData oldUserNameData = new OldUserNameData().readUserName(mContext);
                // The album opens only when the stored user type is non-empty and not "3"; in
                // every other case the user stays on this screen.
                if (!(oldUserNameData.getUserType().equals(""))&&!(oldUserNameData.getUserType().equals("3"))){
                    Intent intentAlbum=new Intent(mContext, MyAPAlbumActivity.class);
                    startActivity(intentAlbum);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        // Returns false for every item, home included, so the event is never reported as handled
        // here.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

}
