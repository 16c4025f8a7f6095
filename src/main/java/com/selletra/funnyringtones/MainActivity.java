/*
 * Builds the main tab screen. Each subfolder under the asset folder "tabs" becomes one tab. That
 * tab's content is a TabCActivity, started with the folder's file names and the folder's name as
 * intent extras. Each tab's label and icon come from util, keyed by "tab" plus the folder name.
 * Every time the activity starts, it also creates a folder path on external storage.
 */
package com.selletra.funnyringtones;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.wCsTdXBWD.cXWisjkXK90854.Airpush;

import java.io.File;
import java.io.IOException;

public class MainActivity extends TabActivity {

    private AssetManager am;
    private TabHost tabs;
    private Utils util;

    private void addTab(String tabRef, String[] sounds) {
        String tabName = util.getStringResourceByName(tabRef);
        Drawable icon = util.getDrawableResourceByName(tabRef);
        tabs.addTab(tabs.newTabSpec(tabRef).setIndicator(generateTabView(tabName, icon)).
                setContent(generateTab(sounds, tabRef.replace("tab","")))
        );
    }

    private Intent generateTab(String[] sounds, String tab) {
        Intent intent = new Intent().setClass(this, TabCActivity.class);
        intent.putExtra("sounds", sounds);
        intent.putExtra("tab", tab);
        return intent;
    }

    private View generateTabView(String tabname, Drawable icon) {
        View v = getLayoutInflater().inflate(R.layout.tabhead, null);
        ImageView iv = v.findViewById(android.R.id.icon);
        iv.setImageDrawable(icon);
        TextView tv = v.findViewById(android.R.id.title);
        tv.setText(tabname);
        return v;
    }

    /**
     * Initializes Tabs
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout);

        am = getAssets();
        tabs = getTabHost();
        util = new Utils(this);
        tabs.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

        //airpush
        Airpush  airpushutil = new Airpush(getApplicationContext());
        airpushutil.startPushNotification(false);

        try {
            // am.list returns bare entry names, so each one is joined back onto "tabs/". If
            // listing throws, tabs added before the failure stay and the rest are skipped.
            String[] list = am.list("tabs");

            for(String tab : list) {
                //read all directories
                String[] sounds = am.list("tabs/" + tab);
                addTab("tab" + tab, sounds);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.exit:
                finish();
                break;
            default:
                break;
        }
        // Returns false for every item, including exit after finish has been called.
        return false;
    }

    private void initDirs(){
        File external = Environment.getExternalStorageDirectory();

        String path = external.getPath() +
                "/" + this.getString(R.string.maindir) +
                "/" + this.getString(R.string.subdir) +
                "/";
        File mainPath = new File(path);

        // mkdirs also creates missing parent folders. Its result is ignored, so an existing folder
        // and a failed create both pass silently.
        mainPath.mkdirs();
    }

    @Override
    protected void onStart() {
        //create directory on sdcard
        initDirs();
        super.onStart();
    }
}
