/*
 * Runs onLazyLoad at most once per view, when the view exists and the visibility hint is true,
 * whichever of the two happens last. onViewCreated and setUserVisibleHint each set one of these
 * conditions and then check both through lazyLoadIfVisible. onDestroyView resets both flags, so a
 * recreated view loads again. Subclasses do their loading in onLazyLoad instead of onCreateView.
 */
package com.xk.span.zutuan.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment that loads its data once its view exists and it is visible, in a ViewPager or added directly.
 */
public abstract class LazyFragment extends Fragment {
    private boolean viewCreated;
    private boolean loaded;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Added directly, setUserVisibleHint is never called and getUserVisibleHint stays true.
        lazyLoadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager sets the hint before the view exists; the hooks wait for the view.
        if (viewCreated) {
            onUserVisible(isVisibleToUser);
            lazyLoadIfVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view created again is empty, so it loads again.
        viewCreated = false;
        loaded = false;
    }

    private void lazyLoadIfVisible() {
        if (getUserVisibleHint() && !loaded) {
            // The flag is set before the hook runs, so a hint change during onLazyLoad cannot
            // start a second load.
            loaded = true;
            onLazyLoad();
        }
    }

    /**
     * Called on each visibility change once the view exists.
     */
    protected void onUserVisible(boolean isVisible) {
    }

    /**
     * Called once per created view, the first time it is visible.
     */
    protected void onLazyLoad() {
    }
}
