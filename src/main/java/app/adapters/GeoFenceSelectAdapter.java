/*
 * Lists geofence names in a RecyclerView, drawing the row at selectedPosition in the primary color
 * and the rest in black. The context is used only to resolve that color, and setGeoFences must run
 * before the first count request.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brickhouse.trackview.R;
import com.callara.trackview.models.GeoFenceModel;

import java.util.ArrayList;

public class GeoFenceSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<GeoFenceModel> geoFences;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called; a value
     * outside the list highlights no row.
     */
    private int selectedPosition = 0;

    public GeoFenceSelectAdapter(Context context) {
        this.context = context;
    }

    public void setGeoFences(ArrayList<GeoFenceModel> geoFences) {
        this.geoFences = geoFences;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_geofence_item, parent, false);
        return new SelectableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GeoFenceModel geoFenceModel = geoFences.get(position);
        SelectableViewHolder row = (SelectableViewHolder) holder;
        row.nameView.setText(geoFenceModel.getGeoFenceName());
        row.nameView.setTag( position);

        // The color is set on every bind, so a reused row that was highlighted goes back to black.
        row.nameView.setTextColor((position == selectedPosition)
                ? context.getResources().getColor( R.color.colorPrimary)
                : Color.BLACK);

    }

    @Override
    public int getItemCount() {
        return geoFences.size();
    }

    /**
     * Does not notify; the caller must refresh, for example with notifyDataSetChanged, before the
     * highlight moves.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class SelectableViewHolder extends RecyclerView.ViewHolder{

        private TextView nameView;

        public SelectableViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.device_geofence_name);
        }

    }

}
