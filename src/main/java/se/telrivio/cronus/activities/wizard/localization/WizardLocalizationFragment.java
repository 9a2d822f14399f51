/*
 * Shows one radio group for the language and one for the time format, and keeps them in sync with
 * the activity-scoped WizardLocalizationViewModel. The current choices are checked first, and the
 * listeners are added only afterwards, so setting up the screen triggers no update. Any later
 * change of choice is written to the model and then reported through
 * Callback.onLocalizationUpdate. The continue button reports onFinishSuccess.
 */
package se.telrivio.cronus.activities.wizard.localization;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardFragment;

public class WizardLocalizationFragment extends AbstractWizardFragment {

    /**
     * This is the hosting activity, checked in onAttach against the Callback interface. Both
     * listeners below call it.
     */
    private Callback callback;

    private WizardLocalizationViewModel viewModel;

    public static Fragment newInstance() {
        return new WizardLocalizationFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must already have installed the model with its factory, because this call
        // passes none.
        viewModel = ViewModelUtils.installModel(getActivity(), WizardLocalizationViewModel.class);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        callback = FragmentUtils.enforceCallbackContract(context, Callback.class);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_wizard_localization, container, false);

        RadioGroup languageGroup = root.findViewById(R.id.wizard_localization_language_radio_group);

        RadioButton en = root.findViewById(R.id.wizard_localization_language_en);
        RadioButton se = root.findViewById(R.id.wizard_localization_language_se);
        RadioButton fr = root.findViewById(R.id.wizard_localization_language_fr);
        RadioButton de = root.findViewById(R.id.wizard_localization_language_de);
        RadioButton es = root.findViewById(R.id.wizard_localization_language_es);
        RadioButton lt = root.findViewById(R.id.wizard_localization_language_lt);

        Button next = root.findViewById(R.id.wizard_orientation_continue);
        // The continue button only signals the activity. It does not save the current choices,
        // which each radio change has already handed on.
        next.setOnClickListener(v -> callback.onFinishSuccess());

        // The stored language code picks the checked button. The se button stands for the code
        // "sv", not "se".
        switch (viewModel.getLanguage()) {
            case "en":
                en.setChecked(true);
                break;
            case "sv":
                se.setChecked(true);
                break;
            case "fr":
                fr.setChecked(true);
                break;
            case "de":
                de.setChecked(true);
                break;
            case "es":
                es.setChecked(true);
                break;
            case "lt":
                lt.setChecked(true);
                break;
            // An unknown code leaves every language button unchecked.
            default:
        }

        // This listener is added after the initial check, so restoring the saved choice does not
        // trigger an update.
        languageGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The button id is turned back into the same code the switch above reads, so the two
            // mappings must stay in step.
            switch (checkedId) {
                case R.id.wizard_localization_language_en:
                    viewModel.setLanguage("en");
                    break;
                case R.id.wizard_localization_language_se:
                    viewModel.setLanguage("sv");
                    break;
                case R.id.wizard_localization_language_fr:
                    viewModel.setLanguage("fr");
                    break;
                case R.id.wizard_localization_language_de:
                    viewModel.setLanguage("de");
                    break;
                case R.id.wizard_localization_language_es:
                    viewModel.setLanguage("es");
                    break;
                case R.id.wizard_localization_language_lt:
                    viewModel.setLanguage("lt");
                    break;
                default:
                    break;
            }
            // The update is reported even on the default branch, so an unmatched id still reaches
            // the activity, which saves the unchanged model and finishes.
            callback.onLocalizationUpdate();
        });

        RadioGroup timeGroup = root.findViewById(R.id.wizard_localization_time_radio_group);
        RadioButton timeFormat24h = root.findViewById(R.id.wizard_localization_time_24h);
        RadioButton timeFormat12h = root.findViewById(R.id.wizard_localization_time_12h);

        // Both buttons are set explicitly, for example true checks 24h and unchecks 12h, so
        // exactly one starts checked.
        boolean format24h = viewModel.getTimeFormat24h();
        timeFormat24h.setChecked(format24h);
        timeFormat12h.setChecked(!format24h);

        // As with the language group, this listener is added after the initial check so that
        // setting up does not report a change.
        timeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.wizard_localization_time_12h:
                    viewModel.setTimeFormat24h(false);
                    break;
                case R.id.wizard_localization_time_24h:
                    viewModel.setTimeFormat24h(true);
                    break;
                default:
                    break;
            }
            callback.onLocalizationUpdate();
        });

        return root;
    }

    public interface Callback {
        void onFinishSuccess();

        void onLocalizationUpdate();
    }
}
