/*
 * Shows the category catalog as a two-column grid with a search box and tabs, and reports the
 * user's choices to a Listener. newInstance stores the activity, storage and listener in static
 * fields shared by every instance, so it must run before the view is built, since initComponents
 * reads them. Typing or submitting search text pushes it to the adapter and redraws the grid.
 * Tapping a category logs an analytics event and routes to favorites or to that category, and the
 * second and third tabs route to drawings and favorites.
 */
package com.fenvevo.fenvevo2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.adapter.CategoriesAdapter;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.category.Category;
import com.fenvevo.fenvevo2.category.CategoryPicture;
import com.fenvevo.fenvevo2.category.PersistentAssetStorage;
import com.fenvevo.fenvevo2.utils.AnalyticsEvent;

import java.util.ArrayList;

import moxy.MvpAppCompatFragment;

public class CategoriesFragment extends MvpAppCompatFragment {
    private static AppCompatActivity activity;
    private static PersistentAssetStorage storage;
    private static Listener listener;

    private CategoriesAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView listView;
    private SearchView searchView;
    private TabLayout tabLayout;

    private ViewGroup container;

    /**
     * Tab positions compared against TabLayout.Tab.getPosition(); position 0 has no branch, so
     * selecting the first tab reports nothing.
     */
    private static final int CATEGORY_MODE = 0;
    private static final int DRAWING_MODE = 1;
    private static final int FAVORITIES_MODE = 2;

    public static CategoriesFragment newInstance(AppCompatActivity activity,
                                                 PersistentAssetStorage storage,
                                                 Listener listener) {
        CategoriesFragment.activity = activity;
        CategoriesFragment.storage = storage;
        CategoriesFragment.listener = listener;

        return new CategoriesFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.container = container;

        View view = inflater.inflate(R.layout.fragment_catalog, container, false);

        initComponents(view, this.container);

        return view;
    }

    private void initComponents(View view, ViewGroup container) {

        searchView = view.findViewById(R.id.catsearch);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // A null query becomes empty so the adapter always gets a string; submit also
                // clears focus from the search field, while live typing does not.
                if (query == null) query = "";

                searchView.clearFocus();

                adapter.setNewSearchString(query);
                adapter.notifyDataSetChanged();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (newText == null) newText = "";

                adapter.setNewSearchString(newText);
                adapter.notifyDataSetChanged();

                return true;
            }
        });


        listView = view.findViewById(R.id.catalog_list);
        adapter = new CategoriesAdapter();

        // Stays null when no storage was given, and the adapter then receives null as its category
        // list.
        ArrayList<Category> categoryList = null;

        if (CategoriesFragment.storage != null) {
            categoryList = storage.getCategoriesList();
        }


        //Устанавливаем адаптер для RecyclerView
        listView.setAdapter(adapter);

        //Устанавливаем вариант LayoutManager
        layoutManager = new GridLayoutManager(activity.getApplicationContext(), 2);

        // Reads the grid's saved scroll position from the application-wide companion before the
        // layout manager is attached, so the first layout starts at that item with no offset.
        App.Companion app = App.Companion;
        int pos = app.getCategoriesListPosition();

        layoutManager.scrollToPositionWithOffset(pos, 0);
        listView.setLayoutManager(layoutManager);

        listView.setHasFixedSize(true);

        // Categories are set after the adapter is attached; the notifyDataSetChanged below makes
        // the grid draw them.
        adapter.setCategories(categoryList);

        adapter.setOnCategoryClickListener((Category category) -> {
            if (category == null) return;

            Bundle bundle = new Bundle();
            bundle.putString("categoryName", category.getName());
            App.Companion.sendEvent(AnalyticsEvent.AnalyticsEventCategoryOpen, bundle);



            // A category named "favorites" in any letter case opens favorites instead of a
            // category page; all others go to categorySelected with false as isNew.
            if (category.getName().equalsIgnoreCase("favorites")) {

                if (listener != null) {
                    listener.favoritesSelected();
                }

            } else {
                listener.categorySelected(category, false);
            }
        });

        adapter.notifyDataSetChanged();

        initTabLayout(view);
    }

    /**
     * Puts "My" in the search field and submits it, which runs onQueryTextSubmit and filters the
     * adapter; call only after the view is created, since searchView is set in initComponents.
     */
    public void setSearchMyCategories(){
        searchView.setQuery("My", true);
    }

    private void initTabLayout(View view) {

        tabLayout = view.findViewById(R.id.galleryTabLayout);

        // Only selection events matter; unselecting or reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                switch (position) {
                    case CategoriesFragment.DRAWING_MODE:
                        if (listener != null) {
                            listener.drawingsSelected();
                        }
                        break;
                    case CategoriesFragment.FAVORITIES_MODE:
                        if (listener != null) {
                            listener.favoritesSelected();
                        }
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Callbacks the host supplies through newInstance; this class invokes categorySelected,
     * drawingsSelected and favoritesSelected.
     */
    public interface Listener {
        void catalogSelected();

        void categorySelected(Category category, boolean isNew);

        void paintSelectedWithPicture(CategoryPicture picture);

        void drawingsSelected();

        void favoritesSelected();
    }
}
