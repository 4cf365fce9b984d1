/*
 * Lists categories in a ListView and reports picks to an ItemsFragmentListener, and also provides
 * a button that goes straight to favorites. newInstance stores the activity, storage and listener
 * in static fields, which initComponents reads while the view is created. Tapping a row looks up
 * the category in the static list loaded from storage. A category named "favorites" goes to
 * favoritesSelected and any other name goes to categorySelected.
 */
package com.fenvevo.fenvevo2.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.category.Category;
import com.fenvevo.fenvevo2.category.PersistentAssetStorage;
import com.fenvevo.fenvevo2.visualcomponents.CategoriesListadapter;

import java.util.ArrayList;

public class ItemsFragment extends Fragment {
    private static ItemsFragmentListener listener;
    private static PersistentAssetStorage storage;
    private static AppCompatActivity activity;

    private ImageButton favButton;
    /**
     * Static, loaded in initComponents, and read by the row click handler to map a position back
     * to its category.
     */
    private static ArrayList<Category> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static ItemsFragment newInstance(AppCompatActivity activity, PersistentAssetStorage storage, ItemsFragmentListener listener) {

        ItemsFragment.activity = activity;
        ItemsFragment.storage = storage;
        ItemsFragment.listener = listener;

        ItemsFragment fragment = new ItemsFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_items, container, false);

        initComponents(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Clears the static activity and listener only when detaching from the same activity they
        // came from and that activity is finishing or being recreated, so a detach that keeps the
        // activity alive leaves them in place.
        if (activity == getActivity() && (activity.isFinishing() || activity.isChangingConfigurations())) {
            activity = null;
            listener = null;
        }
        super.onDetach();
    }


    private void initComponents(View view) {

        favButton = view.findViewById(R.id.cattofavbutton);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.favoritesSelected();
                }
            }
        });


        ListView listView = view.findViewById(R.id.listcategories);

        // Without storage no adapter is set, so the list stays empty and no rows can be tapped.
        if (storage != null) {

            CategoriesListadapter adapter = new CategoriesListadapter(activity);

            categories = storage.getCategoriesList();

            adapter.setCategories(categories);

            listView.setAdapter(adapter);

            adapter.notifyDataSetChanged();


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Positions outside the loaded list are ignored; a name equal to "favorites"
                    // in any case opens favorites, and other categories pass false as
                    // isFullVersion.
                    if (position >= 0 && position < categories.size()) {

                        Category category = categories.get(position);

                        if (category.getName().equalsIgnoreCase("favorites")) {
                            if(listener != null){
                                listener.favoritesSelected();
                            }
                        }

                        else {
                            if(listener != null){
                                listener.categorySelected(category, false);
                            }
                        }


                    }


                }
            });

        }

    }


    /**
     * Implemented by the host; each call is skipped while the static listener is null.
     */
    public interface ItemsFragmentListener {
        void favoritesSelected();

        void categorySelected(Category category, boolean isFullVersion);
    }

}
