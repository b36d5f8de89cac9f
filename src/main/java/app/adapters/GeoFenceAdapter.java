/*
 * Shows geofence names in a RecyclerView, one row per model, and tags each name view with its
 * adapter position. setGeoFences must be called before the RecyclerView asks for a count. It does
 * not notify, so the caller must refresh the view after replacing the list.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brickhouse.trackview.R;
import com.callara.trackview.models.GeoFenceModel;

import java.util.ArrayList;

public class GeoFenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<GeoFenceModel> geoFences;

    public void setGeoFences(ArrayList<GeoFenceModel> geoFences) {
        this.geoFences = geoFences;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_geofence, parent, false);
        return new GeoFenceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GeoFenceModel geoFenceModel = geoFences.get(position);
        GeoFenceViewHolder row = (GeoFenceViewHolder) holder;
        row.nameView.setText(geoFenceModel.getGeoFenceName());
        // The position is stored as an Integer tag, so code holding the view can read back which
        // row it belongs to.
        row.nameView.setTag( position);
    }

    @Override
    public int getItemCount() {
        return geoFences.size();
    }

    public class GeoFenceViewHolder extends RecyclerView.ViewHolder{

        private TextView nameView;

        public GeoFenceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_geofence_name);
        }

    }

}
