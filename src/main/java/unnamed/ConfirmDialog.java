/*
 * Shows an AlertDialog at once with a positive and a negative button, each running its own
 * Runnable when tapped.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A yes-or-no question; the chosen button runs its task. */
public class ConfirmDialog {

	public void show(Activity activity, String title, String message, String cancel, String ok,
			final Runnable onOk, final Runnable onCancel) {
		// Dismissing with back runs neither task, as only the two buttons call them.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onOk.run();
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onCancel.run();
					}
				}).show();
	}
}
