/*
 * Lets DiffUtil compare two list snapshots by position.
 */
package ru.jaltatec.app.core.views

import androidx.recyclerview.widget.DiffUtil

/** Diff of two lists whose items are compared with equals. */
class GenericDiffCallback<T>(private val oldList: List<T>, private val newList: List<T>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    /**
     * Identity and contents are both equals, so a changed item counts as removed plus inserted
     * rather than changed in place, and no change payload is produced.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
