/*
 * Fills the navigation drawer list from parallel icon and title arrays. The row at
 * selectedPosition gets the enabled color and the others get the disabled color. The row count
 * comes from titles, so icons must be at least as long.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brickhouse.trackview.R;

public class NavMenuAdapter extends BaseAdapter {

    private int[] icons;
    private String[] titles;
    private Activity activity;
    private LayoutInflater inflater;

    private int selectedPosition = 0;

    public NavMenuAdapter(Activity activity, int[] icons, String[] titles) {
        this.icons = icons;
        this.titles = titles;
        this.activity = activity;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is created on first use from the activity's system service.
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nav_menu_list_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.menu_icon);
        TextView title = (TextView) convertView.findViewById(R.id.menu_text);
        View div = convertView.findViewById(R.id.view);
        // Reset on each bind so every row, new or reused, shows its divider.
        div.setVisibility( View.VISIBLE );
        icon.setImageResource(icons[position]);
        title.setText(titles[position]);
        // Both branches set the color and the selected state, so a reused row drops an old
        // highlight. setSelectedPosition does not refresh, so the caller must call
        // notifyDataSetChanged.
        if (position == selectedPosition) {
            title.setTextColor(activity.getResources().getColor(R.color.switcher_enabled_color));
            icon.setSelected(true);
        } else {
            title.setTextColor(activity.getResources().getColor(R.color.switcher_disabled_color));
            icon.setSelected(false);
        }
        return convertView;
    }
}
