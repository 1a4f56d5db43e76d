/*
 * Base adapter for paged views in which each ViewGroup callback forwards to a deprecated
 * View-based overload. A subclass must override either the ViewGroup or the View form of
 * instantiateItem and destroyItem, because the View forms throw UnsupportedOperationException. The
 * remaining callbacks do nothing by default. notifyDataSetChanged informs the single observer set
 * directly, then the observers of the internal DataSetObservable.
 */
package com.garretix.cphone.desktop;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase
{
    private final DataSetObservable observable = new DataSetObservable();
    private DataSetObserver dataSetObserver;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public void startUpdate(ViewGroup container) {
        startUpdate((View)container);
    }

    /**
     * By default each page takes the full width.
     */
    public float getPageWidth(int position) {
        return 1.f;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View)container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View)container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View)container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View)container);
    }

    // Deprecated View-based callbacks, reached through the ViewGroup variants above.
    @Deprecated
    public Object instantiateItem(View container, int position) {
            throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    @Deprecated
    public void startUpdate(View container) {
    }

    @Deprecated
    public void destroyItem(View container, int position, Object object) {
            throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    @Deprecated
    public void setPrimaryItem(View container, int position, Object object) {
    }

    @Deprecated
    public void finishUpdate(View container) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public int getItemPosition(Object object) {
        // Returns -1 for every object unless a subclass overrides it.
        return -1;
    }

    public void notifyDataSetChanged() {
        // The lock pairs with setDataSetObserver, so the observer cannot be swapped between the
        // null check and the call.
        synchronized (this) {
            if (dataSetObserver != null) {
                dataSetObserver.onChanged();
            }
        }

        // Runs outside the lock, after the single observer has been told.
        observable.notifyChanged();
    }

    /**
     * Holds only one observer: a later call replaces the earlier one, and passing null removes it.
     */
    void setDataSetObserver(DataSetObserver observer) {
        synchronized (this) {
            dataSetObserver = observer;
        }
    }
}
