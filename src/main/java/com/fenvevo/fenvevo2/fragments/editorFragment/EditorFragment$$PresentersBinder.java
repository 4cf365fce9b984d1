/*
 * Connects EditorFragment to the Moxy presenter machinery. getPresenterFields returns a single
 * field descriptor. Its providePresenter builds a fresh EditorFragmentPresenter, and its bind
 * writes that instance into the fragment's presenter field.
 */
package com.fenvevo.fenvevo2.fragments.editorFragment;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.presenter.PresenterField;

public class EditorFragment$$PresentersBinder extends moxy.PresenterBinder<EditorFragment> {

    /**
     * Describes the fragment's one presenter field: tag "presenter", no presenter id, and the
     * presenter class.
     */
    public class PresenterBinder extends PresenterField<EditorFragment> {
        public PresenterBinder() {
            super("presenter", null, EditorFragmentPresenter.class);
        }

        @Override // moxy.presenter.PresenterField
        public void bind(EditorFragment editorFragment, MvpPresenter mvpPresenter) {
            // This assignment reaches the fragment's package-private field, so the binder must
            // stay in the same package as EditorFragment.
            editorFragment.presenter = (EditorFragmentPresenter) mvpPresenter;
        }

        @Override // moxy.presenter.PresenterField
        public MvpPresenter<?> providePresenter(EditorFragment editorFragment) {
            return new EditorFragmentPresenter();
        }
    }

    @Override // moxy.PresenterBinder
    public List<PresenterField<? super EditorFragment>> getPresenterFields() {
        // The list holds exactly one entry, because the fragment has one injected presenter.
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new PresenterBinder());
        return arrayList;
    }
}
