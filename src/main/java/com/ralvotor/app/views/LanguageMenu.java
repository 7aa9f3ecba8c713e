/*
 * Builds a vertical language menu from a list of Language objects. Each item shows a language name
 * and, when tapped, opens the title list filtered by that language, passing along the type given
 * to the constructor. Items are shown in descending numeric sort order from sortLanguages, which
 * works on a copy of the list. buildMenu also adds display labels to the titles list, which the
 * constructor seeds with a "Select Language" entry.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.TitleListActivity;
import com.ralvotor.app.core.Language;

import java.util.ArrayList;

/**
 * Categroy Menu Helper class
 */
public class LanguageMenu {
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout menuLayout;
    String type;
    private ArrayList<Language> languages;
    /**
     * Starts with a prompt entry from the constructor, and buildMenu appends to it, so calling
     * buildMenu twice adds the labels again.
     */
    private ArrayList<String> titles = new ArrayList<>();

    public LanguageMenu(Context context, String type) {
        this.context = context;
        this.type = type;
        languages = new ArrayList<>();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        titles.add("Select Language");

    }

    /**
     * Copies the list and does an insertion sort by swapping neighbours, putting higher numeric
     * sort orders first. For example, orders "1","3","2" become 3, 2, 1. The input list is left in
     * its original order. A sort order that is not an integer makes parseInt throw.
     */
    public ArrayList<Language> sortLanguages(ArrayList<Language> lang) {
        ArrayList<Language> sortedLanguages = new ArrayList<>();
        for (int i = 0; i < lang.size(); i++) {
            sortedLanguages.add(lang.get(i));
        }

        Language tempL;
        for (int i = 1; i < sortedLanguages.size(); i++) {
            for (int j = i; j > 0; j--) {
                if (Integer.parseInt(sortedLanguages.get(j).getSortOrder()) > Integer.parseInt(sortedLanguages.get(j - 1).getSortOrder())) {
                    // The swap goes through remove and insert: for [a, b] at j = 1 it yields [a],
                    // then [a, a], then [a], then [b, a].
                    tempL = sortedLanguages.get(j);
                    sortedLanguages.remove(j);
                    sortedLanguages.add(j, sortedLanguages.get(j - 1));
                    sortedLanguages.remove(j - 1);
                    sortedLanguages.add(j - 1, tempL);
                }
            }
        }
        return sortedLanguages;
    }

    public LinearLayout buildMenu(ArrayList<Language> lang) {
        languages = lang;
        menuLayout = (LinearLayout) inflater
                .inflate(R.layout.language_list, null);

        for (int i = 0; i < languages.size(); i++) {
            // English gets its name alone. Other languages get "Name - NativeName", and those with
            // a null native name get no label.
            if (languages.get(i).getName().equalsIgnoreCase("English")) {
                titles.add(languages.get(i).getName());
            } else if (languages.get(i).getNativeName() != null
                    && languages.get(i).getNativeName() != "") {
                titles.add(languages.get(i).getName() + " - "
                        + languages.get(i).getNativeName());
            }
        }

        LinearLayout categoryMenu = (LinearLayout) menuLayout
                .findViewById(R.id.llCategorySelectorMenu);
        // The menu uses the sorted copy, while the labels above follow the original order.
        ArrayList<Language> sortedLanguages = sortLanguages(lang);

        for (int i = 0; i < sortedLanguages.size(); i++) {
            LinearLayout lLayout = (LinearLayout) inflater.inflate(
                    R.layout.category_selector_menu_item, null);
            // The index is captured per item so each click reads its own language from the sorted
            // list.
            final int itemIndex = i;
            lLayout.setTag(sortedLanguages.get(itemIndex));
            TextView textView = ((TextView) lLayout
                    .findViewById(R.id.tvCategorySelectorMenuItem));
            textView.setText(sortedLanguages.get(itemIndex).getName());
            lLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            TitleListActivity.class);
                    intent.putExtra("tag_key",
                            sortedLanguages.get(itemIndex).getName());
                    intent.putExtra("type", type);
                    // The tag key is the language's name, and the tag type is always "language".
                    intent.putExtra("tag_type", "language");
                    context.startActivity(intent);
                }
            });
            categoryMenu.addView(lLayout);
        }

        return menuLayout;
    }
}
