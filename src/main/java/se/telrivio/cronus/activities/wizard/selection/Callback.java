/*
 * Host contract the selection fragments report their picks through, one hierarchy level per
 * method; WizardSelectionActivity implements it and advances the wizard.
 */
package se.telrivio.cronus.activities.wizard.selection;

import se.telrivio.cronus.components.argus.dto.deviceregistration.list.RegisteredPanelAsset;

interface Callback {

    void onSiteSelected(final RegisteredPanelAsset site);

    void onBuildingSelected(final RegisteredPanelAsset building);

    void onFloorSelected(final RegisteredPanelAsset floor);
}
