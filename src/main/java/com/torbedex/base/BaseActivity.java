package com.torbedex.base;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that asks for runtime permissions and hears back through onPermissionsResult.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Called when the answer to requestAppPermissions comes back, whatever it is.
     */
    public abstract void onPermissionsResult(int requestCode);

    /**
     * Asks for those of the permissions that are not granted yet, first showing the rationale
     * text where Android says to.
     */
    public void requestAppPermissions(String[] permissions, int rationaleStringId, final int requestCode) {
        final List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (showRationale) {
            new AlertDialog.Builder(this)
                    .setMessage(rationaleStringId)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this, missing.toArray(new String[0]), requestCode);
                        }
                    })
                    .show();
        } else if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onPermissionsResult(requestCode);
    }
}
