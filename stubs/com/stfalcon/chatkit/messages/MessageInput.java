// Stand-in for chatkit (com.stfalcon.chatkit, not served here): the message input row, an attachment
// button (android.R.id.button2), the text field (android.R.id.edit) and a send button (android.R.id.button1).
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    public interface InputListener {
        /** Returns true when the message is taken, and the field is then cleared. */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The attachment button is always shown and attrs are ignored, whereas chatkit hides it
        // unless showAttachmentButton is set.
        Button attachmentButton = new Button(context);
        attachmentButton.setId(android.R.id.button2);
        attachmentButton.setText("+");
        final EditText input = new EditText(context);
        input.setId(android.R.id.edit);
        Button sendButton = new Button(context);
        sendButton.setId(android.R.id.button1);
        sendButton.setText("Send");
        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        attachmentButton.setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        // Send stays enabled on an empty field, doing nothing; chatkit disables it instead.
        sendButton.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.isEmpty() || inputListener == null) return;
            if (inputListener.onSubmit(text)) input.setText("");
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }
}
