/*
 * Supplies Retrofit to the component and fetches the client from its provider only when get() is
 * called. Asking for Retrofit is therefore what first builds the client and its interceptors.
 */
package se.telrivio.cronus.components.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvideRetrofitFactory implements Factory<Retrofit> {
    private final RetrofitModule module;

    private final Provider<OkHttpClient> okClientProvider;

    @Override
    public Retrofit get() {
        return provideRetrofit(module, okClientProvider.get());
        }

    public RetrofitModule_ProvideRetrofitFactory(RetrofitModule module, Provider<OkHttpClient> okClientProvider) {
        this.module = module;
        this.okClientProvider = okClientProvider;
        }

    public static RetrofitModule_ProvideRetrofitFactory create(RetrofitModule module, Provider<OkHttpClient> okClientProvider) {
        return new RetrofitModule_ProvideRetrofitFactory(module, okClientProvider);
        }

    public static Retrofit provideRetrofit(RetrofitModule instance, OkHttpClient okClient) {
        // Throws a NullPointerException if the module returns null. Callers that already hold a
        // client can use this directly.
        return Preconditions.checkNotNullFromProvides(instance.provideRetrofit(okClient));
        }
}
