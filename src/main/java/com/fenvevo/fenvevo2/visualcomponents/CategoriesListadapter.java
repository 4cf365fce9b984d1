/*
 * Builds a two-group list of categories for an Android list view. setNewSearchString splits the
 * category list into names containing "gif" and all other names, keeping only names that contain
 * the search text. It then rebuilds links as a flat row list in which null marks a group header.
 * getCount and getView work out row positions from the two group sizes, while getItem and
 * getCatInList read links, so header rows come back as null. setCategories supplies the data, and
 * each call to it re-filters with an empty search string.
 */
package com.fenvevo.fenvevo2.visualcomponents;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.category.Category;

import java.util.ArrayList;

public class CategoriesListadapter extends ArrayAdapter<Category> {
     /**
      * Source list, kept by reference and replaced by setCategories.
      */
     private ArrayList<Category> categories;
     private final AppCompatActivity activity;
     private String selectString;
     /**
      * Filtered groups, cleared and rebuilt by each setNewSearchString call; getView and getCount
      * index these directly.
      */
     private ArrayList<Category> listgif;
     private ArrayList<Category> list;
     /**
      * Flat row model: a null header slot, the gif categories, another null, then the other
      * categories, with each header present only if its group is non-empty.
      */
     private ArrayList<Category> links;


    public CategoriesListadapter(AppCompatActivity activity) {
        super(activity, R.layout.categories_list_item_layout);
        this.activity = activity;
        this.categories = new ArrayList<>();
        this.listgif = new ArrayList<>();
        this.list = new ArrayList<>();
        links = new ArrayList<>(2000);
    }

    /**
     * Устанавливает список категорий
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
        // Sized for every category plus the two header slots.
        links = new ArrayList<>(categories.size()+2);
        setNewSearchString("");
    }

    /**
     * Сортирует все картинки/гифы по списку, делая выборку красивую
     */
    public void setNewSearchString(String newstr){
        // A null search keeps the previous filter and lists untouched.
        if(newstr==null)return;
        selectString = newstr;
        listgif.clear();
        list.clear();
        for(Category c:categories){
            String name=c.getName();
            // An empty search keeps every category; otherwise the search text is matched as given
            // against the lowercased name, so a category stays only when its lowercase name
            // contains that text.
            if(selectString.length()==0){
                if(name.toLowerCase().contains("gif")){
                    listgif.add(c);
                }else{
                    list.add(c);
                }
            }else{
                if(name.toLowerCase().contains("gif")){
                    if(name.toLowerCase().contains(selectString)){
                        listgif.add(c);
                    }
                }else{
                    if(name.toLowerCase().contains(selectString)) {
                        list.add(c);
                    }
                }

            }
        }
        //счёт списка
        links.clear();
        // For categories "Cats gif", "Dogs" and "Birds" with an empty search, links becomes [null,
        // Cats gif, null, Dogs, Birds] and getCount returns 5.
        if(listgif.size()>0)links.add(null);
        for(Category c:listgif){
            links.add(c);
        }
        if(list.size()>0)links.add(null);
        for(Category c:list){
            links.add(c);
        }
    }

    /**
     * Строка списка: заголовок группы или категория
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater= activity.getLayoutInflater();
        // A fresh row is inflated on every call; convertView is not reused.
        View view=layoutInflater.inflate(R.layout.categories_list_item_layout,null,true);
        TextView txtTitle = (TextView) view.findViewById(R.id.catname);
        ImageView imageView = (ImageView) view.findViewById(R.id.listcatpict);
        int ggs=listgif.size();
        int cps=list.size();
        // With both groups empty the inflated row is returned blank.
        if(ggs+cps==0)return view;
        if(ggs!=0) {
            //Тут надписи гифов и гифы
            if (position == 0) {
                imageView.setVisibility(View.GONE);
                txtTitle.setText("GIFS");
                txtTitle.setTextColor(0xFF6B6B6B);
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                return view;
            } else if (position < ggs+1) {
                Category cc = listgif.get(position-1);
                txtTitle.setText(cc.getName());
                imageView.setImageBitmap(cc.getIcon());
                if (position < links.size()) return view;
            }
        }
        //Если что то дальше есть или нет - можно смещение сделать заранее
        if(ggs>0)ggs++;
        if(cps>0) {
            if (position == ggs) {
                imageView.setVisibility(View.GONE);
                txtTitle.setText("PICTURES");
                txtTitle.setTextColor(0xFF6B6B6B);
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                return view;
            } else if (position > ggs) {
                Category cc = list.get(position - ggs-1);
                txtTitle.setText(cc.getName());
                imageView.setImageBitmap(cc.getIcon());
            }
        }
        return view;
    }


    @Override
    public int getCount() {
        int ggs=listgif.size();
        int cps=list.size();
        // Each non-empty group adds one header row to its item count, matching the null slots in
        // links.
        if(ggs+cps==0)return 0;
        if(ggs!=0 && cps==0)return ggs+1;
        if(ggs==0  && cps!=0)return cps+1;
        if(ggs!=0  && cps!=0)return ggs+cps+2;
        return 0;
    }

    @Override
    public Category getItem(int id) {
        // Header rows and out-of-range positions both give null, so callers must treat null as
        // "not a category".
        if(id>=0&& id< links.size()) {
            return links.get(id);
        }else{
            return null;
        }
    }

    /**
     * Для того чтобы найти какая категория находится в списке
     * тут ещё тип есть чтобы там надпись была или ещё какой прочий тип, тогда там а позиции 0 1 2
     */
    public Category getCatInList(int pos) {
        // Same lookup as getItem: null marks a header row or a position outside links.
        if(pos>=0&& pos< links.size()) {
            return links.get(pos);
        }else{
            return null;
        }
    }

}
