// Stand-in for the outside push SDK's report switch (no registry serves it): keeps the flag.
package com.axx.sdk.core;

public final class ReportSwitch {
    static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        ReportSwitch.enabled = enabled;
    }
}
