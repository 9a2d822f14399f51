/*
 * Base for calendar fragments: in onCreate it gets a PanelViewModel through ViewModelUtils, keyed
 * to the hosting activity, and subclasses read it through getCalendarModel.
 */
package se.telrivio.cronus.activities.calendar.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.base.fragment.BaseFragment;

public class BaseCalendarFragment extends BaseFragment {

    // ====================================
    // Variables
    // ====================================
    private PanelViewModel mModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the view model shared with the hosting activity
        mModel = ViewModelUtils.installModel(getActivity(), PanelViewModel.class);
    }


    // ====================================
    // Protected
    // ====================================
    protected PanelViewModel getCalendarModel() {
        // Null until onCreate has run. Subclasses that call this from onCreateView rely on the
        // fragment lifecycle calling onCreate first.
        return mModel;
    }
}
