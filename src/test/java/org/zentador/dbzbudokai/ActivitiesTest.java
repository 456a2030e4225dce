/*
 * Checks under Robolectric how the launcher and game activities prepare the native start: which
 * paths and environment entries they export, which arguments and libraries they report, and when
 * the launcher asks for storage access. Each test goes through the same device setup and then
 * reads the results back through Os.getenv, the shadow application's started intents and the
 * activities' getters. The game is only reached through an intent that the launcher has started,
 * as on a device.
 */
package org.zentador.dbzbudokai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.system.Os;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Leaves all-files access unset, so the grant below is what lets the launcher run without
        // opening a settings screen; tests that need a denial revoke it.
        Start.device(app);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    private LauncherActivity launcher() {
        return Robolectric.setupActivity(LauncherActivity.class);
    }

    /**
     * Launcher and game are built in that order so that args and env reach GameActivity only as
     * intent extras; either may be null.
     */
    private GameActivity game(String[] args, String[] env) {
        launcher().startGame(args, env);
        return Robolectric.buildActivity(GameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void launcherPublishesPaths() {
        LauncherActivity launcher = launcher();
        String lib = app.getApplicationInfo().nativeLibraryDir, apk = app.getApplicationInfo().sourceDir;
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(lib, Os.getenv("PS2_ANDROID_LIBDIR"));
        assertEquals(apk, Os.getenv("PS2_ANDROID_APK"));
        assertEquals(storage, Os.getenv("PS2_ANDROID_STORAGE"));
        // Each path is also passed to native code as an --env= argument, in the order libdir, apk,
        // storage.
        assertArrayEquals(new String[] { "--env=PS2_ANDROID_LIBDIR=" + lib, "--env=PS2_ANDROID_APK=" + apk,
            "--env=PS2_ANDROID_STORAGE=" + storage }, launcher.getArguments());
        assertArrayEquals(new String[] { "SDL3", "ps2launcher" }, launcher.getLibraries());
    }

    @Test
    public void allFilesAccessFromAndroid11() {
        // With access denied, the launcher first opens the per-app settings screen, addressed to
        // its own package URI.
        shadowOf(app).denyPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        launcher();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, screen.getAction());
        assertEquals("package:org.zentador.dbzbudokai", screen.getDataString());

        // Once unresolved intents fail, the per-app screen can no longer start, so the launcher
        // falls back to the general screen registered here.
        shadowOf(app).checkActivities(true);
        Intent general = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(general, new ResolveInfo());
        launcher();
        assertEquals(general.getAction(), shadowOf(app).getNextStartedActivity().getAction());

        // After the grant, no screen is started at all.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        launcher();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storagePermissionsBelowAndroid11() {
        // At API 29 the launcher asks for runtime permissions instead, with request code 0x5053.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        var request = shadowOf(launcher()).getLastRequestedPermission();
        assertEquals(0x5053, request.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);

        // The read permission alone is enough to skip the request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(shadowOf(launcher()).getLastRequestedPermission());
    }

    @Test
    public void startGameStartsGameActivity() {
        String[] args = { "-x" }, env = { "A=1" };
        launcher().startGame(args, env);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(args, intent.getStringArrayExtra("args"));
        assertArrayEquals(env, intent.getStringArrayExtra("env"));
    }

    @Test
    public void gameExportsEnvAheadOfArgs() {
        // "A=b=c" splits at its first '=', so A gets "b=c"; "=X" sets no variable with an empty
        // name, yet all three entries still reach the arguments, ahead of "-x".
        GameActivity game = game(new String[] { "-x" }, new String[] { "A=b=c", "NOEQ", "=X" });
        assertEquals("b=c", Os.getenv("A"));
        assertNull(Os.getenv(""));
        assertArrayEquals(new String[] { "--env=A=b=c", "--env=NOEQ", "--env==X", "-x" }, game.getArguments());
        assertArrayEquals(new String[] { "SDL3", "ps2game" }, game.getLibraries());
        assertArrayEquals(new String[0], game(null, null).getArguments());
    }

    @Test
    public void destroyingGameExitsWithZero() {
        GameActivity game = game(null, null);
        // System.exit becomes an exception that carries its status; every other check is allowed,
        // so the finally block can remove the manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, game::onDestroy).getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
