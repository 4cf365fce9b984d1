/*
 * Receives the choice from the drawings mode dialog and drives the fragment directly. "Select"
 * opens the selection submenu in multi-select mode. "Sort" opens a sort menu whose choices go
 * through SortItemHandler.
 */
package com.fenvevo.fenvevo2.fragments;

import android.view.View;

import com.fenvevo.fenvevo2.dialogs.SelectModeDrawingsDialog;
import com.fenvevo.fenvevo2.dialogs.SortMenuDialog;

class SelectModeHandler implements SelectModeDrawingsDialog.SelectModeListener {
    final DrawingsFragment fragment;

    SelectModeHandler(DrawingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void selectModeClick() {
        fragment.removeAllSubmenus();
        fragment.selectSubmenu.setVisibility(View.VISIBLE);
        fragment.selectMode = DrawingsFragment.SELECT_MODE_MULTI;
        fragment.pictureAdapter.setSelectMode(fragment.selectMode);
        // removeAllSubmenus forces single mode, so multi mode is set again afterwards. Passing
        // null to setChecked only refreshes the title and action buttons.
        fragment.setChecked(null);
    }

    @Override
    public void sortModeClick() {
        fragment.removeAllSubmenus();
        // The sort handler keeps this object so it can reach the same fragment.
        new SortMenuDialog(new SortItemHandler(this)).show(DrawingsFragment.activity.getSupportFragmentManager(), "");
    }
}
