/* Keeps what Os.setenv sets, as the process environment would. */
package org.zentador.dbzbudokai;

import android.system.Os;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(Os.class)
public class ShadowOs {
    static final Map<String, String> env = new TreeMap<>();

    /**
     * The overwrite flag is ignored: a later value always replaces an earlier one.
     */
    @Implementation
    protected static void setenv(String name, String value, boolean overwrite) {
        env.put(name, value);
    }

    /**
     * Gives null for any name that setenv never stored.
     */
    @Implementation
    protected static String getenv(String name) {
        return env.get(name);
    }
}
