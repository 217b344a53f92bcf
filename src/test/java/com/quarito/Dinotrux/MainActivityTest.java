/*
 * Robolectric tests of MainActivity's permission bridge and its small platform queries. They cover
 * checkPermission's codes, and the prompt that RequestPermissions raises. They also check that
 * each onRequestPermissionsResult or already-granted request logs one PermissionsChecker message
 * under the Unity tag. The settings intent and the sdk level are covered too. setUp builds a fresh
 * activity for each test, and the logged messages are read back through ShadowLog.
 */
package com.quarito.Dinotrux;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Messages logged under the Unity tag, in logged order; the tests compare them with the
     * expected PermissionsChecker calls.
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void checkPermissionGivesZeroWhenGrantedElseMinusOne() {
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED. The activity starts without
        // CAMERA under Robolectric.
        assertEquals(-1, activity.checkPermission(CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals(0, activity.checkPermission(CAMERA));
    }

    @Test
    public void requestPromptsForEachNameAndReportsTheResult() {
        // The empty name is expected to be dropped, so only CAMERA reaches the system prompt,
        // under request code 7.
        activity.RequestPermissions(new String[]{"", CAMERA}, 7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);

        // An empty result counts as a deny, which gives the first RequestDeny.
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        // With a rationale still shown, the denied CAMERA counts as a plain deny (the second
        // message). Without it, the same result counts as never ask again (the third).
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        String[] names = {Manifest.permission.READ_CONTACTS, CAMERA};
        activity.onRequestPermissionsResult(7, names, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        activity.onRequestPermissionsResult(7, names, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Every name granted gives RequestAllow, the last of the four messages.
        activity.onRequestPermissionsResult(7, names, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(asList("PermissionsChecker.RequestDeny()", "PermissionsChecker.RequestDeny()",
                "PermissionsChecker.RequestNeverAskAgain()", "PermissionsChecker.RequestAllow()"), unityMessages());
    }

    @Test
    public void requestAnswersWithoutPromptWhenGranted() {
        // One Allow is the only message expected across these three calls.
        activity.RequestPermissions(null, 1);
        activity.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        activity.RequestPermission(CAMERA, 1);
        // A permission already granted is answered without raising a prompt.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(asList("PermissionsChecker.RequestAllow()"), unityMessages());
    }

    @Test
    public void openApplicationDetailsSettingsStartsThisPackagesSettings() {
        activity.OpenApplicationDetailsSettings();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        // A package: uri points the settings screen at this app's own details page.
        assertEquals(Uri.parse("package:com.quarito.Dinotrux"), intent.getData());
    }

    @Test
    public void getSdkIntGivesTheDevicesLevel() {
        // The expected value is fixed at 35, so it follows the API level Robolectric runs this
        // test under.
        assertEquals(35, activity.getSdk_Int());
    }
}
