/*
 * Starts the app as a device would, from the manifest's launcher entry, and checks which
 * application and activity come up. launch asks the package manager for the MAIN/LAUNCHER activity
 * of this package, then sets up that class with the same intent. start prints the content view
 * tree and asserts the application and activity types. The permission test clicks the screen's
 * first view and checks which permissions are requested.
 */
package com.meltavio.mutisdk.library.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavio.TestSupport;
import com.meltavio.mutisdk.library.api.HandApplication;
import com.meltavio.sdk.library.app.GameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the manifest's application and launcher activity, as a phone would start them.
 * README: mvn -q test -Dtest=StartTest#start prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity launch() throws ClassNotFoundException {
        // Runs first so sdk.base.url is set before the activity is set up.
        TestSupport.startServer();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; a package with no launcher activity throws
        // IndexOutOfBoundsException here.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
    }

    /**
     * Prints one line per view, indented two more spaces per level. For any TextView, including
     * buttons, the text follows in quotes: a Button one level under content prints as four spaces,
     * then Button "its text".
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("application: " + GameApplication.application.getClass().getName()
                + ", server: " + System.getProperty("sdk.base.url") + ", screen of " + activity.getClass().getName() + ":");
        print(activity.findViewById(android.R.id.content), "  ");
        // assertSame checks that GameApplication.application is the very instance Robolectric
        // created, not just an instance of the same class.
        assertSame(RuntimeEnvironment.getApplication(), GameApplication.application);
        assertEquals(HandApplication.class, GameApplication.application.getClass());
        assertEquals(TestActivity.class, activity.getClass());
    }

    @Test
    public void buttonAsksForThePermissionsNotGranted() throws Exception {
        Activity activity = launch();
        // Only INTERNET is granted, so the two storage permissions are still missing and are the
        // ones expected in the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // assertArrayEquals also checks the order of the two permissions.
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
