/*
 * Runs the game's native library under SDL, using two string arrays that the starting intent
 * supplies as "args" and "env". Each NAME=value entry in env is exported to the process
 * environment before SDL starts. The same entries also go to the engine as --env= arguments ahead
 * of args. Destroying the activity ends the whole process.
 */
package org.zentador.dbzbudokai;

import android.os.Bundle;
import android.system.Os;
import android.util.Log;

import org.libsdl.app.SDLActivity;

public class GameActivity extends SDLActivity {
    private static final String TAG="ps2game";

    protected String[] getLibraries() {
        return new String[] {  "SDL3", "ps2game" };
    }

    @Override
    protected String[] getArguments() {
        // A missing extra is treated as an empty array, so the merge below never sees null.
        String[] args = getIntent().getStringArrayExtra("args");
        String[] env = getIntent().getStringArrayExtra("env");
        if (args==null) args = new String[0];
        if (env==null) env = new String[0];
        // For example, env ["A=1"] and args ["-x"] give ["--env=A=1", "-x"]: env entries fill the
        // front and args are copied in after them at offset env.length.
        String[] all = new String[args.length + env.length];
        // pass env variables to engine as --env=...
        for (int i=0; i<env.length; i++) all[i] = "--env="+env[i];
        System.arraycopy(args, 0, all, env.length, args.length);
        return all;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String[] env = getIntent().getStringArrayExtra("env");
        if (env != null) for (String e : env) {
            int p = e.indexOf('=');
            // p > 0 skips entries with no '=' and entries that start with '=', since they have no
            // name; the value is everything after the first '=', so "A=b=c" sets A to "b=c".
            if (p > 0) {
                try {
                    Os.setenv(e.substring(0,p), e.substring(p+1), true);
                }
                catch (Exception ex) {
                    Log.e(TAG, "setenv: " + ex);
                }
            }
        }
        // Variables are set before super.onCreate so that they already exist when SDL loads and
        // starts the native code.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process, not only the activity.
        System.exit(0);
    }
}
