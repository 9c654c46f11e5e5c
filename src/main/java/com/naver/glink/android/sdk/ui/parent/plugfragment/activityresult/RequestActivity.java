/*
 * Hosts one request whose result must come back to an Activity: the overlay-permission settings
 * screen, an intent launched for result, or a runtime permission prompt, chosen by the starting
 * intent's action. onCreate creates an ActivityRequestHandler and starts the request.
 * onActivityResult or onRequestPermissionsResult passes the outcome to that handler and then
 * finishes, so each started request ends the activity. A missing or unknown action finishes at
 * once, as does an OS version below M when overlay or permission requests are asked for.
 */
package com.naver.glink.android.sdk.ui.parent.plugfragment.activityresult;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.parent.plugfragment.request.ActivityRequestHandler;
import com.naver.glink.android.sdk.ui.parent.plugfragment.request.RequestResultHandler;

/**
 * 별도의 Activity로 만들어서 startActivityForResult()를 이용해 result를 받을 수 있도록 한다.
 */
public class RequestActivity extends Activity {

    /**
     * These action strings select the request in onCreate. PERMISSION_REQUEST_ACTION is also the
     * extra key of the Bundle that holds the permission list and request code.
     */
    public static final String PERMISSION_REQUEST_ACTION = "REQ_PERMISSON";
    public static final String OVERLAY_PERMISSION_ACTION = "OVERLAY_PERMISSION";
    public static final String BUNDLE_PERMISSIONS_KEY = "BUNDLE_REQ_PERMISSION";
    public static final String BUNDLE_REQUEST_CODE_KEY = "BUNDLE_REQ_CODE";
    /**
     * Key of the Intent to launch for an ACTION_PICK request; its request code sits under
     * BUNDLE_REQUEST_CODE_KEY and defaults to 0.
     */
    public static final String BUNDLE_INTENT_KEY = "BUNDLE_INTENT";
    /**
     * Request code for the overlay settings screen; its result arrives in onActivityResult like
     * any other.
     */
    public static final int OVERLAY_REQUEST_CODE = 10001;

    /**
     * Created in onCreate before any request starts, so later results have a handler to reach.
     */
    private RequestResultHandler handler;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("tester", "tester " + "RequestActivity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        Log.d("tester", "RequestActivity onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("tester", "RequestActivity onPause");
    }

    @Override
    protected void onDestroy() {
        Log.d("tester", "RequestActivity onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new ActivityRequestHandler(this);

        Intent intent = getIntent();
        // Returns before setContentView, without starting a request or finishing.
        if (intent == null) {
            return;
        }

        setContentView(R.layout.activity_request);

        String action = intent.getAction();

        if (action == null) {
            finish();
            return;
        }
        switch (action) {
            case OVERLAY_PERMISSION_ACTION:
                requestOverlayPermission();
                break;
            case Intent.ACTION_PICK:
                // The Intent to run is nested as a Parcelable extra; the outer intent's
                // ACTION_PICK only selects this branch.
                startIntentForResult(intent.getParcelableExtra(BUNDLE_INTENT_KEY), intent.getIntExtra(BUNDLE_REQUEST_CODE_KEY, 0));
                break;
            case PERMISSION_REQUEST_ACTION:
                requestPermissionsFromIntent(intent);
                break;
            default:
                finish();
                break;
        }
    }

    private void requestOverlayPermission() {
        // Below M there is no runtime overlay permission, so the activity just finishes. On M and
        // above, settings are opened only while the permission is not granted; once granted, it
        // finishes too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_REQUEST_CODE);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void logOverlayState(int requestId, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("tester", "tester PERMISSIONS_REQ_NUM " + Settings.canDrawOverlays(this));
            if (!Settings.canDrawOverlays(this)) {
            }
        }
    }

    private void startIntentForResult(Intent intent, int requestCode) {
        if (intent == null) {
            return;
        }
        // Keeps the launched screen out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, requestCode);
    }

    private void requestPermissionsFromIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (intent == null) {
                return;
            }
            // Read from the nested Bundle rather than the intent's own extras, so that Bundle must
            // carry both the permission array and the request code.
            Bundle bundle = intent.getBundleExtra(PERMISSION_REQUEST_ACTION);
            String[] permissions = bundle.getStringArray(BUNDLE_PERMISSIONS_KEY);
            requestPermissions(permissions, bundle.getInt(BUNDLE_REQUEST_CODE_KEY));
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("tester", "tester RequestActivity onActivityResult " + resultCode);
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }

        // Finishing after forwarding ends this host once its single result is handled, whether it
        // came from the overlay screen or a launched intent.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (handler != null) {
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Finishes whatever the user granted or denied, after the handler has the results.
        finish();
    }
}
