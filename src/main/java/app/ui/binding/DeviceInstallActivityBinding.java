/*
 * Inflates the device install screen layout and binds its checkboxes, spinner, number picker and
 * buttons into a typed holder. An inflate overload loads the layout, optionally attaches it to a
 * parent, and passes the root to bind. bind looks up eleven views by resource ID in a fixed order
 * and, at the first one that cannot be found, throws a NullPointerException naming that ID. The
 * fields are final and set once in the private constructor, so every instance reflects a single
 * successful bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;

import de.veldadex.nfcconfigurator.R;

/** View binding for Device_install activity.
 */
public final class DeviceInstallActivityBinding
{
	/**
	 * Root of the layout; bind casts the given view to LinearLayout, so a root of another type
	 * raises ClassCastException.
	 */
	private final LinearLayout root;

	public final CheckBox appendCheckBox;
	public final CheckBox applyWlCheckBox;
	public final CheckBox buildRslCheckBox;
	public final LinearLayout buildRslLayout;
	public final Button cancelButton;
	public final CheckBox collectDataCheckBox;
	public final Spinner installWmbusSpinner;
	/**
	 * Picker from the third-party numberpicker library, not the platform NumberPicker, so code
	 * reading it must use that library's API.
	 */
	public final NumberPicker listenPeriod;
	public final CheckBox timeViaNtpCheckBox;
	public final CheckBox uploadDataCheckBox;
	public final Button writeButton;

	/**
	 * Reached only from bind once all eleven lookups succeeded; the argument order must match the
	 * call at the end of bind.
	 */
	private DeviceInstallActivityBinding(LinearLayout rootView, CheckBox appendCheckBox, CheckBox applyWlCheckBox,
		CheckBox buildRslCheckBox, LinearLayout buildRslLayout, Button cancelButton, CheckBox collectDataCheckBox,
		Spinner installWmbusSpinner, NumberPicker listenPeriod, CheckBox timeViaNtpCheckBox, CheckBox uploadDataCheckBox,
		Button writeButton)
	{
		this.root = rootView;
		this.appendCheckBox = appendCheckBox;
		this.applyWlCheckBox = applyWlCheckBox;
		this.buildRslCheckBox = buildRslCheckBox;
		this.buildRslLayout = buildRslLayout;
		this.cancelButton = cancelButton;
		this.collectDataCheckBox = collectDataCheckBox;
		this.installWmbusSpinner = installWmbusSpinner;
		this.listenPeriod = listenPeriod;
		this.timeViaNtpCheckBox = timeViaNtpCheckBox;
		this.uploadDataCheckBox = uploadDataCheckBox;
		this.writeButton = writeButton;
	}



	public LinearLayout getRoot()
	{
		return this.root;
	}



	public static DeviceInstallActivityBinding inflate(LayoutInflater inflater)
	{
		// Returns an unattached root; with no parent, root attributes that need a parent's layout
		// params are not applied.
		return DeviceInstallActivityBinding.inflate(inflater, null, false);
	}



	public static DeviceInstallActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
	{
		// attachToRoot is false here even when attaching, because the view is added by hand below;
		// attachToParent true with a null parent makes addView throw.
		View root = inflater.inflate(R.layout.activity_device_install, parent, false);
		if (attachToParent)
		{
			parent.addView(root);
		}
		// Unqualified call to this class's own bind, the same method the other overload reaches.
		return bind(root);
	}



	public static DeviceInstallActivityBinding bind(View rootView)
	{
		// id is reassigned before each lookup, so after a break it names the view that was
		// missing.
		int id;
		missingId:
		{
			// Lookups run in this order and stop at the first null; for example, if
			// append_checkbox is present but apply_wl_checkbox is not, the exception names
			// apply_wl_checkbox and nothing after it is searched.
			id = R.id.append_checkbox;
			CheckBox appendCheckBox = ViewBindings.findChildViewById(rootView, id);
			if (appendCheckBox == null)
			{
				break missingId;
			}

			id = R.id.apply_wl_checkbox;
			CheckBox applyWlCheckBox = ViewBindings.findChildViewById(rootView, id);
			if (applyWlCheckBox == null)
			{
				break missingId;
			}

			id = R.id.build_rsl_checkbox;
			CheckBox buildRslCheckBox = ViewBindings.findChildViewById(rootView, id);
			if (buildRslCheckBox == null)
			{
				break missingId;
			}

			id = R.id.build_rsl_layout;
			android.widget.LinearLayout buildRslLayout = ViewBindings.findChildViewById(rootView, id);
			if (buildRslLayout == null)
			{
				break missingId;
			}

			id = R.id.cancel;
			android.widget.Button cancelButton = ViewBindings.findChildViewById(rootView, id);
			if (cancelButton == null)
			{
				break missingId;
			}

			id = R.id.collect_data_checkbox;
			CheckBox collectDataCheckBox = ViewBindings.findChildViewById(rootView, id);
			if (collectDataCheckBox == null)
			{
				break missingId;
			}

			id = R.id.install_wmbus_spinner;
			android.widget.Spinner installWmbusSpinner = ViewBindings.findChildViewById(rootView, id);
			if (installWmbusSpinner == null)
			{
				break missingId;
			}

			id = R.id.listen_period;
			// findChildViewById is generic and its result is cast to the declared type, so a view
			// with this ID that is not this NumberPicker class fails with ClassCastException
			// rather than returning null.
			NumberPicker listenPeriod = ViewBindings.findChildViewById(rootView, id);
			if (listenPeriod == null)
			{
				break missingId;
			}

			id = R.id.time_via_ntp_checkbox;
			CheckBox timeViaNtpCheckBox = ViewBindings.findChildViewById(rootView, id);
			if (timeViaNtpCheckBox == null)
			{
				break missingId;
			}

			id = R.id.upload_data_checkbox;
			CheckBox uploadDataCheckBox = ViewBindings.findChildViewById(rootView, id);
			if (uploadDataCheckBox == null)
			{
				break missingId;
			}

			id = R.id.write;
			android.widget.Button writeButton = ViewBindings.findChildViewById(rootView, id);
			if (writeButton == null)
			{
				break missingId;
			}

			// Reached only when every lookup above returned a view.
			return new DeviceInstallActivityBinding((android.widget.LinearLayout) rootView, appendCheckBox, applyWlCheckBox,
				buildRslCheckBox, buildRslLayout, cancelButton, collectDataCheckBox, installWmbusSpinner, listenPeriod,
				timeViaNtpCheckBox, uploadDataCheckBox, writeButton);
		}

		String message = "Missing required view with ID: ";
		// The message joins the fixed prefix with the resource's full name from getResourceName,
		// which throws Resources.NotFoundException if the ID has no name.
		throw new NullPointerException(message.concat(rootView.getResources().getResourceName(id)));
	}
}
