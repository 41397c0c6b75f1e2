/*
 * Runs the system ping binary as a child process. ping sends eight probes to the given host and
 * returns all text the process printed, or "" if starting or reading the process fails.
 * executeCommand sends one probe to a fixed address and reports only whether ping exited with
 * status 0.
 */
package com.valtavo.smartagent.helper

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class PingHelper(val context: Context) {


    private fun executeCommand(): Boolean {
        println("executeCommand")
        val runtime = Runtime.getRuntime()
        var exitValue = false
        try {
            val mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8")
            // waitFor blocks the calling thread until ping exits, so this call belongs off the
            // main thread.
            val mExitValue = mIpAddrProcess.waitFor()
            println(" mExitValue $mExitValue")
            exitValue = mExitValue == 0
        } catch (ignore: InterruptedException) {
            ignore.printStackTrace()
            println(" Exception:$ignore")
        } catch (e: IOException) {
            e.printStackTrace()
            println(" Exception:$e")
        }


        return exitValue
    }

    fun ping(url: String): String {

        var str = ""

        try {
            val process = Runtime.getRuntime().exec(
                "/system/bin/ping -c 8 $url")
            val bufferedReader = BufferedReader(
                InputStreamReader(process.inputStream))
            val byte:CharArray= CharArray(4096)
            val stringBuffer:StringBuffer= StringBuffer()
          while(true){
              val read = bufferedReader.read(byte)
              // read returns -1 at the end of output, which ends the loop once ping exits and
              // closes its stdout.
              if(!(read>0)){
                  break
              }
            stringBuffer.append(byte,0,read)
          }
            bufferedReader.close()
             str = stringBuffer.toString()




        } catch (e: IOException) {
            e.printStackTrace()
        }

        return str
    }


    private class Ping {
        var net: String? = "NO_CONNECTION"
        var host: String = ""
        var ip: String = ""
        /**
         * dns and cnt start at Integer.MAX_VALUE, and net starts at "NO_CONNECTION", until they
         * are assigned.
         */
        var dns = Integer.MAX_VALUE
        var cnt = Integer.MAX_VALUE
    }

}
