/*
 * Lists the user's cloud devices as radio rows and keeps one of them selected. addItems replaces
 * or extends the list, and each bound row reads its item's isSelected. A click reports the
 * position to onItemClick; SelectManager.select then marks that item alone, rebinds all rows and
 * reports the new count to its listener. The footer is a plain row after the last item, with no
 * item behind it.
 */
package com.a3733.cwbgamebox.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.a3733.cwbgamebox.bean.BeanCloudEquipment
import utils.DimenUtils

/** The device picker's rows: each device's name with a mark on the selected one, then a footer if enabled. */
class CloudSelectEquipmentAdapter(private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<BeanCloudEquipment.EquipmentBean>()
    var enableFooter = true
    var onItemClick: ((position: Int, view: View) -> Unit)? = null
    val selectManager = SelectManager()

    fun getItem(position: Int) = items.getOrNull(position)

    fun addItems(list: List<BeanCloudEquipment.EquipmentBean>?, clear: Boolean) {
        if (clear) {
            items.clear()
        }
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * With 3 devices and the footer on, this is 4, and position 3 has no item.
     */
    override fun getItemCount() = items.size + if (enableFooter) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = CheckedTextView(activity).apply {
            val padding = DimenUtils.dp2px(12f)
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as CheckedTextView
        // getItem gives null for the footer position, so that row gets no text, no mark and no
        // click.
        val item = getItem(position)
        row.text = item?.name
        row.checkMarkDrawable = if (item == null) null else activity.getDrawable(android.R.drawable.btn_radio)
        row.isChecked = item?.isSelected == true
        // position is the one bound now; every select and addItems rebinds all rows, so it stays
        // current for the click.
        row.setOnClickListener(if (item == null) null else { view ->
            onItemClick?.invoke(position, view)
            selectManager.select(position)
        })
    }

    /** Single choice: selecting a row unmarks the others and tells the listener. */
    inner class SelectManager {
        private var listener: ((position: Int, selectedCount: Int) -> Unit)? = null

        fun setOnSelectionChangeListener(listener: (position: Int, selectedCount: Int) -> Unit) {
            this.listener = listener
        }

        fun select(position: Int) {
            // Only the item at position stays selected, so the count passed on is 1, or 0 when
            // position is past the items, such as 4 with 3 devices.
            items.forEachIndexed { i, item -> item.isSelected = i == position }
            notifyDataSetChanged()
            listener?.invoke(position, items.count { it.isSelected })
        }
    }
}
