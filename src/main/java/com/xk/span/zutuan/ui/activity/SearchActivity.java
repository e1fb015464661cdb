/*
 * Shows a search screen with two tabs, "搜APP" and "搜全网", each backed by a fragment in a ViewPager
 * whose pages drive a TabLayout. initView builds the adapter from matching fragment and title
 * lists, onStart sets the tab strip margins after layout, and the back bar finishes the activity.
 */
package com.xk.span.zutuan.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.xk.span.zutuan.BaseActivity;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.util.TabLayoutHelper;
import com.xk.span.zutuan.adapter.BaseChildAdapter;
import com.xk.span.zutuan.ui.fragment.AppSearchFragment;
import com.xk.span.zutuan.ui.fragment.TbSearchFragment;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    protected LinearLayout mImageBack;
    protected ViewPager mSearchVp;
    protected TabLayout mSearchTab;
    /**
     * Does not call super, so nothing is written to outState for this screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_search);
        initView();

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mImageBack = (LinearLayout) findViewById(R.id.image_Back);
        mImageBack.setOnClickListener(this);
        mSearchTab = (TabLayout) findViewById(R.id.search_tab);
        mSearchVp = (ViewPager) findViewById(R.id.search_vp);

        // Fragments and titles are added in the same order, so page 0 pairs with the first title.
        // setupWithViewPager then builds the tabs from the adapter's page titles.
        BaseChildAdapter adapter = new BaseChildAdapter(getSupportFragmentManager());
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("搜APP");
        titles.add("搜全网");
        AppSearchFragment appSearchFragment=new AppSearchFragment();
        fragmentList.add(appSearchFragment);
        fragmentList.add(new TbSearchFragment());
        adapter.setFragments(fragmentList);
        adapter.setTitles(titles);
        mSearchVp.setAdapter(adapter);
        mSearchTab.setupWithViewPager(mSearchVp);
        mSearchVp.setCurrentItem(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //设置tablayout左右间距
        mSearchTab.post(new Runnable() {
            @Override
            public void run() {
                TabLayoutHelper.setTabStripMargins(mSearchTab, 8, 8);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_Back) {
            finish();
        }
    }
}
