/*
 * Inflates the status dialog layout and binds its many read-only text fields into a typed holder.
 * inflate loads the layout, attaches it only when asked, and passes the root to bind. bind looks
 * up thirty views by resource ID in a fixed order, and at the first one it cannot find it throws a
 * NullPointerException naming that ID. Twenty-nine of the views are TextViews kept in final
 * fields, and one is a ParameterView that must be present for bind to succeed. Because the fields
 * are final and set only by the private constructor, each binding is fixed once created.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.ParameterView;

/** View binding for status dialog.
 */
public final class StatusDialogBinding
{
	/**
	 * Scrollable root returned by getRoot; bind casts the given view to ScrollView, so a root of
	 * another type raises ClassCastException.
	 */
	private final android.widget.ScrollView root;

	/**
	 * The collect fields are looked up and passed together as a group of four, in the same order
	 * as they are declared.
	 */
	public final android.widget.TextView collectCount;
	public final android.widget.TextView collectReceivedPkts;
	public final android.widget.TextView collectSeconds;
	public final android.widget.TextView collectWrittenPkts;
	/**
	 * Flag fields sit in the same alphabetical run as the counters; bind and the constructor keep
	 * that order, which makes it easy to check the argument list against the lookups.
	 */
	public final android.widget.TextView debugFlag;
	public final android.widget.TextView durationSec;
	public final android.widget.TextView endVol;
	public final android.widget.TextView nfcAuthCount;
	public final android.widget.TextView nfcSeconds;
	public final android.widget.TextView nfcWakeupCount;
	public final android.widget.TextView noLoadVol;
	public final android.widget.TextView rcExecutedCommands;
	public final android.widget.TextView rcSeconds;
	public final android.widget.TextView secondsOfOperation;
	public final android.widget.TextView startVol;
	public final android.widget.TextView statusFlag;
	public final android.widget.TextView temperature;
	/**
	 * Each upload metric has three TextViews, with the suffixes Ecl0, Ecl1 and Ecl2; all four
	 * metrics keep the same suffix order in the fields, the lookups and the constructor call.
	 */
	public final android.widget.TextView uploadCountEcl0;
	public final android.widget.TextView uploadCountEcl1;
	public final android.widget.TextView uploadCountEcl2;
	public final android.widget.TextView uploadModemBytesEcl0;
	public final android.widget.TextView uploadModemBytesEcl1;
	public final android.widget.TextView uploadModemBytesEcl2;
	public final android.widget.TextView uploadPayloadBytesEcl0;
	public final android.widget.TextView uploadPayloadBytesEcl1;
	public final android.widget.TextView uploadPayloadBytesEcl2;
	public final android.widget.TextView uploadSecondsEcl0;
	public final android.widget.TextView uploadSecondsEcl1;
	public final android.widget.TextView uploadSecondsEcl2;

