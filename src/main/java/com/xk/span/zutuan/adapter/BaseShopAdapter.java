/*
 * Lays out a RecyclerView as an optional header row, then the loaded goods, then one footer row
 * that is always present; the caller switches the footer's visibility with setFooterState.
 * getItemViewType maps each adapter position to one of the three types, and onCreateViewHolder and
 * onBindViewHolder branch on that type. Only item rows reach the subclass hooks, with their
 * position shifted past the header. Data arrives page by page through addItems and is reset with
 * clear, and every change redraws the whole list. With a GridLayoutManager the header and footer
 * span the full row.
 */
package com.xk.span.zutuan.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.model.ShopInfor;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods list with an optional header, the items and a footer; subclasses create and bind the item rows.
 */
public abstract class BaseShopAdapter extends RecyclerView.Adapter {

    /**
     * Subclasses always receive TYPE_ITEM (0) in onCreateItemViewHolder, because getItemViewType
     * returns no other value for rows.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_HEADER = 2;

    /**
     * Items are appended across pages; an index into this list equals the adapter position minus
     * headerCount().
     */
    private List<ShopInfor.ItemModel> items = new ArrayList<>();
    private View headerView;
    private OnItemClickListener listener;

    /**
     * 0 hides the footer, 1 shows it.
     */
    private int footerState = 0;

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * @param position position of the item in the item list (the header not counted)
     */
    public abstract void bindItem(RecyclerView.ViewHolder holder, int position, ShopInfor.ItemModel item);

    /**
     * Passing null removes the header, and every item then moves up by one adapter position.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    /**
     * Appends, so a new page keeps the rows already shown; to replace the rows, call clear first.
     */
    public void addItems(List<ShopInfor.ItemModel> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    /**
     * Example with a header and 3 items: the count is 5, position 0 is the header, positions 1 to
     * 3 are items and position 4 is the footer. With no header and no items, the only position, 0,
     * is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        } else if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The trailing 1 is the footer row, which is counted even while it is hidden.
        return headerCount() + items.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header is wrapped in an anonymous holder because ViewHolder is abstract. The
            // same headerView object is reused, so it must not already be attached to another
            // parent.
            return new RecyclerView.ViewHolder(headerView) {
            };
        } else if (viewType == TYPE_FOOTER) {
            // The layout is inflated without a parent, so any layout params on footer_comm's root
            // are not applied.
            return new FooterViewHolder(View.inflate(parent.getContext(), R.layout.footer_comm, null));
        } else {
            return onCreateItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            // Example: with a header, adapter position 3 is item index 2.
            final int itemPosition = position - headerCount();
            final ShopInfor.ItemModel item = items.get(itemPosition);
            bindItem(holder, itemPosition, item);
            // The listener field is read at click time, so a listener set after binding still
            // works. The position passed is the one captured when the row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemPosition, item);
                    }
                }
            });
        } else if (viewType == TYPE_FOOTER) {
            ((FooterViewHolder) holder).footerView.setVisibility(footerState == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager has spans to adjust. The lookup is set once, on attach, so a
        // manager swapped in later gets none.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // Header and footer take the full row in a grid.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with a span count of 2, an item takes one of the two cells, and the
                    // header and footer take both.
                    return getItemViewType(position) == TYPE_ITEM ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }

    /**
     * Receives the item position (the header not counted) and its ShopInfor.ItemModel, passed as
     * an Object.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Object object);
    }
}
