/*
 * Runs the launcher's native library under SDL and publishes three values to it: the app's native
 * library directory, the APK path and the external storage root. Each goes out both as a process
 * environment variable and as an --env= argument. After SDL starts, it asks for storage access. On
 * Android 11 and later this means all-files access through a settings screen; on older versions it
 * means read/write runtime permissions. startGame passes args and env arrays to GameActivity as
 * intent extras, and GameActivity applies them again for the game.
 */
package org.zentador.dbzbudokai;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.system.Os;
import android.util.Log;

import org.libsdl.app.SDLActivity;

public class LauncherActivity extends SDLActivity {
    private static final String TAG="ps2launcher";

    protected String[] getLibraries() {
        return new String[] {  "SDL3", "ps2launcher" };
    }

    @Override
    protected String[] getArguments() {
        return new String[] {
            "--env=PS2_ANDROID_LIBDIR="+getApplicationInfo().nativeLibraryDir,
            "--env=PS2_ANDROID_APK="+getApplicationInfo().sourceDir,
            "--env=PS2_ANDROID_STORAGE="+Environment.getExternalStorageDirectory().getAbsolutePath(),
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // These are set before super.onCreate so the native code can see them; a failure is
            // only logged and startup continues.
            Os.setenv("PS2_ANDROID_LIBDIR", getApplicationInfo().nativeLibraryDir, true);
            Os.setenv("PS2_ANDROID_APK", getApplicationInfo().sourceDir, true);
            Os.setenv("PS2_ANDROID_STORAGE", Environment.getExternalStorageDirectory().getAbsolutePath(), true);
        }
        catch (Exception e) {
            Log.e(TAG, "setenv: " + e);
        }
        super.onCreate(savedInstanceState);
        // The storage prompt comes only after SDL setup has run.
        askForFiles();
    }

    private void askForFiles() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // file access permission
            if (Environment.isExternalStorageManager()) return;
            Intent intent;
            try {
                // Tries the per-app settings page first; if starting it throws, the code falls
                // back to the general all-files access screen.
                intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:"+getPackageName()));
                startActivity(intent);
            }
            catch (Exception ex) {
                intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);
            }
        }
        else {
            // Below Android 11, ordinary runtime permissions apply, and read and write are
            // requested together whenever read is not yet granted.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0x5053);
            }
        }
    }

    /**
     * The extra keys "args" and "env" must match the ones GameActivity reads, and env entries need
     * the form NAME=value to be exported there.
     */
    public void startGame(String[] args, String[] env) {
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("args", args);
        intent.putExtra("env", env);
        startActivity(intent);
    }
}
