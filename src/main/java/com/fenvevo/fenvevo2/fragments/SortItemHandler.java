/*
 * Turns sort menu choices into the fragment's sort mode and rebuilds the grid through the chosen
 * SelectModeHandler's fragment. The literals 5, 1 and 2 are the values of DrawingsFragment's
 * private SORT_MODE_ID, SORT_MODE_AZ and SORT_MODE_ZA and must stay in step with them.
 */
package com.fenvevo.fenvevo2.fragments;

import com.fenvevo.fenvevo2.dialogs.SortMenuDialog;

class SortItemHandler implements SortMenuDialog.OnSortItemListener {
    final SelectModeHandler selectModeHandler;

    SortItemHandler(SelectModeHandler selectModeHandler) {
        this.selectModeHandler = selectModeHandler;
    }

    @Override
    public void onIdClick() {
        // sort by picture ID
        selectModeHandler.fragment.sortMode = 5;
        // Rebuilds with the current search text, so the filter survives the sort change.
        selectModeHandler.fragment.updateItemsViews(selectModeHandler.fragment.selectString);
    }

    @Override
    public void onNameAZClick() {
        // sort by name, A to Z
        selectModeHandler.fragment.sortMode = 1;
        // Mode 1 uses CategoryPicture's natural ordering in the rebuild.
        selectModeHandler.fragment.updateItemsViews(selectModeHandler.fragment.selectString);
    }

    @Override
    public void onNameZAClick() {
        // sort by name, Z to A
        selectModeHandler.fragment.sortMode = 2;
        // Mode 2 uses the reverse of that natural ordering.
        selectModeHandler.fragment.updateItemsViews(selectModeHandler.fragment.selectString);
    }
}
