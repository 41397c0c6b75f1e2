/*
 * Contract for update info: version, changes, link and whether updating is forced.
 */
package com.valtavo.smartagent.model.interfaces

interface UpdateInterface {
    fun getVersion() : String
    fun getVersionCode(): Int
    fun getChanges() : String
    fun getLink() : String
    fun isForceUpdate(): Boolean
}
