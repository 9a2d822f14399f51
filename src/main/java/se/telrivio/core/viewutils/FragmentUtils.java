package se.telrivio.core.viewutils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Implementation Fragment simplification.
 */
public final class FragmentUtils {

    private FragmentUtils() {

    }

    /**
     * Create a fragment and put into container id, do not create if it already exists.
     *
     * @param activity          {@link AppCompatActivity} request
     * @param fragmentClazz     The fragment class
     * @param containerRefId    The container root id
     */
    public static <T extends Fragment> void create(final AppCompatActivity activity, final Class<T> fragmentClazz, final int containerRefId) {
        // The class name is used as both fragment tag and back stack name, so this adds at most
        // one instance per class. A push whose commit is still pending is not yet visible to this
        // check.
        if (!FragmentStackUtils.isFragmentPresent(activity, fragmentClazz.getName())) {
            try {
                // newInstance needs an accessible no-argument constructor; the checked reflection
                // exceptions are rethrown unchecked.
                FragmentStackUtils.pushFragment(activity, containerRefId, fragmentClazz.newInstance(), fragmentClazz.getName(), true);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * By convention throw an exception if to use a class do not implement the required interface
     *
     * @param context   {@link Context} request
     * @param clazz     The interface that it should inherit
     * @param <T>       T
     * @return the context cast to the interface
     */
    public static <T> T enforceCallbackContract(Context context, Class<T> clazz) {
        try {
            // A null context passes Class.cast and is returned as null rather than throwing.
            return clazz.cast(context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + clazz.getSimpleName());
        }
    }
}
