/*
 * Declares the Room database's two DAO accessors, for users and servers, whose implementations
 * Room generates.
 */
package com.valtavo.smartagent.repository

import androidx.room.RoomDatabase
import com.valtavo.smartagent.database.ServersDao
import com.valtavo.smartagent.database.UserDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun serversDao(): ServersDao
}
