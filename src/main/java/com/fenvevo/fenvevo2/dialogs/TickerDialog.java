/*
 * Collects a line of ticker text in a centred dialog that opens with the keyboard showing and the
 * field focused. OK passes the text to the listener as typed, empty text included, but leaves the
 * dialog open. The dialog closes through Cancel or a dismiss call, and the overridden dismiss also
 * hides the keyboard.
 */
package com.fenvevo.fenvevo2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;

public class TickerDialog extends DialogFragment {


    private TickerListener listener;

    private EditText inputText;

    public TickerDialog(TickerListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shows the keyboard when the window gets focus; this pairs with requestFocus on the
        // field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.getWindow().setGravity(Gravity.CENTER);

        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        relativeLayout.setLayoutParams(relativeLayoutParams);
        dialog.setContentView(relativeLayout);
        // The window wraps its content even though the placeholder asks for full width.
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    public interface TickerListener{
        void tickerTextTake(String text);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ticker, container, false);

        inputText = view.findViewById(R.id.input_text);
        inputText.requestFocus();

        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(mView -> {
            this.dismiss();
        });

        Button okBtn = view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(mView -> {
            // No dismiss here, so the dialog stays open after OK until something calls dismiss.
            listener.tickerTextTake(inputText.getText().toString());
        });


        return view;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        InputMethodManager imm = (InputMethodManager) App.Companion.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }
}
