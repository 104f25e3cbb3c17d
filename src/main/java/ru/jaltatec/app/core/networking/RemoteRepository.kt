package ru.jaltatec.app.core.networking

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.jaltatec.app.BuildConfig

/**
 * Base of the repositories that call the backend. The API base URL is the system property
 * "api.baseurl" when set, else BuildConfig.API_BASEURL.
 */
open class RemoteRepository {
    val dnevnikApi: DnevnikApi by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(DnevnikApi::class.java)
    }

    companion object {
        val baseUrl: String
            get() = (System.getProperty("api.baseurl") ?: BuildConfig.API_BASEURL).trimEnd('/') + "/"
    }
}
