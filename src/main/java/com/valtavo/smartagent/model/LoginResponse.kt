/*
 * Wraps a login reply whose users arrive in a result list. Only the first entry is read or
 * changed, and it is updated in place.
 */
package com.valtavo.smartagent.model

import com.google.gson.annotations.SerializedName

class LoginResponse {
    @SerializedName("result")
    private val users:ArrayList<UserModel>?=null

    val user:UserModel get()=users!![0]

    fun setUsernameAndPassword(user:String,pass:String){
        val current=this.user
        current.username = user
        current.password = pass
        users!![0]=current
    }

    fun needToLogin()=false
}
