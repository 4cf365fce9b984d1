/*
 * Asks whether text should be shown as static text or as a ticker, in an untitled dialog at the
 * bottom centre, and reports the answer through the listener. Leaving without a choice reports
 * cancel: the Cancel button calls it directly, and back-press cancellation reaches it through
 * onCancel. Touches outside the dialog are ignored.
 */
package com.fenvevo.fenvevo2.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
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

public class TextDisplayTypeSelectionDialog extends DialogFragment {

    private SelectTypeTextListener listener;

    public TextDisplayTypeSelectionDialog(SelectTypeTextListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);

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
     * Runs on back press. The Cancel button dismisses instead, which does not reach here, so
     * cancel is reported once either way.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        listener.cancel();
    }

    /**
     * Exactly one method fires each time the dialog is closed by one of its buttons or by back
     * press.
     */
    public interface SelectTypeTextListener {
        void staticTextClick();
        void tickerClick();
        void cancel();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_display_type_selection, container, false);
        // Without this, an outside touch would also cancel; with it, back press and the Cancel
        // button are the only ways out without a choice.
        getDialog().setCanceledOnTouchOutside(false);

        Button staticTextBtn = view.findViewById(R.id.static_text_btn);
        // Static text reports before dismissing, while the ticker button below dismisses first and
        // then reports.
        staticTextBtn.setOnClickListener(mView -> {
            listener.staticTextClick();
            this.dismiss();
        });

        Button tickerBtn = view.findViewById(R.id.ticker_btn);
        tickerBtn.setOnClickListener(mView -> {
            this.dismiss();
            listener.tickerClick();
        });

        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(mView -> {
            listener.cancel();
            this.dismiss();
        });

        return view;
    }
}
