/*
 * Shows an untitled dialog at the bottom centre of the screen with select, sort and cancel
 * buttons, and forwards the first two to the listener passed to the constructor. Select calls the
 * listener and then dismisses, while sort dismisses first and then calls the listener. Cancel only
 * dismisses.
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
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvevo.fenvevo2.R;

public class SelectModeDrawingsDialog extends DialogFragment {

    private SelectModeListener listener;

    public SelectModeDrawingsDialog(SelectModeListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Bottom gravity anchors the window to the lower edge of the screen, centred horizontally.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);

        // Placeholder content; DialogFragment replaces it with the view from onCreateView.
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        relativeLayout.setLayoutParams(relativeLayoutParams);
        dialog.setContentView(relativeLayout);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * Each method fires once per press of its button; Cancel reports nothing.
     */
    public interface SelectModeListener{
        void selectModeClick();
        void sortModeClick();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_mode, container, false);

        Button selectButton = view.findViewById(R.id.select_btn);
        selectButton.setOnClickListener(mView ->{
            listener.selectModeClick();
            this.dismiss();
        });

        Button sortButton = view.findViewById(R.id.sort_btn);
        // Here dismiss runs before the callback, the reverse of the select button, so the callback
        // runs after the dismissal has been requested.
        sortButton.setOnClickListener(mView -> {
           this.dismiss();
           listener.sortModeClick();
        });

        Button cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(mView -> {
            this.dismiss();
        });

        return view;
    }
}
