// Stand-in for the FlowLayout library: a FlowLayout of clickable, single-selection tags fed by a TagAdapter.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Shows one child per adapter tag. A click selects that tag (only one is selected at a time; a click on the
 * selected tag keeps it selected), then notifies the select and click listeners. Selected children get
 * {@link View#setSelected} and {@link View#setActivated} set to true.
 */
public class TagFlowLayout extends FlowLayout {

    /** Told the selected positions after every click. */
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    /** Told which tag was clicked. */
    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /** Replaces all children with one view per tag of {@code adapter}. */
    public void setAdapter(TagAdapter<?> adapter) {
        removeAllViews();
        adapter.attach(this);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = createTag(adapter, i);
            final int position = i;
            tag.setClickable(true);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClicked(v, position);
                }
            });
            addView(tag);
        }
        setSelection(adapter.getPreselected());
    }

    private <T> View createTag(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void onTagClicked(View view, int position) {
        // The library's TagFlowLayout behaves differently: several tags can be selected when
        // max_select allows it (unlimited by default), and a click on a selected tag deselects it.
        // Here a click always leaves exactly this one tag selected.
        setSelection(Collections.singleton(position));
        if (onSelectListener != null) {
            onSelectListener.onSelected(new LinkedHashSet<>(selected));
        }
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(view, position, this);
        }
    }

    void setSelection(Collection<Integer> positions) {
        selected.clear();
        selected.addAll(positions);
        for (int i = 0; i < getChildCount(); i++) {
            boolean on = selected.contains(i);
            getChildAt(i).setSelected(on);
            getChildAt(i).setActivated(on);
        }
    }
}
