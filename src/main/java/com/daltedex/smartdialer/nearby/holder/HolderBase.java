package com.daltedex.smartdialer.nearby.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * List cell that binds one item, with up to two extras its list hands on.
 */
public class HolderBase<T> extends RecyclerView.ViewHolder {
    protected final String TAG = getClass().getSimpleName();

    public HolderBase(View itemView) {
        super(itemView);
    }

    public void bindHolder(T data) {
    }

    public void bindHolder(T data, Object extra, Object extra2) {
    }

    public void unbindHolder() {
    }
}
