package com.quabelia.multinet;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Part of the MultiNet stand-in: the view the SDK would show its pages in, bound to a host
 * activity.
 */
public class MNDirectView extends View {
    private Activity hostActivity;

    public MNDirectView(Context context) {
        super(context);
    }

    public void setHostActivity(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }
}
