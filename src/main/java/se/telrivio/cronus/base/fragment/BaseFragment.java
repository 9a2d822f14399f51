/*
 * Abstract base for the app's fragments that logs lifecycle calls at debug level and forwards
 * dialog requests to its host. onAttach obtains the host as IBaseFragment through
 * FragmentUtils.enforceCallbackContract. Every showDialog and dismissDialog overload delegates to
 * that callback, so they can be used only after onAttach has run.
 */
package se.telrivio.cronus.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment;
import se.telrivio.cronus.base.dialog.DialogConfig;

/**
 * Base class for all the fragments
 */
public abstract class BaseFragment extends Fragment
{
    /**
     * getClass() returns the concrete subclass, so each fragment logs under its own class name.
     */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Null until onAttach assigns it, and each dialog helper below dereferences it.
     */
    private IBaseFragment mCallback;

    public interface IBaseFragment
    {
        void onShowDialog(DialogConfig config);
        void onShowDialog(DialogConfig config, boolean isCancelable);
        /**
         * Carries a BookingButtonFragment.MeetingAction alongside the config.
         */
        void onShowDialog(DialogConfig config, BookingButtonFragment.MeetingAction action);
        void onShowDialog(DialogConfig config, boolean isCancelable, boolean autoClose);
        void dismissDialog(DialogConfig config);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        LOG.debug("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // The returned reference is what every showDialog and dismissDialog call in this class
        // goes through.
        mCallback = FragmentUtils.enforceCallbackContract(context, IBaseFragment.class);
    }

    protected void showDialog(final DialogConfig dialogConfig)
    {
        mCallback.onShowDialog(dialogConfig);
    }

    protected void showDialog(final DialogConfig dialogConfig, final boolean isCancelable) {
        mCallback.onShowDialog(dialogConfig, isCancelable);
    }

    protected void showDialog(final DialogConfig dialogConfig, final BookingButtonFragment.MeetingAction meetingAction){
        mCallback.onShowDialog(dialogConfig, meetingAction);
    }

    protected void showDialog(final DialogConfig dialogConfig, final boolean isCancelable, final boolean autoClose){
        mCallback.onShowDialog(dialogConfig, isCancelable, autoClose);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        LOG.debug("onCreateView");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void dismissDialog(final DialogConfig dialogConfig)
    {
        mCallback.dismissDialog(dialogConfig);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        switch (item.getItemId())
        {
            // There is no break, so Home is logged and then falls through to the superclass
            // handling in default.
            case android.R.id.home:

                LOG.info("Home pressed");

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart()
    {
        LOG.debug("onStart");
        super.onStart();
    }

    @Override
    public void onResume()
    {
        LOG.debug("onResume");
        super.onResume();
    }

    @Override
    public void onPause()
    {
        LOG.debug("onPause");
        super.onPause();
    }

    @Override
    public void onStop()
    {
        LOG.debug("onStop");
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        LOG.debug("onDestroy");
        super.onDestroy();
    }
}
