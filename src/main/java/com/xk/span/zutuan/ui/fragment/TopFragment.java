/*
 * Builds its root in code as a FrameLayout carrying the frag_container id, so the child fragment
 * manager can place a PdLiveFragment in it with the sales sort string and 0 for the other three
 * arguments.
 */
package com.xk.span.zutuan.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xk.span.zutuan.R;

/**
 * Ranking tab: the goods list sorted by sales.
 */
public class TopFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(getActivity());
        rootView.setId(R.id.frag_container);
        // Added only on a fresh create; otherwise the child manager restores the existing list.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.frag_container, PdLiveFragment.newInstance(0, 0, "销量从多到少", 0))
                    .commit();
        }
        return rootView;
    }
}
