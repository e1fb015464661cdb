/*
 * Shows one goods list under a title bar. The title and the filter, fl_index, paixu and outId
 * extras come from the starting intent, and the list itself is a PdLiveFragment put into
 * frag_container. Missing int extras fall back to 0, and a missing title shows as empty text.
 */
package com.xk.span.zutuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.ui.fragment.PdLiveFragment;

/**
 * One category list (filter, category, sort or outlet from the extras) under a title bar.
 */
public class PdLiveActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_pd_live);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        ((TextView) findViewById(R.id.text_title)).setText(title == null ? "" : title);
        findViewById(R.id.linear_back).setOnClickListener(this);
        // Only on a first start: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag_container, PdLiveFragment.newInstance(intent.getIntExtra("filter", 0),
                            intent.getIntExtra("fl_index", 0), intent.getStringExtra("paixu"), intent.getIntExtra("outId", 0)))
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linear_back) {
            finish();
        }
    }
}