	/**
	 * Called only from bind after all thirty lookups succeed; the parameters are nearly all
	 * TextView, so swapping two arguments in the call compiles but shows each value in the wrong
	 * view, and their order must match the call at the end of bind.
	 */
	private StatusDialogBinding(android.widget.ScrollView rootView, android.widget.TextView collectCount,
			android.widget.TextView collectReceivedPkts, android.widget.TextView collectSeconds,
			android.widget.TextView collectWrittenPkts, android.widget.TextView debugFlag,
			ParameterView deviceStatisticLayout, android.widget.TextView durationSec, android.widget.TextView endVol,
			android.widget.TextView nfcAuthCount, android.widget.TextView nfcSeconds, android.widget.TextView nfcWakeupCount,
			android.widget.TextView noLoadVol, android.widget.TextView rcExecutedCommands, android.widget.TextView rcSeconds,
			android.widget.TextView secondsOfOperation, android.widget.TextView startVol, android.widget.TextView statusFlag,
			android.widget.TextView temperature, android.widget.TextView uploadCountEcl0, android.widget.TextView uploadCountEcl1,
			android.widget.TextView uploadCountEcl2, android.widget.TextView uploadModemBytesEcl0,
			android.widget.TextView uploadModemBytesEcl1, android.widget.TextView uploadModemBytesEcl2,
			android.widget.TextView uploadPayloadBytesEcl0, android.widget.TextView uploadPayloadBytesEcl1,
			android.widget.TextView uploadPayloadBytesEcl2, android.widget.TextView uploadSecondsEcl0,
			android.widget.TextView uploadSecondsEcl1, android.widget.TextView uploadSecondsEcl2)
	{
		// Each assignment copies one parameter to the field of the same name.
		this.root = rootView;
		this.collectCount = collectCount;
		this.collectReceivedPkts = collectReceivedPkts;
		this.collectSeconds = collectSeconds;
		this.collectWrittenPkts = collectWrittenPkts;
		this.debugFlag = debugFlag;
		this.durationSec = durationSec;
		this.endVol = endVol;
		this.nfcAuthCount = nfcAuthCount;
		this.nfcSeconds = nfcSeconds;
		this.nfcWakeupCount = nfcWakeupCount;
		this.noLoadVol = noLoadVol;
		this.rcExecutedCommands = rcExecutedCommands;
		this.rcSeconds = rcSeconds;
		this.secondsOfOperation = secondsOfOperation;
		this.startVol = startVol;
		this.statusFlag = statusFlag;
		this.temperature = temperature;
		this.uploadCountEcl0 = uploadCountEcl0;
		this.uploadCountEcl1 = uploadCountEcl1;
		this.uploadCountEcl2 = uploadCountEcl2;
		this.uploadModemBytesEcl0 = uploadModemBytesEcl0;
		this.uploadModemBytesEcl1 = uploadModemBytesEcl1;
		this.uploadModemBytesEcl2 = uploadModemBytesEcl2;
		this.uploadPayloadBytesEcl0 = uploadPayloadBytesEcl0;
		this.uploadPayloadBytesEcl1 = uploadPayloadBytesEcl1;
		this.uploadPayloadBytesEcl2 = uploadPayloadBytesEcl2;
		this.uploadSecondsEcl0 = uploadSecondsEcl0;
		this.uploadSecondsEcl1 = uploadSecondsEcl1;
		this.uploadSecondsEcl2 = uploadSecondsEcl2;
	}



	public android.widget.ScrollView getRoot()
	{
		return this.root;
	}



	public static StatusDialogBinding inflate(LayoutInflater inflater)
	{
		// With a null parent nothing is attached, and root attributes that need a parent's layout
		// params are not applied.
		return StatusDialogBinding.inflate(inflater, null, false);
	}



	public static StatusDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
	{
		// Inflated with attachToRoot false, so a non-null parent only supplies layout params;
		// attachToParent true with a null parent makes addView throw.
		View root = inflater.inflate(R.layout.status_dialog, parent, false);
		if (attachToParent)
		{
			parent.addView(root);
		}
		// Both inflate paths end in bind, so any missing view is reported the same way.
		return StatusDialogBinding.bind(root);
	}



