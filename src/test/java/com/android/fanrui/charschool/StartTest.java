/*
 * Checks the entry point as the launcher starts the app. The manifest's launch intent targets
 * MainActivity. With no user stored, MainActivity starts the password login screen; otherwise it
 * fills the "my" page from the stored prefs.
 */
package com.android.fanrui.charschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.fanrui.charschool.activity.LoginPWDActivity;
import com.android.fanrui.charschool.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it: the launcher shows the "my" page, or login first. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void launcherOpensLoginWhenNobodyIsLoggedIn() {
        // Robolectric uses the manifest's application class, so MyApplication's setup has run
        // before any activity is built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.android.fanrui.charschool");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // With empty prefs, building the activity alone is enough to start the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginPWDActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherShowsTheMyPageOfTheStoredUser() throws Exception {
        TestSupport.loggedInUser("123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A freshly signed-up user shows the default member level "普通会员".
        assertEquals("普通会员", ((TextView) main.findViewById(R.id.fragment_third_vip_level_text)).getText().toString());
        // The name is the one loggedInUser registered: "用户" followed by digits of the mobile.
        assertTrue(((TextView) main.findViewById(R.id.fragment_third_name_text)).getText().toString().startsWith("用户"));
    }
}
