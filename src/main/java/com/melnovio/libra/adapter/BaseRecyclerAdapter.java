/*
 * Generic RecyclerView adapter backed by a mutable list. It gives subclasses a shared inflater,
 * context and display metrics, plus a no-op click handler they can override and register on their
 * views.
 */
package com.melnovio.libra.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements View.OnClickListener {
    protected DisplayMetrics displayMetrics;
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public long getItemId(int position) {
        setHasStableIds(true);
        // Each item's ID is its hashCode, so items that are equal share an ID.
        return getPosition(position).hashCode();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * None of the list mutators notify observers, so the caller must trigger a refresh itself.
     */
    public boolean add(T t) {
        return items.add(t);
    }

    public boolean addAll(Collection<T> c) {
        if (c == null) return false;
        return items.addAll(c);
    }

    public void clear() {
        items.clear();
    }

    public T getPosition(int position) {
        // Positions at or past the end yield null instead of throwing.
        if (position < getItemCount()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {

    }
}
