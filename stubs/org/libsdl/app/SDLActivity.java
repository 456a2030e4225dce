/* A plain stand-in for SDL's Java glue: onCreate logs what it would load and hand to native main. */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class SDLActivity extends Activity {
    protected String[] getLibraries() {
        return new String[0];
    }

    protected String[] getArguments() {
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SDL", "load " + Arrays.toString(getLibraries()));
        Log.i("SDL", "main " + Arrays.toString(getArguments()));
    }
}
