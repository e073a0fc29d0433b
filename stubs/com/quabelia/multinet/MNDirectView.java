package com.quabelia.multinet;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Part of the MultiNet stand-in: the view the SDK would show its pages in. The stand-in shows
 * no pages, so the host activity it is given is not kept.
 */
public class MNDirectView extends View {
    public MNDirectView(Context context) {
        super(context);
    }

    public void setHostActivity(Activity hostActivity) {
    }
}
