/*
 * Picks the results fragment by the intent's "tag" extra, builds it with the "key" extra, and puts
 * it into frag_container once.
 */
package com.xk.span.zutuan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.ui.fragment.AppResultFragment;
import com.xk.span.zutuan.ui.fragment.TbResultFragment;

/**
 * Search results for "key": the web-wide results for tag "api", the in-app results otherwise.
 */
public class SearchResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_search_result);
        if (savedInstanceState == null) {
            String key = getIntent().getStringExtra("key");
            // The constant is the receiver, so a missing tag (null) picks the in-app results
            // instead of throwing; only the exact string "api" picks the web-wide ones.
            Fragment fragment = "api".equals(getIntent().getStringExtra("tag"))
                    ? TbResultFragment.newInstance(key) : AppResultFragment.newInstance(key);
            getSupportFragmentManager().beginTransaction().add(R.id.frag_container, fragment).commit();
        }
    }
}
