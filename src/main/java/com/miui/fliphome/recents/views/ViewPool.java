package com.miui.fliphome.recents.views;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Recycles views: returned views wait in the pool until picked up for new data. */
public class ViewPool<V, T> {
    public interface ViewPoolConsumer<V, T> {
        V createView(Context context);

        void onReturnViewToPool(V v);

        void onPickUpViewFromPool(V v, T prepareData, boolean isNewView);

        boolean hasPreferredData(V v, T preferredData);
    }

    private final Context mContext;
    private final ViewPoolConsumer<V, T> mViewCreator;
    private final ArrayList<V> mPool = new ArrayList<>();

    public ViewPool(Context context, ViewPoolConsumer<V, T> viewCreator) {
        mContext = context;
        mViewCreator = viewCreator;
    }

    public void returnViewToPool(V v) {
        mViewCreator.onReturnViewToPool(v);
        mPool.add(v);
    }

    /**
     * Takes a pooled view, preferring one that already shows preferredData; creates a view when the
     * pool is empty. The view is then prepared for prepareData.
     */
    public V pickUpViewFromPool(T preferredData, T prepareData) {
        V v = null;
        boolean isNewView = false;
        if (mPool.isEmpty()) {
            v = mViewCreator.createView(mContext);
            isNewView = true;
        } else {
            Iterator<V> iter = mPool.iterator();
            while (iter.hasNext()) {
                V vpv = iter.next();
                if (mViewCreator.hasPreferredData(vpv, preferredData)) {
                    v = vpv;
                    iter.remove();
                    break;
                }
            }
            if (v == null) {
                v = mPool.remove(0);
            }
        }
        mViewCreator.onPickUpViewFromPool(v, prepareData, isNewView);
        return v;
    }

    /** The views waiting in the pool. */
    public List<V> getViews() {
        return mPool;
    }
}
