/*
 * Shows the building level of the selection wizard as a list and reports the tapped building to
 * the host activity through Callback. The list is read from WizardSelectionViewModel when the view
 * is created, and the host adds this fragment only when there are zero or several buildings.
 */
package se.telrivio.cronus.activities.wizard.selection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.ModelWrapper;
import se.telrivio.cronus.base.fragment.BaseFragment;
import se.telrivio.cronus.components.argus.dto.deviceregistration.list.RegisteredPanelAsset;

public final class WizardSelectionBuildingFragment extends BaseFragment {

    private final ModelWrapper<WizardSelectionViewModel> mModel = new ModelWrapper<>(WizardSelectionViewModel.class);

    private Callback mCallback = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Resolves the host as Callback before any view exists; the click handler below depends on
        // mCallback being set.
        mCallback = FragmentUtils.enforceCallbackContract(context, Callback.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup parent, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_wizard_selection, parent, false);
        final TextView tvTitle = view.findViewById(R.id.wizard_selection_hierarchy_text);
        tvTitle.setText(R.string.wizard_selection_hierarchy_building);
        final ListView listView = view.findViewById(R.id.wizard_selection_list);
        // With zero buildings the list stays empty and the emptyElement view is shown instead.
        listView.setEmptyView(view.findViewById(R.id.emptyElement));
        final List<RegisteredPanelAsset> buildings = mModel.get(this).getBuildings();
        listView.setAdapter(new AssetDataAdapter(getActivity(), buildings));
        // The position indexes the same list handed to the adapter, so the tapped row maps to that
        // building; the host then stores it and moves on.
        listView.setOnItemClickListener((adapter, view1, position, id) -> mCallback.onBuildingSelected(buildings.get(position)));
        return view;
    }

    public static WizardSelectionBuildingFragment newInstance() {
        return new WizardSelectionBuildingFragment();
    }
}
