// Stand-in for tedbottompicker (gun0912.tedbottompicker, not served here): instead of its bottom
// sheet of recent photos it opens the system's image picker and hands the picked image's Uri on.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Builder.show adds a headless fragment, which starts ACTION_GET_CONTENT for images. The fragment
 * calls the listener only on an OK result with a Uri, then removes itself, so a cancelled pick
 * calls nothing.
 */
public class TedBottomPicker {
    private static final int REQUEST_PICK_IMAGE = 0x7ED;

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public static Builder with(FragmentActivity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final FragmentActivity activity;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public void show(OnImageSelectedListener listener) {
            PickerFragment fragment = new PickerFragment();
            fragment.listener = listener;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "TedBottomPicker").commit();
        }
    }

    /** Headless fragment that receives the picker's result. */
    public static class PickerFragment extends Fragment {
        OnImageSelectedListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK_IMAGE) return;
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && listener != null) {
                listener.onImageSelected(data.getData());
            }
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
