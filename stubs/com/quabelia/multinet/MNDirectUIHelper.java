package com.quabelia.multinet;

import android.app.Activity;

import com.quabelia.multinet.core.MNSession;

/**
 * Part of the MultiNet stand-in: the dashboard, which is the sign-in service. It is not drawn;
 * showing it signs a player in when nobody is.
 */
public class MNDirectUIHelper {
    private static boolean dashboardShown;

    public static void showDashboard() {
        dashboardShown = true;
        MNSession session = MNDirect.getSession();
        if (session != null && session.getMyUserId() == 0) {
            session.signIn();
        }
    }

    public static void hideDashboard() {
        dashboardShown = false;
    }

    public static boolean isDashboardShown() {
        return dashboardShown;
    }

    public static void setHostActivity(Activity activity) {
    }
}
