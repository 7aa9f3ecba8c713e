/*
 * Builds a "Categories" panel from a list of ArchiveEntry tags. It shows at most 6 rows at first,
 * and a pair of toggle buttons expands it to every row or collapses it back to 6. createView
 * inflates the panel, stores the list in the tags field and wires both toggles. The toggle
 * handlers later read that same field, and the child count of categoryListLayout, to know where to
 * resume. Every row carries its ArchiveEntry as its view tag, and tapping a row opens TagActivity
 * with that entry's fields and the type given to the constructor.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.TagActivity;
import com.ralvotor.app.core.ArchiveEntry;
import com.ralvotor.app.core.Language;

import java.util.ArrayList;

public class CategorySelector {

    private ArrayList<ArchiveEntry> tags;
    private Context context;
    private LinearLayout categoryListLayout;
    private LayoutInflater inflater;
    private LinearLayout categoryView;
    private ArrayList<String> categoryNames = new ArrayList<>();
    private TextView headerCaption;
    private TextView viewMoreButton;
    private TextView viewLessButton;
    private String type;

    /**
     * type is kept for the life of the selector and is sent as the "type" extra by every row's
     * click handler.
     */
    public CategorySelector(Context ctx, String type) {
        context = ctx;
        this.type = type;
        tags = new ArrayList<ArchiveEntry>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        categoryNames.add("Select Category");
    }

    /**
     * Each call inflates a new panel and replaces the tags field, which the toggle handlers of the
     * latest panel read when clicked.
     */
    public LinearLayout createView(ArrayList<ArchiveEntry> tags, ArrayList<Language> languages) {

        this.tags = tags;
        categoryView = (LinearLayout) inflater.inflate(R.layout.category_selector, null);

        headerCaption = categoryView.findViewById(R.id.tvCategoryListHeaderCaption);
        viewMoreButton = categoryView.findViewById(R.id.btnSectionListHeaderViewMore);
        viewLessButton = categoryView.findViewById(R.id.btnSectionListHeaderViewLess);

        // With 6 or fewer tags the first loop already shows every row, so both toggles are hidden.
        // With 7 or more, their visibility is left as the layout defines it.
        if (tags.size() <= 6) {
            viewMoreButton.setVisibility(View.GONE);
            viewLessButton.setVisibility(View.GONE);
        }



        headerCaption.setText("Categories");

        categoryListLayout = (LinearLayout) categoryView.findViewById(R.id.llCategoryList);

        // Both bounds are needed: with 4 tags the loop stops after index 3, and with 10 it stops
        // after index 5, giving the first 6 rows.
        for (int i = 0; i < 6 && i < tags.size(); i++) {
            LinearLayout categoryListItem = (LinearLayout) inflater.inflate(R.layout.category_selector_item, null);
            // The entry is stored on the row so the click handler can read it back from v.getTag()
            // without capturing the loop index.
            categoryListItem.setTag(tags.get(i));
            ((TextView) categoryListItem.findViewById(R.id.tvCategorySelectorItem)).setText(tags.get(i).getName());
            categoryListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each extra below is read from the tapped entry: "home_active" carries its
                    // position and "tag_type" its description.
                    ArchiveEntry tag = (ArchiveEntry) v.getTag();

                    Intent tagintent = new Intent(context, TagActivity.class);
                    tagintent.putExtra("tag_type", tag.getDescription());
                    tagintent.putExtra("tag_key", tag.getId());
                    tagintent.putExtra("type", type);
                    tagintent.putExtra("tag_display_name", tag.getName());
                    tagintent.putExtra("background_image", tag.getImageUrl());
                    tagintent.putExtra("home_active", tag.getPosition());
                    context.startActivity(tagintent);
                }
            });
            categoryListLayout.addView(categoryListItem);

        }
        viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current child count is where the collapsed list ends, so appending resumes
                // there. With 10 tags and 6 rows shown, rows for indices 6 to 9 are added and the
                // count becomes 10.
                int i = categoryListLayout.getChildCount();

                // If every tag is already shown, the click does nothing and the toggles keep their
                // state.
                if (CategorySelector.this.tags.size() > i) {
                    for (; i < CategorySelector.this.tags.size(); i++) {
                        LinearLayout categoryListItem = (LinearLayout) inflater.inflate(R.layout.category_selector_item, null);
                        categoryListItem.setTag(CategorySelector.this.tags.get(i));
                        ((TextView) categoryListItem.findViewById(R.id.tvCategorySelectorItem)).setText(CategorySelector.this.tags.get(i).getName());

                        categoryListItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ArchiveEntry tag = (ArchiveEntry) v.getTag();

                                Intent tagintent = new Intent(context, TagActivity.class);
                                tagintent.putExtra("tag_type", tag.getDescription());
                                tagintent.putExtra("tag_key", tag.getId());
                                tagintent.putExtra("type", type);
                                tagintent.putExtra("tag_display_name", tag.getName());
                                tagintent.putExtra("background_image", tag.getImageUrl());
                                tagintent.putExtra("home_active", tag.getPosition());

                                context.startActivity(tagintent);
                            }
                        });
                        categoryListLayout.addView(categoryListItem);
                    }
                    // Swapping the toggles leaves only the collapse button reachable while the
                    // full list is shown.
                    viewMoreButton.setVisibility(View.GONE);
                    viewLessButton.setVisibility(View.VISIBLE);
                }
            }
        });

        viewLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After removeAllViews the child count is 0, so the loop rebuilds from index 0 up
                // to index 5, the same 6 rows as the first view.
                categoryListLayout.removeAllViews();
                int i = categoryListLayout.getChildCount();

                // This handler can only run with more than 6 tags, because the toggles are hidden
                // otherwise, so indices 0 to 5 exist.
                for (; i < 6; i++) {
                    LinearLayout categoryListItem = (LinearLayout) inflater.inflate(R.layout.category_selector_item, null);
                    categoryListItem.setTag(CategorySelector.this.tags.get(i));
                    ((TextView) categoryListItem.findViewById(R.id.tvCategorySelectorItem)).setText(CategorySelector.this.tags.get(i).getName());

                    categoryListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ArchiveEntry tag = (ArchiveEntry) v.getTag();

                            Intent tagintent = new Intent(context, TagActivity.class);
                            tagintent.putExtra("tag_type", tag.getDescription());
                            tagintent.putExtra("tag_key", tag.getId());
                            tagintent.putExtra("type", type);
                            tagintent.putExtra("tag_display_name", tag.getName());
                            tagintent.putExtra("background_image", tag.getImageUrl());
                            tagintent.putExtra("home_active", tag.getPosition());


                            context.startActivity(tagintent);
                        }
                    });
                    categoryListLayout.addView(categoryListItem);
                }
                // After collapsing, the expand button is shown again, so the next expand appends
                // from index 6.
                viewMoreButton.setVisibility(View.VISIBLE);
                viewLessButton.setVisibility(View.GONE);
            }
        });
        // The caller must add the returned panel to a parent; nothing here attaches it.
        return categoryView;
    }
}
