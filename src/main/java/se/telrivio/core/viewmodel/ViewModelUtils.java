package se.telrivio.core.viewmodel;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Lifecycle utility methods for {@link ViewModel}
 */
public final class ViewModelUtils {

    private ViewModelUtils() {
    }

    /**
     * Create default installModel instance of {@link ViewModelProvider},
     * connected to the given {@link FragmentActivity}
     *
     * @param target The {@link FragmentActivity} which owns the {@link ViewModel}
     * @return Return {@link T}
     */
    @NonNull
    public static <T extends ViewModel> T installModel(final FragmentActivity target, Class<T> modelClazz) {
        // The provider is tied to the activity's ViewModelStore, so repeated calls with the same
        // class return the same instance for as long as that store lives, including across
        // configuration changes.
        ViewModelProvider provider = new ViewModelProvider(target);
        return provider.get(modelClazz);
    }

    /**
     * Create installModel instance of {@link ViewModelProvider},
     * connected to the given {@link FragmentActivity}
     * Use a specific {@link ViewModelProvider.Factory} for creating the instance
     *
     * @param target        The {@link FragmentActivity} which owns the {@link ViewModel}
     * @param modelClazz    {@link T} The class which will be created
     * @param compatFactory The {@link ViewModelProvider.Factory} to delegate when constructing
     * @return Return {@link T}
     */
    @NonNull
    public static <T extends ViewModel> T installModel(@NonNull final FragmentActivity target, @NonNull Class<T> modelClazz,
                                                       @NonNull ViewModelProvider.Factory compatFactory) {
        // The factory is consulted only when the store holds no instance of this class yet; an
        // existing instance is returned unchanged.
        ViewModelProvider viewModelProvider = new ViewModelProvider(target, compatFactory);
        return viewModelProvider.get(modelClazz);
    }
}
