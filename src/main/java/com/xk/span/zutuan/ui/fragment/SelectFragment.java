/*
 * Builds a tab strip over a ViewPager with one PdLiveFragment per title, each given filterType 2,
 * its tab index as category, no sort label and outletId 0.
 */
package com.xk.span.zutuan.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.adapter.BaseChildAdapter;

import java.util.ArrayList;

public class SelectFragment extends Fragment {
    protected View rootView;
    public ViewPager viewPager;
    protected TabLayout tabLayout;
    /**
     * A title's position becomes the category of its page, so reordering this array changes which
     * category each tab loads.
     */
    private String[] titles = {"全部","服装","居家","美食","母婴","化妆品","鞋包配饰","数码家电","文体车品"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_others,null,false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        tabLayout= (TabLayout) rootView.findViewById(R.id.frag_tab);
        viewPager= (ViewPager) rootView.findViewById(R.id.frag_vp);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        BaseChildAdapter baseChildAdapter = new BaseChildAdapter(getChildFragmentManager());
        ArrayList<Fragment> fragments= new ArrayList<>();

        ArrayList<String> titleList = new ArrayList<>();
        for (int i=0;i<titles.length;i++){
            titleList.add(titles[i]);
            // A null sort label opens each page on default sort, and outletId 0 sends its requests
            // to the general item endpoint.
            fragments.add(PdLiveFragment.newInstance(2, i, null, 0));

        }
        baseChildAdapter.setFragments(fragments);
        baseChildAdapter.setTitles(titleList);
        viewPager.setAdapter(baseChildAdapter);
        // Tabs are created from the pager's adapter, so titles and fragments are set on it before
        // this call.
        tabLayout.setupWithViewPager(viewPager);

    }
}
