package se.telrivio.cronus.util.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

/**
 * MutableLiveData that starts with a value, so getValue() never returns null before a set.
 */
public class NonNullMutableLiveData<T> extends MutableLiveData<T> {

    public NonNullMutableLiveData(@NonNull final T value) {
        super(value);
    }

    @NonNull
    @Override
    public T getValue() {
        return super.getValue();
    }
}
