package com.xk.span.zutuan.ui.fragment;

/**
 * In-app search tab: the search box of TbSearchFragment, with results from the app's own search.
 */
public class AppSearchFragment extends TbSearchFragment {

    @Override
    protected String searchTag() {
        return "app";
    }
}
