/*
 * Adapts a Retrofit callback to a LiveData holder: each finished call sets one Resource on the
 * supplied MutableLiveData. A 2xx response gives success with the body, any other response gives
 * error with the HTTP message, and a failed call gives error with the exception message and no
 * data.
 */
package se.telrivio.cronus.activities.wizard;

import androidx.lifecycle.MutableLiveData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.telrivio.cronus.util.viewmodel.Resource;

public class ResourceCallback<T> implements Callback<T> {
    protected final Logger LOG = LoggerFactory.getLogger(getClass());
    private final MutableLiveData<Resource<T>> mResource;

    public ResourceCallback(MutableLiveData<Resource<T>> resource) {
        mResource = resource;
    }

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        LOG.info("onResponse() - {}", response.message());
        if (response.isSuccessful()) {
            // setValue must run on the main thread, which holds as long as Retrofit delivers
            // callbacks there, as it does by default on Android.
            mResource.setValue(Resource.success(response.body()));
        } else {
            mResource.setValue(Resource.error(response.message(), response.body()));
        }
    }

    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
        LOG.error("onFailure() - {}", t.getMessage());
        mResource.setValue(Resource.error(t.getMessage(), null));
    }
}
