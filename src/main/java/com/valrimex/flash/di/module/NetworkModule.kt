/*
 * Builds the app's HTTP stack by hand. provideGson and provideHttpClient make the two inputs that
 * provideRetrofit needs, and provideBoltApiService turns that Retrofit into the FlashServices
 * implementation, so calls must run in that order. The client adds auth headers, pins the
 * certificate, sets 50-second timeouts and logs traffic. The token is read from PreferenceHelper
 * on every request, so a token stored after the client is built is still picked up.
 */
package com.valrimex.flash.di.module

import android.content.Context
import android.content.pm.ApplicationInfo
import com.valrimex.flash.FlashApplication
import com.valrimex.flash.api_services.FlashServices
import com.valrimex.flash.constants.authKey
import com.valrimex.flash.util.PreferenceHelper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.readystatesoftware.chuck.ChuckInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class NetworkModule(private var url: String, private val context: Context) {

    fun provideGson(): Gson {
        // Lenient mode lets Gson accept JSON that strict parsing would reject instead of failing
        // the whole response.
        val builder = GsonBuilder().setLenient()
        return builder.create()
    }

    fun provideHttpClient(): OkHttpClient {
        // Tests the FLAG_DEBUGGABLE bit: a debuggable build gives a non-zero result and full body
        // logging, and any other build logs nothing.
        val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // Redaction keeps the token value out of the logger's printed headers.
        httpLoggingInterceptor.redactHeader(authKey)
        httpLoggingInterceptor.level = if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // The header interceptor is added first, so the logging and Chuck interceptors added later
        // see the request with its auth header.
        return OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val original = chain.request()
            // Rebuilds the same URL with nothing changed, then sets it on the new request.
            val requestUrl = original.url.newBuilder().build()
            val requestBuilder: Request.Builder
            // Attach the auth header only once a token has been stored
            requestBuilder = if (PreferenceHelper.token.isNotEmpty()){
                // addHeader appends rather than replaces, so a same-named header already on the
                // request is sent as well.
                original.newBuilder()
                    .addHeader(authKey,PreferenceHelper.token)
                    .addHeader("Content-Type", "application/json").url(requestUrl)
            }else{
                // With no token stored, the request goes on with its URL and no added headers.
                original.newBuilder().url(requestUrl)
            }
            // Hands the rebuilt request to the next interceptor and returns its response.
            chain.proceed(requestBuilder.build())
        }).certificatePinner(CertificatePinner.Builder()
            .add("api.parcelhub.example", "sha256/1AyPRSI7UC9EGNXVnHt0BmlQoFG4lugKc3c4x1OoymI=")
            .build())
            .readTimeout(50, TimeUnit.SECONDS).connectTimeout(50, TimeUnit.SECONDS)
            .addInterceptor(httpLoggingInterceptor)
            .addInterceptor(ChuckInterceptor(FlashApplication.applicationContex))
            .build()
    }

    fun provideRetrofit(
        gson: Gson,
        okHttpClient: OkHttpClient
    ): Retrofit {
        // Retrofit rejects a base URL that does not end in "/", so url must end with one.
        val builder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(okHttpClient)
            .baseUrl(url)
        return builder.build()
    }

    fun provideBoltApiService(
        retrofit: Retrofit
    ): FlashServices {
        // Every call on the returned proxy uses the client, Gson converter and RxJava adapter set
        // up above.
        return retrofit.create<FlashServices>(FlashServices::class.java)
    }
}
