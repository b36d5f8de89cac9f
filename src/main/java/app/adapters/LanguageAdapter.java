/*
 * Lists language names and shows a check mark only on the row at selectedIndex. Tapping a row
 * makes it the selected one and rebinds every row so the old mark hides. It then passes the new
 * index to the LanguageSelectListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brickhouse.trackview.R;

import app.callbacks.LanguageSelectListener;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String[] languages;
    private LanguageSelectListener listener;
    /**
     * Row index of the checked language, seeded from currentLangPos; an index outside the array
     * shows no mark.
     */
    private int selectedIndex;

    public LanguageAdapter(Context context, String[] languages, LanguageSelectListener listener, int currentLangPos) {
        this.languages = languages;
        this.listener = listener;
        this.selectedIndex = currentLangPos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LanguageAdapter.LanguageViewHolder row = (LanguageAdapter.LanguageViewHolder) holder;
        row.nameView.setText(languages[position]);
        // INVISIBLE rather than GONE keeps the row's layout the same whether the row is checked or
        // not.
        row.checkView.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return languages.length;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private ImageView checkView;

        LanguageViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.language);
            checkView = (ImageView) itemView.findViewById(R.id.select);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition gives the row's current index. While an update is pending
            // it can be NO_POSITION (-1), which matches no row and is passed to the listener as
            // is.
            selectedIndex = getBindingAdapterPosition();
            LanguageAdapter.this.notifyDataSetChanged();
            listener.onLanguageSelected(selectedIndex);
        }
    }

}