	public static StatusDialogBinding bind(View rootView)
	{
		// id is set before each lookup and never reset, so after a break it still names the view
		// that was not found.
		int id;
		missingId:
		{
			// Lookups run in this fixed order and stop at the first null; for example, if
			// collect_count and collect_received_pkts are found but collect_seconds is not, the
			// exception names collect_seconds and the remaining twenty-seven lookups are skipped.
			id = R.id.collect_count;
			android.widget.TextView collectCount = ViewBindings.findChildViewById(rootView, id);
			if (collectCount == null)
			{
				break missingId;
			}

			id = R.id.collect_received_pkts;
			android.widget.TextView collectReceivedPkts = ViewBindings.findChildViewById(rootView, id);
			if (collectReceivedPkts == null)
			{
				break missingId;
			}

			id = R.id.collect_seconds;
			android.widget.TextView collectSeconds = ViewBindings.findChildViewById(rootView, id);
			if (collectSeconds == null)
			{
				break missingId;
			}

			id = R.id.collect_written_pkts;
			android.widget.TextView collectWrittenPkts = ViewBindings.findChildViewById(rootView, id);
			if (collectWrittenPkts == null)
			{
				break missingId;
			}

			id = R.id.debug_flag;
			android.widget.TextView debugFlag = ViewBindings.findChildViewById(rootView, id);
			if (debugFlag == null)
			{
				break missingId;
			}

			// The result is cast to the project's ParameterView, so a view with this ID of another
			// class raises ClassCastException instead of yielding null; a layout without this ID
			// fails bind like any other missing view.
			id = R.id.device_statistic_layout;
			ParameterView deviceStatisticLayout = ViewBindings.findChildViewById(rootView, id);
			if (deviceStatisticLayout == null)
			{
				break missingId;
			}

			// The remaining lookups follow the same pattern of assigning id, searching, and
			// breaking on null.
			id = R.id.duration_sec;
			android.widget.TextView durationSec = ViewBindings.findChildViewById(rootView, id);
			if (durationSec == null)
			{
				break missingId;
			}

			id = R.id.end_vol;
			android.widget.TextView endVol = ViewBindings.findChildViewById(rootView, id);
			if (endVol == null)
			{
				break missingId;
			}

			id = R.id.nfc_auth_count;
			android.widget.TextView nfcAuthCount = ViewBindings.findChildViewById(rootView, id);
			if (nfcAuthCount == null)
			{
				break missingId;
			}

			id = R.id.nfc_seconds;
			android.widget.TextView nfcSeconds = ViewBindings.findChildViewById(rootView, id);
			if (nfcSeconds == null)
			{
				break missingId;
			}

			id = R.id.nfc_wakeup_count;
			android.widget.TextView nfcWakeupCount = ViewBindings.findChildViewById(rootView, id);
			if (nfcWakeupCount == null)
			{
				break missingId;
			}

			id = R.id.no_load_vol;
			android.widget.TextView noLoadVol = ViewBindings.findChildViewById(rootView, id);
			if (noLoadVol == null)
			{
				break missingId;
			}

			id = R.id.rc_executed_commands;
			android.widget.TextView rcExecutedCommands = ViewBindings.findChildViewById(rootView, id);
			if (rcExecutedCommands == null)
			{
				break missingId;
			}

			id = R.id.rc_seconds;
			android.widget.TextView rcSeconds = ViewBindings.findChildViewById(rootView, id);
			if (rcSeconds == null)
			{
				break missingId;
			}

			id = R.id.seconds_of_operation;
			android.widget.TextView secondsOfOperation = ViewBindings.findChildViewById(rootView, id);
			if (secondsOfOperation == null)
			{
				break missingId;
			}

			id = R.id.start_vol;
			android.widget.TextView startVol = ViewBindings.findChildViewById(rootView, id);
			if (startVol == null)
			{
				break missingId;
			}

			id = R.id.status_flag;
			android.widget.TextView statusFlag = ViewBindings.findChildViewById(rootView, id);
			if (statusFlag == null)
			{
				break missingId;
			}

			id = R.id.temperature;
			android.widget.TextView temperature = ViewBindings.findChildViewById(rootView, id);
			if (temperature == null)
			{
				break missingId;
			}

			// The upload lookups go metric by metric, and each metric in the order Ecl0, Ecl1,
			// Ecl2; for example, a missing upload_count_ecl1 is reported before any modem bytes
			// field is searched.
			id = R.id.upload_count_ecl0;
			android.widget.TextView uploadCountEcl0 = ViewBindings.findChildViewById(rootView, id);
			if (uploadCountEcl0 == null)
			{
				break missingId;
			}

			id = R.id.upload_count_ecl1;
			android.widget.TextView uploadCountEcl1 = ViewBindings.findChildViewById(rootView, id);
			if (uploadCountEcl1 == null)
			{
				break missingId;
			}

			id = R.id.upload_count_ecl2;
			android.widget.TextView uploadCountEcl2 = ViewBindings.findChildViewById(rootView, id);
			if (uploadCountEcl2 == null)
			{
				break missingId;
			}

			id = R.id.upload_modem_bytes_ecl0;
			android.widget.TextView uploadModemBytesEcl0 = ViewBindings.findChildViewById(rootView, id);
			if (uploadModemBytesEcl0 == null)
			{
				break missingId;
			}

			id = R.id.upload_modem_bytes_ecl1;
			android.widget.TextView uploadModemBytesEcl1 = ViewBindings.findChildViewById(rootView, id);
			if (uploadModemBytesEcl1 == null)
			{
				break missingId;
			}

			id = R.id.upload_modem_bytes_ecl2;
			android.widget.TextView uploadModemBytesEcl2 = ViewBindings.findChildViewById(rootView, id);
			if (uploadModemBytesEcl2 == null)
			{
				break missingId;
			}

			id = R.id.upload_payload_bytes_ecl0;
			android.widget.TextView uploadPayloadBytesEcl0 = ViewBindings.findChildViewById(rootView, id);
			if (uploadPayloadBytesEcl0 == null)
			{
				break missingId;
			}

			id = R.id.upload_payload_bytes_ecl1;
			android.widget.TextView uploadPayloadBytesEcl1 = ViewBindings.findChildViewById(rootView, id);
			if (uploadPayloadBytesEcl1 == null)
			{
				break missingId;
			}

			id = R.id.upload_payload_bytes_ecl2;
			android.widget.TextView uploadPayloadBytesEcl2 = ViewBindings.findChildViewById(rootView, id);
			if (uploadPayloadBytesEcl2 == null)
			{
				break missingId;
			}

			id = R.id.upload_seconds_ecl0;
			android.widget.TextView uploadSecondsEcl0 = ViewBindings.findChildViewById(rootView, id);
			if (uploadSecondsEcl0 == null)
			{
				break missingId;
			}

			id = R.id.upload_seconds_ecl1;
			android.widget.TextView uploadSecondsEcl1 = ViewBindings.findChildViewById(rootView, id);
			if (uploadSecondsEcl1 == null)
			{
				break missingId;
			}

			id = R.id.upload_seconds_ecl2;
			android.widget.TextView uploadSecondsEcl2 = ViewBindings.findChildViewById(rootView, id);
			if (uploadSecondsEcl2 == null)
			{
				break missingId;
			}

			// Reached only when all thirty lookups found their views; the casts and the argument
			// order here must stay in step with the constructor.
			return new StatusDialogBinding((android.widget.ScrollView) rootView, collectCount, collectReceivedPkts,
				collectSeconds, collectWrittenPkts, debugFlag, deviceStatisticLayout, durationSec, endVol, nfcAuthCount,
				nfcSeconds, nfcWakeupCount, noLoadVol, rcExecutedCommands, rcSeconds, secondsOfOperation, startVol,
				statusFlag, temperature, uploadCountEcl0, uploadCountEcl1, uploadCountEcl2, uploadModemBytesEcl0,
				uploadModemBytesEcl1, uploadModemBytesEcl2, uploadPayloadBytesEcl0, uploadPayloadBytesEcl1,
				uploadPayloadBytesEcl2, uploadSecondsEcl0, uploadSecondsEcl1, uploadSecondsEcl2);
		}

		String message = "Missing required view with ID: ";
		// getResourceName gives the full name of the missing ID, a package prefix followed by id/
		// and the entry name; it throws Resources.NotFoundException if the ID has no name.
		throw new NullPointerException(message.concat(rootView.getResources().getResourceName(id)));
	}
}
