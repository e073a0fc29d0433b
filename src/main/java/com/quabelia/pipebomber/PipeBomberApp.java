/*
 * Sets up process-wide services when the application starts: ACRA crash reporting shown as a
 * toast, display scaling, and the image and sound holders. onTerminate releases the image and
 * sound holders. A static accessor exposes the MNDirect robots provider.
 */
package com.quabelia.pipebomber;

import android.app.Application;

import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.providers.MNClientRobotsProvider;
import com.quabelia.pipebomber.sound.SoundManager;
import com.quabelia.pipebomber.view.ImageHolder;
import com.quabelia.pipebomber.view.ScaleHolder;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY",
forceCloseDialogAfterToast = false,
mode = ReportingInteractionMode.TOAST,
resToastText = R.string.crash_toast_text
)
public class PipeBomberApp extends Application 
{
    @Override
    public void onCreate() {
        super.onCreate();

        // ACRA is set up before the scale, image and sound holders are initialized.
        ACRA.init(this);
        ScaleHolder.setDisplayMetric(getResources().getDisplayMetrics());
        ImageHolder.init(getResources());
        SoundManager.init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        ImageHolder.cleanup();
        SoundManager.cleanup();
        super.onTerminate();
    }

	/**
	 * A static pass-through, so callers need no direct MNDirect reference.
	 */
	public static MNClientRobotsProvider getClientRobotsProvider()
	{
		return MNDirect.getClientRobotsProvider();
	}
}
