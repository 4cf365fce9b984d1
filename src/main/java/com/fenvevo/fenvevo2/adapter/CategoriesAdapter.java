/*
 * Shows categories as square tiles and reports taps to a listener. setCategories sorts the full
 * list by name, moves any "COVID-19" entry to the front and copies the result into searchList,
 * which is the list the adapter actually displays. setNewSearchString rebuilds searchList as a
 * filtered subset of the full list. onBindViewHolder sizes each tile from the container recorded
 * in onCreateViewHolder, and a tap both notifies the listener and stores the tapped position in
 * App.Companion.
 */
package com.fenvevo.fenvevo2.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.category.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    // All categories, sorted by name
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<Category> searchList;     // Categories that match the current search string.
    private String selectString;
    /**
     * Parent of the most recently created holder; onBindViewHolder reads its width, so binding
     * relies on onCreateViewHolder having run first.
     */
    private ViewGroup container;
    private OnCategoryClickListener listener;



    public CategoriesAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_categories, parent, false);
        container = parent;
        return new ViewHolder(view);
    }

    public void setOnCategoryClickListener (OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public void setCategories (ArrayList<Category> categories) {
        if (categories == null) {
            return;
        }
        // The caller's list is kept and sorted in place, not copied.
        this.categories = categories;
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category o1, Category o2) {
                // String.compareTo is case-sensitive, so names with uppercase initials sort before
                // lowercase ones, e.g. "Zoo" before "apple".
                return o1.getName().compareTo(o2.getName());
            }
        });
        // By default show all categories, "COVID-19" first
        searchList = new ArrayList<>();
        for (int i = 0; i < this.categories.size(); i++) {
            Category category = this.categories.get(i);
            // Runs after sorting, so "COVID-19" is pulled ahead of the alphabetical order; the
            // entries that were before index i each shift right by one.
            if (category.getName().equals("COVID-19")) {
                this.categories.remove(i);
                this.categories.add(0, category);
            }
        }

        searchList.addAll(this.categories);
        notifyDataSetChanged();
    }

    public void setNewSearchString (String selectString) {
        // A null string leaves both selectString and the previous results unchanged.
        if (selectString == null) {
            return;
        }

        this.selectString = selectString;
        if (searchList == null) {
            searchList = new ArrayList<>();
        } else {
            searchList.clear();
        }

        // An empty search restores every category in its current order, with "COVID-19" still
        // first.
        if (this.selectString.equalsIgnoreCase("")) {
            searchList = new ArrayList<>();
            for (Category category : this.categories) {
                searchList.add(category);
            }
        } else {
            for (Category category : this.categories) {
                // Case-insensitive substring match, so "cov" matches "COVID-19".
                if (category.getName().toLowerCase().contains(selectString.toLowerCase())) {
                    searchList.add(category);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each tile is a square of half the container width, e.g. 540 by 540 px in a 1080 px wide
        // list.
        holder.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                (int)(container.getWidth() * 0.5),
                (int)(container.getWidth() * 0.5)));

        // Show category
        Category category = searchList.get(position);
        holder.categoryImage.setImageBitmap(category.getIcon());
        if (category.getName().equals("COVID-19")) {
            holder.categoryNameTxt.setTextColor(Color.YELLOW);
        } else {
            holder.categoryNameTxt.setTextColor(Color.WHITE);
        }
        holder.categoryNameTxt.setText(category.getName());

        // Picture count followed by the localized "items" string, separated by a space.
        String numItemsText = category.getPicturesNum() + " " +
               holder.itemView.getContext().getString(R.string.items);
        holder.numberItemsTxt.setText(numItemsText);

        // Notify the listener and remember the clicked position.
        holder.contentLayout.setOnClickListener(v -> {
            listener.onCategoryClick(category);
            // The stored position indexes the filtered searchList, not the full categories list.
            App.Companion.setCategoriesListPosition(position);
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setCategories or setNewSearchString has created searchList.
        return searchList != null ? searchList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.category_image) ImageView categoryImage;
        @BindView(R.id.category_name_txt) TextView categoryNameTxt;
        @BindView(R.id.content_layout) LinearLayout contentLayout;
        @BindView(R.id.number_items_txt) TextView numberItemsTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    // Click interface. Click on category item.
    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }
}
