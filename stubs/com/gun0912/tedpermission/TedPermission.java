// Stand-in for TedPermission's 2.x entry point TedPermission.with(context), which the served 3.x
// library no longer has: it hands the context to 3.x (whose provider is not registered in the app's
// manifest) and returns 3.x's builder, which asks for the permissions through TedPermissionActivity.
package com.gun0912.tedpermission;

import android.content.Context;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

public class TedPermission {
    public static com.gun0912.tedpermission.normal.TedPermission.Builder with(Context context) {
        if (TedPermissionProvider.context == null) {
            TedPermissionProvider.context = context.getApplicationContext();
        }
        return com.gun0912.tedpermission.normal.TedPermission.create();
    }
}
