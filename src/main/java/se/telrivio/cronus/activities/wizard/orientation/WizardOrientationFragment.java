/*
 * Shows the orientation choices as radio buttons, checks the one matching the model's orientation,
 * and reports changes through Callback. A radio change updates the model and immediately calls
 * onOrientationUpdate, so any pick makes the host persist the value and close. The continue button
 * calls onFinishSuccess without touching the model. onAttach and onCreate both run before
 * onCreateView, so the callback and the model are set by the time the view is built.
 */
package se.telrivio.cronus.activities.wizard.orientation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardFragment;
import se.telrivio.cronus.base.util.PanelOrientation;

public class WizardOrientationFragment extends AbstractWizardFragment {

    public interface Callback {
        void onFinishSuccess();

        void onOrientationUpdate();
    }

    private WizardOrientationViewModel mModel;

    private Callback mCallback;

    public static Fragment newInstance() {
        return new WizardOrientationFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up on getActivity(), so the fragment targets the activity's model store, where
        // the activity installed this class with its preferences factory.
        mModel = ViewModelUtils.installModel(getActivity(), WizardOrientationViewModel.class);

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        mCallback = FragmentUtils.enforceCallbackContract(context, Callback.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_wizard_orientation, container, false);

        final RadioGroup group = view.findViewById(R.id.wizard_orientation_radio_group);
        final RadioButton buttonLandscape = view.findViewById(R.id.wizard_orientation_radio_landscape);
        final RadioButton buttonPortrait = view.findViewById(R.id.wizard_orientation_radio_portrait);
        final RadioButton buttonReverseLandscape = view.findViewById(R.id.wizard_orientation_radio_landscape_reverse);
        final RadioButton buttonReversePortrait = view.findViewById(R.id.wizard_orientation_radio_portrait_reverse);
        final RadioButton buttonSensor = view.findViewById(R.id.wizard_orientation_radio_sensor);

        final Button buttonContinue = view.findViewById(R.id.wizard_orientation_continue);
        // Continue saves nothing here; any orientation change has already been saved through
        // onOrientationUpdate.
        buttonContinue.setOnClickListener(clicked -> mCallback.onFinishSuccess());

        // Mark current orientation
        switch (mModel.getOrientation()) {
            case LANDSCAPE:          buttonLandscape.setChecked(true); break;
            case PORTRAIT:           buttonPortrait.setChecked(true); break;
            case REVERSE_LANDSCAPE:  buttonReverseLandscape.setChecked(true); break;
            case REVERSE_PORTRAIT:   buttonReversePortrait.setChecked(true); break;
            case SENSOR:             buttonSensor.setChecked(true); break;
            default: /* Do nothing */ ; break;
        }

        // Example: tapping portrait delivers the portrait id, the model becomes PORTRAIT, and the
        // host saves PORTRAIT and finishes with RESULT_REOPEN. An id that matches no case leaves
        // the model unchanged.
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            switch (checkedId) {
                case R.id.wizard_orientation_radio_landscape: mModel.setOrientation(PanelOrientation.LANDSCAPE); break;
                case R.id.wizard_orientation_radio_landscape_reverse: mModel.setOrientation(PanelOrientation.REVERSE_LANDSCAPE); break;
                case R.id.wizard_orientation_radio_portrait: mModel.setOrientation(PanelOrientation.PORTRAIT); break;
                case R.id.wizard_orientation_radio_portrait_reverse: mModel.setOrientation(PanelOrientation.REVERSE_PORTRAIT); break;
                case R.id.wizard_orientation_radio_sensor: mModel.setOrientation(PanelOrientation.SENSOR); break;
                default: /* Do nothing */ break;
            }
            // Runs after every checked change, including ids that matched no case. In that case
            // the host saves the model's unchanged orientation and still closes.
            mCallback.onOrientationUpdate();
        });

        return view;
    }
}
