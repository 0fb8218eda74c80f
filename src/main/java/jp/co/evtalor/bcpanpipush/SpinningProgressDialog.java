/*
 * Shows a non-cancelable spinning progress dialog whose title and message come from string
 * resource ids. newInstance stores the ids in the fragment arguments, and onCreateDialog reads
 * them back to build the dialog. A separate nested Dialog shows a custom themed layout instead.
 */
package jp.co.evtalor.bcpanpipush;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class SpinningProgressDialog extends DialogFragment {

	
	private Activity roteview;
	final boolean DEBUG = false;
	final String TAG = "#deb";
	private ProgressDialog progressDialog;
    public static SpinningProgressDialog newInstance(int title, int message) {
    	SpinningProgressDialog progressDialog = new SpinningProgressDialog();
		Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        // Keeping the ids in the arguments lets the framework restore them whenever the fragment
        // is recreated.
        progressDialog.setArguments(args);
        return progressDialog;
    }
 
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        progressDialog = new ProgressDialog(getActivity());
        // The title id goes to setTitle as a resource id, while the message id is resolved to text
        // first.
        progressDialog.setTitle(title);
        progressDialog.setMessage(getResources().getText(message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable is set on the fragment, so the back key and outside touches do not close the
        // spinner.
        setCancelable(false);
        return progressDialog;
    }
	public static class CustomProgressDialog extends Dialog {
	    public CustomProgressDialog(Context context) {
	        // The custom dialog uses its own theme and layout and does not take a title or
	        // message.
	        super(context, R.style.Theme_CustomProgressDialog);
	        setContentView(R.layout.custom_progress_dialog);
	    }
	}

	/**
	 * A spinner that the rebuilt screen restores (after the phone is turned) belongs to the old
	 * screen's request, which can no longer dismiss it: it closes, and the new screen's load shows
	 * its own.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
