/*
 * The start, outside surefire (README): the device's and the native launcher's part, with
 * startGame's entries from -Dargs and -Denv, separated by spaces.
 */
package org.zentador.dbzbudokai;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {
    // As an installer leaves it: a storage volume, the library directory, no all-files access yet.
    static void device(Application app) {
        ShadowEnvironment.addExternalDir("sdcard");
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath();
        shadowOf(app.getSystemService(AppOpsManager.class))
            .setMode(92, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        device(app);
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        System.out.println("exported " + ShadowOs.env);
        System.out.println("screen " + shadowOf(app).getNextStartedActivity().toUri(0));

        launcher.startGame(System.getProperty("args").split(" "), System.getProperty("env").split(" "));
        ActivityController<GameActivity> game =
            Robolectric.buildActivity(GameActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        System.out.println("exported " + ShadowOs.env);
        game.destroy();
    }
}
