/*
 * Shows a menu of SOS settings. The back icon closes it, the watch row opens SOSActivity and the
 * crutch row opens CrutchSOSActivity. One onClick dispatches all three by view id.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SosSetActivity extends Activity implements View.OnClickListener{
    private ImageView back;
    private LinearLayout sos_set_watch, sos_set_crutch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_set);
        // init must run before setListener, because the listeners attach to the views it finds.
        init();
        setListener();
    }

    // ├──初始化
    public void init(){
        back = (ImageView) findViewById(R.id.back);
        sos_set_watch = (LinearLayout) findViewById(R.id.sos_set_watch);
        sos_set_crutch = (LinearLayout) findViewById(R.id.sos_set_crutch);
    }

    // ├──控件监听
    public void setListener(){
        back.setOnClickListener(this);
        sos_set_watch.setOnClickListener(this);
        sos_set_crutch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row starts its own activity and leaves this one open; only back finishes it.
        switch (v.getId()) {
            case R.id.back:
                SosSetActivity.this.finish();
                break;
            case R.id.sos_set_watch:
                Intent i = new Intent(SosSetActivity.this, SOSActivity.class);
                startActivity(i);
                break;
            case R.id.sos_set_crutch:
                Intent intent=new Intent(this,CrutchSOSActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    }
