package com.valtavo.smartagent.repository

import android.content.Context

import androidx.room.Room

import com.valtavo.smartagent.App
import com.valtavo.smartagent.api.VpnApi
import com.valtavo.smartagent.database.ServersDao
import com.valtavo.smartagent.database.UserDao

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Provider {
    /**
     * The API server's address, a setting: the system property smartagent.api, by default the
     * stand-in API server (stubs/server) on this machine.
     */
    var baseUrl: String = System.getProperty("smartagent.api", "http://127.0.0.1:8080/")!!
        set(value) {
            field = value
            apiRepo = null
        }

    private var apiRepo: ApiRepo? = null

    /**
     * The screens query on the main thread, so Room is told to allow it.
     */
    fun provideDatabase(context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "smartagent.db")
            .allowMainThreadQueries()
            .build()

    fun provideApiRepo(): ApiRepo = apiRepo ?: ApiRepo(
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(VpnApi::class.java)
    ).also { apiRepo = it }

    fun provideUserDao(): UserDao = App.instance.database.userDao()

    fun provideServerDao(): ServersDao = App.instance.database.serversDao()
}
