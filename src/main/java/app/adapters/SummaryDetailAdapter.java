/*
 * Shows a two-column list pairing each entry of headings with the entry at the same index in
 * values. The row count comes from headings, so values must be at least as long or getView throws
 * IndexOutOfBoundsException.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brickhouse.trackview.R;

import java.util.ArrayList;

public class SummaryDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> headings;
    private ArrayList<String> values;

    private class SummaryViewHolder {
        private TextView headingView;
        private TextView valueView;
    }

    public SummaryDetailAdapter(ArrayList<String> headings, ArrayList<String> values, Context context) {
        this.context = context;
        this.headings = headings;
        this.values = values;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return headings.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not backed by item objects, so no item is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_summary_detail, parent, false);
        }
        // A fresh holder is built and not stored on the view, so each call looks the two text
        // views up again; reused rows only get new text.
        SummaryViewHolder holder = new SummaryViewHolder();
        holder.headingView = convertView.findViewById(R.id.tv_heading);
        holder.valueView = convertView.findViewById(R.id.tv_value);
        holder.headingView.setText(headings.get(position));
        holder.valueView.setText(values.get(position));
        return convertView;
    }

}
