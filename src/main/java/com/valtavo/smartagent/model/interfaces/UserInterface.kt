/*
 * Contract over a login result, implemented by UserModel: expiry, username, first login and
 * success.
 */
package com.valtavo.smartagent.model.interfaces

interface UserInterface {
    fun isExpired(): Boolean
    fun getExpireDate(): String
    fun getUsernameString(): String
    fun getFirstLoginDate(): String
    fun getExpireDay(): String
    fun isOk(): Boolean
}
