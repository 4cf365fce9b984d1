/*
 * Offers three sort choices, by id, by name A to Z and by name Z to A, in an untitled dialog at
 * the bottom centre. Each choice calls its listener method and then dismisses, and Cancel
 * dismisses without a callback. The dialog only reports the choice; the sorting itself is left to
 * whatever implements the listener.
 */
package com.fenvevo.fenvevo2.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvevo.fenvevo2.R;

public class SortMenuDialog extends DialogFragment {

    private OnSortItemListener listener;

    public SortMenuDialog(OnSortItemListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the window size fixed when a keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);

        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Placeholder content; DialogFragment replaces it with the view from onCreateView.
        relativeLayout.setLayoutParams(relativeLayoutParams);
        dialog.setContentView(relativeLayout);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sort_menu, container, false);

        // The listener runs while the dialog is still showing, and the dialog is dismissed
        // afterwards.
        view.findViewById(R.id.id_btn).setOnClickListener(v -> {
            this.listener.onIdClick();
            this.dismiss();
        });
        view.findViewById(R.id.name_az_btn).setOnClickListener(v -> {
            this.listener.onNameAZClick();
            this.dismiss();
        });
        view.findViewById(R.id.name_za_btn).setOnClickListener(v -> {
            this.listener.onNameZAClick();
            this.dismiss();
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> this.dismiss());

        return view;
    }

    /**
     * One method per sort button; closing by Cancel, back press or an outside touch fires none.
     */
    public interface OnSortItemListener{
        void onIdClick();
        void onNameAZClick();
        void onNameZAClick();
    }
}
