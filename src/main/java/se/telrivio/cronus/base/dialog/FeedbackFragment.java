/*
 * Dialog fragment that shows a DialogConfig and reports button clicks to its host. The factory
 * methods write their parameters into the arguments bundle through FeedbackFragmentBuilder.
 * createDialogBuilder later rebuilds a builder from that bundle and wires in the two click
 * listeners. onAttach binds the host as FeedbackFragmentCallback, after which clicks, the
 * fullscreen flag and the dialog config pass between host and builder.
 */
package se.telrivio.cronus.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import se.telrivio.core.dialog.BaseDialogFragment;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.model.SpaceInfo;

public final class FeedbackFragment extends BaseDialogFragment<FeedbackFragmentBuilder> {
    private static final int DEFAULT_INACTIVITY_TIMEOUT = 3000;

    /**
     * Set in onAttach; isFullscreen and both click listeners use it, so they rely on the fragment
     * being attached.
     */
    private FeedbackFragmentCallback callback;

    /**
     * A public no-argument constructor lets the framework re-create the fragment, with its state
     * coming back from the arguments bundle.
     */
    public FeedbackFragment() {
    }

    @Override
    public boolean isAutoClose() {
        return dialogBuilder.isAutoClose();
    }

    @Override
    public boolean isInfoDialog() {
        return dialogBuilder.isInfoDialog();
    }

    @Override
    public boolean isFullscreen() {
        return callback.isFullscreen();
    }

    private final View.OnClickListener mPositiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the config restored from the arguments, so the host can tell which dialog was
            // answered.
            callback.onPositiveClick(dialogBuilder.getDialogConfig());
        }
    };

    private final View.OnClickListener mNegativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onNegativeClick(dialogBuilder.getDialogConfig());
        }
    };

    @Override
    public FeedbackFragmentBuilder createDialogBuilder(Bundle arguments) {
        // State is read from the bundle rather than from fields, so it survives the fragment being
        // re-created.
        FeedbackFragmentBuilder builder = FeedbackFragmentBuilder.createFromBundle(arguments);
        builder.setPositiveClick(mPositiveListener);
        builder.setNegativeClick(mNegativeListener);
        return builder;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binds the host context as FeedbackFragmentCallback, which BaseActivity implements.
        callback = FragmentUtils.enforceCallbackContract(context, FeedbackFragmentCallback.class);
    }

    public static FeedbackFragment newInstance(DialogConfig dialogConfig) {
        // Defaults to cancelable and auto-close.
        return newInstance(dialogConfig, true, true);
    }

    public static FeedbackFragment newInstance(DialogConfig dialogConfig, boolean cancelable, boolean autoClose) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle arguments = new Bundle();
        FeedbackFragmentBuilder.writeParametersToBundle(arguments, dialogConfig, cancelable, autoClose);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static FeedbackFragment newInstanceInfo(DialogConfig dialogConfig,
                                                   SpaceInfo spaceInfo,
                                                   String clock) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle arguments = new Bundle();
        // The info, confirm and report-issue variants hand the bundle to their own builder methods
        // and take no cancelable or autoClose flags.
        FeedbackFragmentBuilder.createInfoDialogBuilder(arguments, dialogConfig, spaceInfo, clock);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static FeedbackFragment newInstanceConfirm(DialogConfig dialogConfig) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle arguments = new Bundle();
        FeedbackFragmentBuilder.createConfirmDialogBuilder(arguments, dialogConfig);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static FeedbackFragment newInstanceReportIssue(DialogConfig dialogConfig, PanelState panelState) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle arguments = new Bundle();
        FeedbackFragmentBuilder.createReportIssueDialogBuilder(arguments, panelState, dialogConfig);
        fragment.setArguments(arguments);
        return fragment;
    }
}
