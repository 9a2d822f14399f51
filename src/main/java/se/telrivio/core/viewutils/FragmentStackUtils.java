package se.telrivio.core.viewutils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.R;

/**
 * Implementation of {@link FragmentManager} simplification.
 */
public final class FragmentStackUtils {

    private final static Logger LOG = LoggerFactory.getLogger(FragmentStackUtils.class);

    private FragmentStackUtils() {

    }

    /**
     * Dump the backstack.
     *
     * @param activity          {@link AppCompatActivity} request.
     */
    public static void dumpBackStack(final AppCompatActivity activity) {
        // The count is read once, so the loop index stays within 0 to count - 1 even though the
        // manager is fetched again on each pass.
        final int count = getBackstackCount(activity);
        LOG.debug("-- Backstack for {} --", activity.getClass().getSimpleName());
        for (int i = 0; i < count; i++) {
            FragmentManager.BackStackEntry item = getFragmentManager(activity).getBackStackEntryAt(i);
            LOG.debug("Backstack entry  {}", i);
            LOG.debug("\t short title {}", item.getBreadCrumbShortTitle());
            LOG.debug("\t title {}", item.getBreadCrumbTitle());
            LOG.debug("\t id {}", item.getId());
            LOG.debug("\t name {}", item.getName());
        }
    }

    /**
     * Add an OnBackstackListener
     *
     * @param activity          {@link AppCompatActivity} request
     * @param backStackListener The listener to be added
     */
    public static void addOnBackstackListener(final AppCompatActivity activity, final FragmentManager.OnBackStackChangedListener backStackListener) {
        getFragmentManager(activity).addOnBackStackChangedListener(backStackListener);
    }

    /**
     * Check if a fragment is present.
     *
     * @param activity          {@link AppCompatActivity} request
     * @param fragmentTag       Fragment tag
     * @return  true if it is present
     */
    public static boolean isFragmentPresent(final AppCompatActivity activity, final String fragmentTag) {
        return findFragmentByTag(activity, fragmentTag) != null;
    }

    /**
     * Find Fragment by tag.
     *
     * @param activity          {@link AppCompatActivity} request
     * @param fragmentTag       Fragment tag
     * @return Return the Fragment
     */
    public static Fragment findFragmentByTag(final AppCompatActivity activity, final String fragmentTag) {
        return getFragmentManager(activity).findFragmentByTag(fragmentTag);
    }

    /**
     * Replace the content with the fragment using custom animations.
     *
     * @param activity          {@link AppCompatActivity} request
     * @param contentId         The resource id pointing to root of display layout
     * @param fragment          {@link androidx.fragment.app.Fragment} to be pushed
     * @param fragmentTag       Fragment tag
     * @param addToBackStack    Add the transaction to the backstack or not
     */
    public static void pushFragment(final AppCompatActivity activity, final int contentId, final Fragment fragment, final String fragmentTag, final boolean addToBackStack) {

        FragmentManager fm = getFragmentManager(activity);

        FragmentTransaction transaction = fm.beginTransaction();
        // The argument order is enter, exit, popEnter, popExit. pop_in therefore plays both when
        // this fragment arrives and when a fragment comes back on pop, and slide_out_right plays
        // for the fragment being popped.
        transaction.setCustomAnimations(R.anim.pop_in, R.anim.pop_out, R.anim.pop_in, R.anim.slide_out_right);

        // replace removes every fragment currently in contentId before adding this one. The tag is
        // what isFragmentPresent and findFragmentByTag look up later.
        transaction.replace(contentId, fragment, fragmentTag);
        if (addToBackStack) {
            // The back stack entry gets the same name as the fragment tag, so
            // popBackStack(activity, tag) can return to it.
            transaction.addToBackStack(fragmentTag);
        }
        // commit() only schedules the transaction. The fragment is not findable by tag until the
        // transaction runs, and committing after the activity has saved its state throws
        // IllegalStateException.
        transaction.commit();
    }

    /**
     * Retrieve how many entries in backstack
     *
     * @param activity          {@link AppCompatActivity} request
     */
    public static int getBackstackCount(final AppCompatActivity activity) {
        return getFragmentManager(activity).getBackStackEntryCount();
    }

    /**
     * Pop backstack.
     *
     * @param activity          {@link AppCompatActivity} request
     */
    public static void popBackStack(final AppCompatActivity activity) {
        // Asynchronous; does nothing when the back stack is empty.
        getFragmentManager(activity).popBackStack();
    }

    /**
     * Pop backstack.
     *
     * @param activity          {@link AppCompatActivity} request
     * @param tag               Tag
     */
    public static void popBackStack(final AppCompatActivity activity, final String tag) {
        // Flags of 0 pop the entries above the named one and keep the named entry. A name not on
        // the stack pops nothing.
        getFragmentManager(activity).popBackStack(tag, 0);
    }

    /**
     * Pop backstack.
     *
     * @param activity          {@link AppCompatActivity} request
     * @param popInclusive      Inclusive
     * @param tag               Tag
     */
    public static void popBackstack(final AppCompatActivity activity, final boolean popInclusive, final String tag) {
        // With POP_BACK_STACK_INCLUSIVE the named entry itself is popped as well.
        getFragmentManager(activity).popBackStack(tag, popInclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    private static FragmentManager getFragmentManager(final AppCompatActivity activity) {
        // Always the support manager of the activity, never a child manager, so every helper here
        // works on the activity's top-level stack.
        return activity.getSupportFragmentManager();
    }

}
