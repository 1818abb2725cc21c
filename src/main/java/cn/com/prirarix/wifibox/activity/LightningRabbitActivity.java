/*
 * Presents a support menu in which each tile opens a fixed web page inside
 * ExplorerDetailOverWriteActivity, titled with the lightning_rabbit string. onCreate looks up
 * thirteen tiles and passes each one with its URL to click. The single RelativeLayout tile goes to
 * clickRelativeLayout instead. The two helpers differ only in the view type they accept. The
 * action bar's up arrow finishes the activity.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.prirarix.wifibox.R;

public class LightningRabbitActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linghting_rabbit);

        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar or this line throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout ruiyi = (LinearLayout) findViewById(R.id.ruiyi);
        LinearLayout cloudDesktop = (LinearLayout) findViewById(R.id.cloud_desktop);
        LinearLayout securityProducts = (LinearLayout) findViewById(R.id.security_products);
        LinearLayout switches = (LinearLayout) findViewById(R.id.switches);
        LinearLayout gateway = (LinearLayout) findViewById(R.id.gateway);
        LinearLayout authenticationBilling = (LinearLayout) findViewById(R.id.authentication_billing);
        LinearLayout wireless = (LinearLayout) findViewById(R.id.wireless);
        LinearLayout router = (LinearLayout) findViewById(R.id.router);
        LinearLayout applicationSoftware = (LinearLayout) findViewById(R.id.application_software);
        RelativeLayout more = (RelativeLayout) findViewById(R.id.more);
        LinearLayout secondEquipment = (LinearLayout) findViewById(R.id.second_equipment);
        LinearLayout warrantyQuery = (LinearLayout) findViewById(R.id.warranty_query);
        LinearLayout independentServices = (LinearLayout) findViewById(R.id.independent_repair_service);


        // The first tile uses its own sysNum value with no robotFlag; the next eight share one
        // sysNum and differ only by robotFlag 1 to 8.
        click(ruiyi, "https://www.sobot.com/chat/pc/index.html?sysNum=SOBOT_SYS_NUM_A");
        click(cloudDesktop, "https://www.sobot.com/chat/pc/index.html?sysNum=SOBOT_SYS_NUM_B&robotFlag=4");
        click(securityProducts, "https://www.sobot.com/chat/pc/index.html?sysNum=SOBOT_SYS_NUM_B&robotFlag=6");
        click(switches, "https://www.sobot.com/chat/pc/index.html?sysNum=SOBOT_SYS_NUM_B&robotFlag=1");
        click(gateway, "https://www.sobot.com/chat/pc/index.html?sysNum=SOBOT_SYS_NUM_B&robotFlag=3");
        click(authenticationBilling, "https://www.sobot.com/chat/pc/index.html?sysNum=SOBOT_SYS_NUM_B&robotFlag=5");
        click(wireless, "https://www.sobot.com/chat/pc/index.html?sysNum=SOBOT_SYS_NUM_B&robotFlag=2");
        click(router, "https://www.sobot.com/chat/pc/index.html?sysNum=SOBOT_SYS_NUM_B&robotFlag=7");
        click(applicationSoftware, "https://www.sobot.com/chat/pc/index.html?sysNum=SOBOT_SYS_NUM_B&robotFlag=8");
        // "more" is the only RelativeLayout tile, which is why it goes through the separate
        // helper.
        clickRelativeLayout(more, "http://repair.vendor.example:8888/PSystem/f/robot/");
        click(secondEquipment, "http://www.equipment-partner.example/SysSet/Home/Equipment");
        click(warrantyQuery, "http://www.vendor.example/fw/bx/");
        click(independentServices, "http://bestservice.vendor.example/warrantyquerymenu?openid=YOUR_OPENID");


    }

    /**
     * url is final so the anonymous listener can capture it; each tile keeps its own URL, while
     * the title string is resolved when the tile is tapped.
     */
    public void click(LinearLayout linearLayout, final String url) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared browser screen, passing the URL and title as extras named "url"
                // and "title".
                Intent intent = new Intent(getApplicationContext(), ExplorerDetailOverWriteActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.lightning_rabbit));
                startActivity(intent);
            }
        });
    }


    /**
     * Same behaviour as click, but it accepts a RelativeLayout.
     */
    public void clickRelativeLayout(RelativeLayout linearLayout, final String url) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ExplorerDetailOverWriteActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.lightning_rabbit));
                startActivity(intent);
            }
        });
    }


    /**
     * Up navigation finishes this activity; the superclass result is still returned for every
     * item, including home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
