package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.RendaRa.weathermapperpro.MainFragmentsActivity;

/**
 * Simple onClickListener to dismiss the given Dialog.
 */
public class DialogDismissListener implements View.OnClickListener {
	final MainFragmentsActivity.CityImportTask owner;
	public DialogDismissListener(MainFragmentsActivity.CityImportTask owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Closes only the dialog passed in. The owner task is neither read nor changed.
		this.dialog.dismiss();
	}
	
	/** The Dialog to dismiss. */
	private final AlertDialog dialog;
}
