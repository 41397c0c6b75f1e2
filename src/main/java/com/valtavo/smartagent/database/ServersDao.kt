/*
 * Room queries over the servers table, matched by address. Selection is a per-row flag:
 * removeSelectedServers clears it on every row and selectServer sets it on one. Calling them in
 * that order leaves only that server flagged, and getSelectedServer then reads it.
 */
package com.valtavo.smartagent.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.valtavo.smartagent.view.server.ServerModel

@Dao
interface ServersDao {

    /**
     * If several rows are flagged, Room returns only the first one it reads.
     */
    @Query("Select * from servers where isSelected =:selected")
    fun getSelectedServer(selected: Boolean = true): ServerModel


    @Query("Select * from servers where address =:address")
    fun getSelectedTileServer(address: String): ServerModel


    @Query("UPDATE servers set isSelected =:selected")
    fun removeSelectedServers(selected: Boolean = false)

    @Query("UPDATE servers set filePath =:vpnFilePath where address=:address")
    fun setDownloadPath(address: String, vpnFilePath: String)

    @Query("UPDATE servers set isSelected =:selected where address=:address")
    fun selectServer(address: String, selected: Boolean = true)

    @Query("Select * from servers")
    fun getServers(): List<ServerModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: ServerModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: List<ServerModel>)

}
