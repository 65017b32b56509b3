package com.lorlefen.RetrofitApi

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
         * The JVM system property api.url, when set, replaces URLs.PARENT_URL.
         */
        fun getInstance(): Api {
            return Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", URLs.PARENT_URL))
                .build()
                .create(Api::class.java)
        }
    }
}
