package com.brivivel.android.app.utils;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Asks for runtime permissions and calls back with the answer.
 */
public final class PermissionsHelper {
    private static final int REQUEST_CODE = 7;

    private PermissionsHelper() {
    }

    public interface PermissionListener {
        void onPermissionsGranted();

        void onPermissionsRejected();
    }

    /**
     * Calls back at once when all are granted; otherwise the system asks the user, and the answer
     * reaches the listener through a fragment without a view added to the activity for the time.
     */
    public static void requestPermissions(FragmentActivity activity, String[] permissions, PermissionListener listener) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onPermissionsGranted();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.listener = listener;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    public static class PermissionFragment extends Fragment {
        PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getParentFragmentManager().beginTransaction().remove(this).commit();
            if (granted) {
                listener.onPermissionsGranted();
            } else {
                listener.onPermissionsRejected();
            }
        }
    }
}
