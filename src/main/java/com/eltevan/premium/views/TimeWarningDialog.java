/*
 * Shows a title-less warning dialog and passes taps on its one wired button to an optional
 * callback set by the caller.
 */
package com.eltevan.premium.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.eltevan.premium.R;

public class TimeWarningDialog extends Dialog
{
	private Button confirmationButton;
	private Dialog dialog;
	private TimeDialogConfirmation confirmation;
	
	public TimeWarningDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because window features cannot be requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_warning_dialog);
		
		confirmationButton = this.findViewById(R.id.btn_no);
		confirmationButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback may be unset, or set after showing, so a click with none set does
				// nothing; the dialog is not dismissed here.
				if(confirmation!=null)
					confirmation.onConfirm();
			}
		});
	}
	
	public void setConfirmation(TimeDialogConfirmation confirmation) {
		this.confirmation = confirmation;
	}
	
	public interface TimeDialogConfirmation {
		void onConfirm();
	}

}
