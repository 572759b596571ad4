/*
 * Inflates the factory reset screen layout and binds its checkboxes and two buttons into a typed
 * holder. inflate loads the layout, attaches it only when asked, and passes the root to bind. bind
 * looks up six views by resource ID, one after another, and at the first one it cannot find throws
 * a NullPointerException naming that ID. All fields are final and set once by the private
 * constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

/** View binding for factory reset activity.
 */
public final class FactoryResetActivityBinding
{
	/**
	 * Root returned by getRoot; bind casts the given view to RelativeLayout, so a root of another
	 * type raises ClassCastException.
	 */
	private final RelativeLayout root;

	public final Button cancelButton;
	public final CheckBox clearRslCheckBox;
	public final CheckBox clearStatusFlagsCheckBox;
	public final CheckBox clearWhitelistCheckBox;
	public final CheckBox resetConfigCheckBox;
	public final Button writeButton;

	/**
	 * Called only from bind after all six lookups succeeded; several parameters share the type
	 * CheckBox, so swapping two in the call compiles but wires the wrong views.
	 */
	private FactoryResetActivityBinding(RelativeLayout rootView, Button cancelButton, CheckBox clearRslCheckBox,
		CheckBox clearStatusFlagsCheckBox, CheckBox clearWhitelistCheckBox, CheckBox resetConfigCheckBox,
			Button writeButton)
	{
		this.root = rootView;
		this.cancelButton = cancelButton;
		this.clearRslCheckBox = clearRslCheckBox;
		this.clearStatusFlagsCheckBox = clearStatusFlagsCheckBox;
		this.clearWhitelistCheckBox = clearWhitelistCheckBox;
		this.resetConfigCheckBox = resetConfigCheckBox;
		this.writeButton = writeButton;
	}



	public RelativeLayout getRoot()
	{
		return this.root;
	}



	public static FactoryResetActivityBinding inflate(LayoutInflater inflater)
	{
		// With a null parent the root is not attached and gets no layout params from a parent.
		return FactoryResetActivityBinding.inflate(inflater, null, false);
	}



	public static FactoryResetActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
	{
		// The view is inflated unattached and added by hand so that attaching depends only on the
		// flag; attachToParent true with a null parent makes addView throw.
		View root = inflater.inflate(R.layout.activity_factory_reset, parent, false);
		if (attachToParent)
		{
			parent.addView(root);
		}

		return FactoryResetActivityBinding.bind(root);
	}



	public static FactoryResetActivityBinding bind(View rootView)
	{
		// id always holds the ID of the latest lookup, so a break leaves it naming the missing
		// view for the message below.
		int id;
		missingId:
		{
			// The first missing view ends the search; for example, with cancel found and
			// clear_rsl_checkbox absent, the exception names clear_rsl_checkbox.
			id = R.id.cancel;
			Button cancelButton = ViewBindings.findChildViewById(rootView, id);
			if (cancelButton == null)
			{
				break missingId;
			}

			id = R.id.clear_rsl_checkbox;
			CheckBox clearRslCheckBox = ViewBindings.findChildViewById(rootView, id);
			if (clearRslCheckBox == null)
			{
				break missingId;
			}

			// The resource ID is clear_status_flags, without the checkbox suffix the field
			// carries, so the lookup must keep this exact ID to match the layout.
			id = R.id.clear_status_flags;
			CheckBox clearStatusFlagsCheckBox = ViewBindings.findChildViewById(rootView, id);
			if (clearStatusFlagsCheckBox == null)
			{
				break missingId;
			}

			id = R.id.clear_whitelist_checkbox;
			CheckBox clearWhitelistCheckBox = ViewBindings.findChildViewById(rootView, id);
			if (clearWhitelistCheckBox == null)
			{
				break missingId;
			}

			id = R.id.reset_config_checkbox;
			CheckBox resetConfigCheckBox = ViewBindings.findChildViewById(rootView, id);
			if (resetConfigCheckBox == null)
			{
				break missingId;
			}

			id = R.id.write;
			Button writeButton = ViewBindings.findChildViewById(rootView, id);
			if (writeButton == null)
			{
				break missingId;
			}

			// Reached only when all six views were found.
			return new FactoryResetActivityBinding((RelativeLayout) rootView, cancelButton, clearRslCheckBox,
				clearStatusFlagsCheckBox, clearWhitelistCheckBox, resetConfigCheckBox, writeButton);
		}

		String message = "Missing required view with ID: ";
		// getResourceName supplies the full resource name for the message and throws
		// Resources.NotFoundException if the ID has none.
		throw new NullPointerException(message.concat(rootView.getResources().getResourceName(id)));
	}
}
