/*
 * Drives AndroidPermissionGranter inside a Robolectric activity and checks what it reports to
 * Unity. Permission requests are answered by hand. The test idles the main looper so the request
 * starts, takes the activity started for a result, sends back an intent shaped like the system's
 * permission result, and idles again so the callback runs. unity() gathers the messages in order
 * across a whole test, so later assertions also list earlier messages.
 */
package com.welsavan.androidstorage;

import static com.alnolin.android2unitywrapper.LEGOIDEventHandlerTest.unity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidPermissionGranterTest {
    /**
     * Matches the object.method: form that the UnityPlayer stub logs.
     */
    static final String TO_UNITY = "AndroidPermissionGranter.PermissionRequestCallbackInternal: ";
    Activity activity;

    @Before
    public void setUp() {
        // A fresh, fully set-up activity for each test, so no started intents or fragments carry
        // over.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Asks through the plug-in, then answers the fragment's request as the system would. */
    void askAndAnswer(int permission, int... results) {
        AndroidPermissionGranter.GrantPermission(activity, permission);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is the plug-in's permission number, 0 or 1 here.
        assertEquals(permission, request.requestCode);
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // An empty results array goes back with empty names, the shape of a cancelled request,
        // which the plug-in reports as a denial.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", results.length == 0 ? new String[0] : names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storagePathsEndInASlash() {
        // Both paths end in a slash. The external one is the app's own files folder under the
        // storage root, and unmounted storage gives an empty string.
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/", AndroidPermissionGranter.GetInternalStoragePath(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.syvebex.iperceptionssdk/files/",
                AndroidPermissionGranter.GetExternalStoragePath(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", AndroidPermissionGranter.GetExternalStoragePath(activity));
    }

    @Test
    public void statusTellsGrantedDeniedAndBlocked() {
        // CAMERA is number 1. Without a grant or a rationale it reads as blocked or first ask,
        // with a rationale as denied, and a grant beats both. Storage (0) is still ungranted, and
        // the unknown 7 gives blocked or first instead of throwing as
        // GetPermissionStringFromEnumInt does.
        assertEquals(AndroidPermissionGranter.BLOCKED_OR_FIRST, AndroidPermissionGranter.GetSpecificPermissionStatus(activity, 1));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals(AndroidPermissionGranter.DENIED, AndroidPermissionGranter.GetSpecificPermissionStatus(activity, 1));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(AndroidPermissionGranter.GRANTED, AndroidPermissionGranter.GetSpecificPermissionStatus(activity, 1));
        assertEquals(AndroidPermissionGranter.BLOCKED_OR_FIRST, AndroidPermissionGranter.GetSpecificPermissionStatus(activity, 0));
        assertEquals(AndroidPermissionGranter.BLOCKED_OR_FIRST, AndroidPermissionGranter.GetSpecificPermissionStatus(activity, 7));
    }

    @Test
    public void grantingAsksAndTellsUnityTheAnswer() {
        askAndAnswer(0, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(TO_UNITY + "PERMISSION_GRANTED"), unity());
        // Once the request is answered, the plug-in's fragment has been removed again.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        // A denial and an empty answer both report PERMISSION_DENIED.
        askAndAnswer(1, PackageManager.PERMISSION_DENIED);
        askAndAnswer(1);
        assertEquals(List.of(TO_UNITY + "PERMISSION_GRANTED", TO_UNITY + "PERMISSION_DENIED", TO_UNITY + "PERMISSION_DENIED"), unity());
    }

    @Test
    public void grantedOrUnknownPermissionsAnswerAtOnce() {
        // Storage is already granted and 9 is unknown, so both answer at once without starting a
        // request; idling first lets anything posted run before the check.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidPermissionGranter.GrantPermission(activity, 0);
        AndroidPermissionGranter.GrantPermission(activity, 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(TO_UNITY + "PERMISSION_GRANTED", TO_UNITY + "PERMISSION_DENIED"), unity());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void appDetailsOpenForThisPackage() {
        // A null activity starts nothing and does not throw.
        AndroidPermissionGranter.StartInstalledAppDetails(null);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        AndroidPermissionGranter.StartInstalledAppDetails(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data names this test app's package.
        assertEquals("package:com.syvebex.iperceptionssdk", settings.getDataString());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void permissionNumbersMapToNames() throws Exception {
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, AndroidPermissionGranter.GetPermissionStringFromEnumInt(0));
        assertEquals(Manifest.permission.CAMERA, AndroidPermissionGranter.GetPermissionStringFromEnumInt(1));
        // Numbers past the two known ones throw a plain Exception with this exact message.
        try {
            AndroidPermissionGranter.GetPermissionStringFromEnumInt(2);
            fail();
        } catch (Exception e) {
            assertEquals("Error. Unknown permissionEnum 2", e.getMessage());
        }
    }
}
