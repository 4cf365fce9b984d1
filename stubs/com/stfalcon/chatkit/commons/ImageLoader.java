// Stand-in for chatkit (com.stfalcon.chatkit, not served here): loads a picture (an author's avatar) into a view.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
