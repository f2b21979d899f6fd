/*
 * Lists language names and lets the user toggle each one. A row's selection lives in
 * LanguageSelectionActivity's static checkedLanguagesArray, keyed by a two-letter code cut from
 * the name. numberOfSelectedLanguages counts the selected rows. The row background shows whether a
 * language is selected, and at most four can be selected at once.
 */
package com.lantavel.template.db.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.template.db.R;
import com.lantavel.template.db.activities.LanguageSelectionActivity;

public class LanguageListRecyclerAdapter extends RecyclerView.Adapter<LanguageListRecyclerAdapter.ItemHolder> {

    String[] languageNames;

    Context context;
    /**
     * Scratch value holding the code of the last row bound or clicked; it is recomputed before
     * each use.
     */
    String lang = "en";

    public LanguageListRecyclerAdapter(Context context, String[] names){
        this.context = context;
        this.languageNames = names;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.language_recycler_item, parent, false);
        ItemHolder itemHolder = new ItemHolder(view);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        holder.languageText.setText(languageNames[position]);
        // the two-letter language code sits just before the last character of the name
        lang = languageNames[position].substring(languageNames[position].length() - 3, languageNames[position].length() - 1);
        // The lookup needs an entry for each code: for a name such as "English (en)", of length
        // 12, substring(9, 11) gives "en".
        if (LanguageSelectionActivity.checkedLanguagesArray.get(lang)) {
            holder.languageText.setBackgroundResource(R.drawable.list_item_bg_sel);
        } else {
            holder.languageText.setBackgroundResource(R.drawable.list_item_bg);
        }

        holder.languageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position at click time rather than the position
                // captured when binding, since the row may have moved since then.
                int currentPos = holder.getAdapterPosition();
                lang = languageNames[currentPos].substring(languageNames[currentPos].length() - 3, languageNames[currentPos].length() - 1);
                TextView cv = (TextView) v;

                // Deselecting is always allowed. Selecting works only while fewer than four are
                // selected; a fifth attempt shows a toast and keeps the unselected background.
                if(LanguageSelectionActivity.checkedLanguagesArray.get(lang)) {
                    cv.setBackgroundResource(R.drawable.list_item_bg);
                    LanguageSelectionActivity.checkedLanguagesArray.put(lang, false);
                    LanguageSelectionActivity.numberOfSelectedLanguages--;
                } else if(LanguageSelectionActivity.numberOfSelectedLanguages < 4) {
                    cv.setBackgroundResource(R.drawable.list_item_bg_sel);
                    LanguageSelectionActivity.checkedLanguagesArray.put(lang, true);
                    LanguageSelectionActivity.numberOfSelectedLanguages++;
                }
                else {
                    Toast.makeText(context, R.string.languages_select_max_4_lang, Toast.LENGTH_SHORT).show();
                    cv.setBackgroundResource(R.drawable.list_item_bg);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return languageNames.length;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        TextView languageText;
        public ItemHolder(View itemView) {
            super(itemView);
            languageText = itemView.findViewById(R.id.lang_text_item);
        }
    }

}
