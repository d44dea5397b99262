/*
 * Binds one app row to its icon and name, and turns a tap on the row container into a
 * position-based callback to the listener.
 */
package com.sellanor.android.apps

import androidx.recyclerview.widget.RecyclerView
import com.sellanor.android.databinding.ItemAppBinding

class AppHolder(private val mBinding: ItemAppBinding, listener: ActionListener?) : RecyclerView.ViewHolder(mBinding.root) {

    init {
        mBinding.vgMainContainer.setOnClickListener {
            // The position is read at tap time, not at bind time. While the row is being removed
            // or waits for layout it is NO_POSITION, and the tap is dropped.
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                listener?.onItemClick(position)
            }
        }
    }

    fun bind(app: App) {
        mBinding.ivIcon.setImageDrawable(app.icon)
        mBinding.tvName.text = app.name
    }

    interface ActionListener {
        fun onItemClick(position: Int)
    }
}
