/*
 * Supplies the Moxy view state for the editor presenter by returning a new
 * EditorFragmentView$$State on every getViewState call.
 */
package com.fenvevo.fenvevo2.fragments.editorFragment;

import moxy.MvpView;
import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class EditorFragmentPresenter$$ViewStateProvider extends ViewStateProvider {
	@Override
	public MvpViewState<? extends MvpView> getViewState() {
		return new EditorFragmentView$$State();
	}
}
