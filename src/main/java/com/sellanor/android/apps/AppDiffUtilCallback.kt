/*
 * Lets DiffUtil compare two app lists: rows count as the same item when their package ids match,
 * and as unchanged when their names match.
 */
package com.sellanor.android.apps

import androidx.recyclerview.widget.DiffUtil

class AppDiffUtilCallback(private val mOld: List<App>, private val mNew: List<App>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = mOld.size

    override fun getNewListSize(): Int = mNew.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOld[oldItemPosition].id == mNew[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Icons are not compared, so an app whose only change is its icon counts as unchanged and
        // is not rebound.
        return mOld[oldItemPosition].name == mNew[newItemPosition].name
    }
}
