/*
 * Runs a runtime permission check as an activity that returns a result. onCreate works out which
 * asked permissions are still missing. With none missing it finishes at once with RESULT_OK;
 * otherwise it asks for them, and onRequestPermissionsResult finishes once the answers come. Both
 * paths end in finishWithResult, which puts checkOnlyAudio into the result.
 */
package com.pririlor.hlook.videoCalls.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pririlor.hlook.R;
import com.pririlor.hlook.videoCalls.utils.PermissionsChecker;

import java.util.ArrayList;

/**
 * Asks the call permissions (only RECORD_AUDIO for an audio call) and finishes, answering the
 * starting activity under REQUEST_CODE: RESULT_OK when all are granted, else RESULT_CANCELED;
 * the result carries EXTRA_CHECK_ONLY_AUDIO back, so the caller knows which call to start.
 */
public class PermissionsActivity2 extends Activity {

    /**
     * The caller compares this code in its onActivityResult.
     */
    public static final int REQUEST_CODE = 1003;
    public static final String EXTRA_CHECK_ONLY_AUDIO = "check_only_audio";
    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Request code for the system permission dialog, separate from REQUEST_CODE, which is used
     * toward the caller.
     */
    private static final int PERMISSIONS_REQUEST = 0;

    private boolean checkOnlyAudio;

    /**
     * Takes an Activity because the answer comes back through startActivityForResult.
     */
    public static void startActivity(Activity activity, boolean checkOnlyAudio, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity2.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_CHECK_ONLY_AUDIO, checkOnlyAudio);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkOnlyAudio = getIntent().getBooleanExtra(EXTRA_CHECK_ONLY_AUDIO, false);
        if (savedInstanceState != null) {
            // Recreated while the request is showing: its answer still comes.
            return;
        }
        // Permissions already granted are not asked again.
        String[] missing = missingPermissions();
        if (missing.length == 0) {
            finishWithResult(true);
        } else {
            ActivityCompat.requestPermissions(this, missing, PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied; otherwise
        // every entry has to be granted.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (!allGranted) {
            Toast.makeText(this, R.string.call_permissions_denied, Toast.LENGTH_LONG).show();
        }
        finishWithResult(allGranted);
    }

    /** The asked permissions not yet granted; for an audio call the camera is left out. */
    private String[] missingPermissions() {
        String[] asked = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        PermissionsChecker checker = new PermissionsChecker(this);
        ArrayList<String> missing = new ArrayList<>();
        if (asked != null) {
            for (String permission : asked) {
                // For an audio call every permission other than RECORD_AUDIO is skipped: asking
                // CAMERA and RECORD_AUDIO with checkOnlyAudio checks only RECORD_AUDIO.
                if (checkOnlyAudio && !Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    continue;
                }
                if (checker.lacksPermissions(permission)) {
                    missing.add(permission);
                }
            }
        }
        // A missing extra yields an empty array, which onCreate treats as all granted.
        return missing.toArray(new String[0]);
    }

    private void finishWithResult(boolean granted) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CHECK_ONLY_AUDIO, checkOnlyAudio);
        setResult(granted ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
