/*
 * Shows App rows through AppHolder. The list is swapped without any notify, so the caller decides
 * how RecyclerView learns of the change, for example with a DiffUtil result from
 * AppDiffUtilCallback.
 */
package com.sellanor.android.apps

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sellanor.android.databinding.ItemAppBinding

class AppsAdapter : RecyclerView.Adapter<AppHolder>() {
    private var mItems: List<App> = emptyList()
    private var mListener: AppHolder.ActionListener? = null

    /**
     * Each holder takes the listener when it is created, so call this before the list first lays
     * out. Holders that already exist keep the old listener.
     */
    fun setActionListener(listener: AppHolder.ActionListener) {
        mListener = listener
    }

    fun getItem(position: Int): App = mItems[position]

    fun getItems(): List<App> = mItems

    /**
     * Only replaces the list. The caller must then dispatch notify calls or a diff result;
     * otherwise RecyclerView works from stale counts.
     */
    fun setItemsNoNotify(items: List<App>) {
        mItems = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder {
        return AppHolder(ItemAppBinding.inflate(LayoutInflater.from(parent.context), parent, false), mListener)
    }

    override fun onBindViewHolder(holder: AppHolder, position: Int) {
        holder.bind(mItems[position])
    }

    override fun getItemCount(): Int = mItems.size
}
