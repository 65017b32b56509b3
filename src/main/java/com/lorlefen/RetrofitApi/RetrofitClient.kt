/*
 * Declares the form-encoded sign-up POST, which sends the number as the field phone, and builds a
 * Retrofit client for it. Each getInstance call builds a new Retrofit and proxy, so a changed
 * api.url property takes effect on the next call.
 */
package com.lorlefen.RetrofitApi

import android.os.Handler
import android.os.Looper

import com.lorlefen.Helpers.URLs

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface Api {
    @FormUrlEncoded
    @POST(URLs.ACCOUNT_SUBMIT)
    fun saveAccount(@Field("phone") phone: String): Call<ResponseBody>
}

class RetrofitClient {

    companion object {
        /**
         * The JVM system property api.url, when set, replaces URLs.PARENT_URL. Callbacks run on the
         * main thread, as Retrofit runs them on a device, since the callers show dialogs from them.
         */
        fun getInstance(): Api {
            // No converter is added, so replies arrive as raw ResponseBody for the caller to read;
            // Retrofit also rejects a base URL that doesn't end in a slash.
            return Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", URLs.PARENT_URL))
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(Api::class.java)
        }
    }
}
