/*
 * Offers a ringtone's three uses in a list dialog and sets the one tapped. lancher packs the
 * RtBean into the fragment's arguments and onCreateDialog reads it back from there, so the dialog
 * can be rebuilt after the fragment is recreated. The tapped row's index picks the RingsUtil call,
 * an analytics event records that index, and a toast reports whether the setting took.
 */
package com.ixdetro.picasso.view.ringtone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.RingsUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

/**
 * Sets a downloaded ringtone as the phone's ringtone, notification sound or alarm.
 */
public class RtSetDialogFragment extends DialogFragment {

	/**
	 * Argument key under which lancher stores the ringtone and onCreateDialog reads it.
	 */
	private static final String KEY_ITEM = "item";

	/**
	 * Shows the choice for the ringtone; its file must be downloaded (RtBean.getDownLoadFile).
	 */
	public static void lancher(FragmentActivity activity, RtBean item) {
		RtSetDialogFragment fragment = new RtSetDialogFragment();
		Bundle args = new Bundle();
		// The item travels as a Parcelable argument rather than a field, because the framework
		// restores arguments when it recreates the fragment.
		args.putParcelable(KEY_ITEM, item);
		fragment.setArguments(args);
		fragment.show(activity.getSupportFragmentManager(), "rt_set");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final RtBean item = getArguments().getParcelable(KEY_ITEM);
		return new AlertDialog.Builder(getActivity())
				.setTitle(item.name)
				.setItems(R.array.rt_set_types, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The context is taken when the row is tapped, when the dialog is known to
						// be attached.
						Context context = getActivity();
						boolean done;
						// The index follows the order of R.array.rt_set_types: 0 sets the call
						// ringtone, 1 the notification sound, and any other index the alarm, so a
						// tap on the third row (which 2) ends in setAlarm.
						if (which == 0) {
							done = RingsUtil.setCalling(context, item);
						} else if (which == 1) {
							done = RingsUtil.setNotification(context, item);
						} else {
							done = RingsUtil.setAlarm(context, item);
						}
						// The use is logged as its row index in text, for example "2" for the
						// alarm.
						AnalysisUtil.event("set_ringtone", item.metaInfo().module, AnalysisKey.URL_DETAIL, item.id, String.valueOf(which));
						// without the grant to change system settings, RingsUtil has opened that screen
						ToastUtil.showToast(context, done ? R.string.rt_set_success : R.string.rt_set_failed);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
