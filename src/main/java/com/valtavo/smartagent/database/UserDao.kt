/*
 * Room queries over the user table, looked up by username, with inserts replacing a row on key
 * conflict.
 */
package com.valtavo.smartagent.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.valtavo.smartagent.model.UserModel

@Dao
interface UserDao {

    @Query("Select * from user where username =:username")
    fun getUser(username: String): UserModel

    @Query("DELETE FROM user where username=:username")
    fun deleteUser(username: String)

    @Query("DELETE FROM user")
    fun deleteAll()

    /**
     * Returns a list, so a username and password pair with no match gives an empty list instead of
     * a row.
     */
    @Query("Select * from user where username =:username and password =:password")
    fun login(username: String, password: String): List<UserModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: UserModel)

    @Query("Select * from user")
    fun getUsers(): List<UserModel>

}
