/*
 * Builds the Retrofit instance over the shared client, converting JSON bodies with Gson.
 */
package se.telrivio.cronus.components.net;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class RetrofitModule {
    @Provides
    @NetScope
    public Retrofit provideRetrofit(OkHttpClient okClient) {
        final Retrofit.Builder builder = new Retrofit.Builder();
        // The base URL is fixed. The scheme, host and port each request actually uses come from
        // the host interceptor.
        builder.baseUrl("https://not.used");
        builder.client(okClient);
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build();
        }
}
