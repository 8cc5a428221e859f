// Stand-in for the AppBrain SDK's remote settings (not served by any registry here), under the
// shortened names its caller HttpUtils uses. A setting is read from this machine: the Java system
// property of that name.
package com.appbrain;

public class f_2 {
    private static final f_2 SETTINGS = new f_2();

    public static f_2 a() {
        return SETTINGS;
    }

    /** The value set for key on this machine, else fallback. */
    public String a(String key, String fallback) {
        return System.getProperty(key, fallback);
    }
}
