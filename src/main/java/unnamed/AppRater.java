/*
 * Shows a two-button rating dialog, and one AppRater instance handles both buttons. The positive
 * button opens the app's store page for the running package; either button then dismisses the
 * dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

/**
 * Asks for a rating: the rate button opens the app's store page, the other one closes the dialog.
 */
public class AppRater implements DialogInterface.OnClickListener {
	/**
	 * Used to start the store intent and to read the package name.
	 */
	final MainFragmentsActivity activity;
	AppRater(MainFragmentsActivity activity) {
		this.activity = activity;
	}

	public static void showRateDialog(MainFragmentsActivity activity) {
		AppRater rater = new AppRater(activity);
		new AlertDialog.Builder(activity)
		.setTitle("Rate Weather Mapper")
		.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
		.setPositiveButton("Rate", rater)
		.setNegativeButton("No, thanks", rater)
		.create()
		.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The store URI is built from getPackageName, so it always names the running package.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		}
		dialog.dismiss();
	}
}
