/*
 * Shows a centred, untitled dialog offering to clear the screen, remove the current frame or
 * remove all frames. Each choice calls the matching listener method and then dismisses, while
 * Cancel only dismisses. The listener is passed to the constructor and kept for the fragment's
 * whole life.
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

public class ClearGifFramesDialog extends DialogFragment {


    private OnClickClearGifFramesListener listener;

    public ClearGifFramesDialog(OnClickClearGifFramesListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The RelativeLayout set here is only a placeholder; DialogFragment replaces it with the
        // view returned by onCreateView, and the window wraps that content.
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stops the window from resizing when a keyboard appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dialog.getWindow().setGravity(Gravity.CENTER);

        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        relativeLayout.setLayoutParams(relativeLayoutParams);
        dialog.setContentView(relativeLayout);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_clear_gif_frames, container, false);

        // Each action reports to the listener before dismissing, so the listener runs while the
        // dialog is still showing.
        view.findViewById(R.id.clear_screen_btn).setOnClickListener(v -> {
            this.listener.onCLickClearScreen();
            this.dismiss();
        });

        view.findViewById(R.id.remove_current_btn).setOnClickListener(v -> {
            this.listener.onClickRemoveCurrentFrame();
            this.dismiss();
        });

        view.findViewById(R.id.remove_all_btn).setOnClickListener(v -> {
            this.listener.onClickRemoveAllFrames();
            this.dismiss();
        });

        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> this.dismiss());

        return view;
    }


    /**
     * Each action button fires exactly one of these; Cancel, back press or an outside touch fires
     * none.
     */
    public interface OnClickClearGifFramesListener{
        void onCLickClearScreen();
        void onClickRemoveCurrentFrame();
        void onClickRemoveAllFrames();
    }

}
