/*
 * List adapter for the last wizard step, showing one row per RegisteredPanel with its site,
 * building and floor names, its room name and an in-use marker. Rows are recycled through a
 * ViewHolder kept in each row's tag, so the findViewById lookups run only when a row is first
 * inflated.
 */
package se.telrivio.cronus.activities.wizard.selection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import se.telrivio.cronus.R;
import se.telrivio.cronus.components.argus.dto.deviceregistration.list.RegisteredPanel;

final class PanelDataAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Held by reference, not copied; getCount and getView read it on every call, so it must not be
     * null.
     */
    private List<RegisteredPanel> mItems;

    PanelDataAdapter(@NonNull final Context context, final List<RegisteredPanel> items) {
        mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public RegisteredPanel getItem(final int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // The row position doubles as the id; the list carries no separate key here.
        return i;
    }

    @Override
    public View getView(final int i, View v, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and given a new
        // holder; otherwise the holder stored in the tag is reused.
        if (v == null) {
            v = mInflater.inflate(R.layout.cell_row_wizard_selection_panel, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final RegisteredPanel panel = mItems.get(i);
        holder.tvSite.setText(panel.getSite().getName());
        holder.tvBuilding.setText(panel.getBuilding().getName());
        holder.tvFloor.setText(panel.getFloor().getName());
        // A null or empty name shows the "(NO NAME)" placeholder, since TextUtils.isEmpty treats
        // both alike.
        holder.tvRoomName.setText(TextUtils.isEmpty(panel.getName()) ? "(NO NAME)" : panel.getName());
        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or not
        // the panel is in use.
        holder.imInUse.setVisibility(panel.isUsed() ? View.VISIBLE : View.INVISIBLE);
        return v;
    }

    private static final class ViewHolder {

        final ImageView imInUse;

        final TextView tvBuilding;

        final TextView tvFloor;

        final TextView tvSite;

        final TextView tvRoomName;

        ViewHolder(@NonNull final View rowView) {
            tvSite = rowView.findViewById(R.id.rooms_grid_text_site);
            tvBuilding = rowView.findViewById(R.id.rooms_grid_text_building);
            tvFloor = rowView.findViewById(R.id.rooms_grid_text_floor);
            tvRoomName = rowView.findViewById(R.id.rooms_grid_text_room_name);
            imInUse = rowView.findViewById(R.id.rooms_grid_in_use);
        }
    }
}
