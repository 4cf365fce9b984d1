// Stand-in for chatkit (com.stfalcon.chatkit, not served here): a chat message shown by the messages list.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
