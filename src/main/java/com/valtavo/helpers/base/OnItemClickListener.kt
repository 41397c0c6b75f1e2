/*
 * Generic callback that receives the item a click refers to.
 */
package com.valtavo.helpers.base

interface OnItemClickListener<T> {
    fun onItemClick(item: T)
}
