/*
 * Shows a list of RegisteredPanelAsset objects in an Android list widget. getCount and getItem
 * read straight from the list passed in, and getView fills one simple_list_item_1 row per position
 * with the asset's name.
 */
package se.telrivio.cronus.activities.wizard.selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import se.telrivio.cronus.components.argus.dto.deviceregistration.list.RegisteredPanelAsset;

/**
 * Adapter for the site, building and floor steps of the wizard: one row per asset, showing its
 * name.
 */
final class AssetDataAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    /**
     * Kept as passed in and read again on every call, so the rows follow the list's size and order
     * at the moment the widget asks.
     */
    private final List<RegisteredPanelAsset> mItems;

    AssetDataAdapter(@NonNull final Context context, final List<RegisteredPanelAsset> items) {
        mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public RegisteredPanelAsset getItem(final int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // The id is only the position, so it does not stay with an asset if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int i, View v, final ViewGroup parent) {
        // A row the widget hands back for reuse is only refilled. A new row is inflated only when
        // none is given. attachToRoot is false because the widget adds the row itself.
        if (v == null) {
            v = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText(mItems.get(i).getName());
        return v;
    }
}
