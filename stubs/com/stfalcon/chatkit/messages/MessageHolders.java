// Stand-in for chatkit (com.stfalcon.chatkit, not served here): which holder class and layout show incoming
// and outgoing text messages. The layouts hold the views named messageText, messageTime and (incoming)
// messageUserAvatar; a holder class has a (View, Object payload) constructor.
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

public class MessageHolders {
    static final int VIEW_TYPE_INCOMING_TEXT = 1;
    static final int VIEW_TYPE_OUTCOMING_TEXT = 2;

    private Config incomingText;
    private Config outcomingText;

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        incomingText = new Config(holder, layout, payload);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        outcomingText = new Config(holder, layout, payload);
        return this;
    }

    BaseMessageViewHolder create(ViewGroup parent, int viewType) {
        Config config = viewType == VIEW_TYPE_INCOMING_TEXT ? incomingText : outcomingText;
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            // Only a public (View, Object) constructor works here; chatkit falls back to a (View)
            // one.
            return config.holder.getConstructor(View.class, Object.class).newInstance(view, config.payload);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No (View, Object) constructor in " + config.holder, e);
        }
    }

    private static class Config {
        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;
        final Object payload;

        Config(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
            this.holder = holder;
            this.layout = layout;
            this.payload = payload;
        }
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected final Object payload;
        ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(MESSAGE message);

        /** A view of the holder's layout, by its id name. */
        @SuppressWarnings("unchecked")
        <V extends View> V view(String idName) {
            // Ids are looked up by name in the app's package, where chatkit uses its own R.id
            // values.
            int id = itemView.getResources().getIdentifier(idName, "id", itemView.getContext().getPackageName());
            return id == 0 ? null : (V) itemView.findViewById(id);
        }

        void bindText(MESSAGE message) {
            TextView text = view("messageText");
            if (text != null) text.setText(message.getText());
            TextView time = view("messageTime");
            if (time != null) time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindText(message);
            ImageView avatar = view("messageUserAvatar");
            String url = message.getUser() == null ? null : message.getUser().getAvatar();
            // The avatar view stays visible when nothing is loaded; chatkit hides it when there is
            // no image loader or avatar URL.
            if (avatar != null && imageLoader != null && url != null && !url.isEmpty()) {
                imageLoader.loadImage(avatar, url, null);
            }
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindText(message);
        }
    }
}
