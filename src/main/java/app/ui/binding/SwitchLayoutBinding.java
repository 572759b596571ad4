package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

import java.util.Objects;

/** View binding for Switch_layout.
 *
 *  The layout is not inflated as a standalone view: its views are added as children
 *  of an existing parent view, and the binding is then made from that parent.
 */
public final class SwitchLayoutBinding
{
	public final android.widget.TextView descriptionText;
	public final android.widget.TextView titleText;

	private SwitchLayoutBinding(View rootView, android.widget.TextView descriptionText, android.widget.TextView titleText)
	{
		this.descriptionText = descriptionText;
		this.titleText = titleText;
	}


	/** This inflate method gets the additional parent view as parameter to add the switch
	 *  elements as child-views.
	 *  @param inflater inflater used for the switch layout
	 *  @param parent view that receives the switch elements; must not be null
	 *  @return New binding for the views added to the parent.
	 */
	public static SwitchLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent)
	{
		// With a null parent, nothing would be attached and bind would search the wrong tree. This
		// check fails early, with the message "parent".
		Objects.requireNonNull(parent, "parent");
		// Because a non-null root is passed, the layout's views are attached to parent and parent
		// itself is returned.
		inflater.inflate(R.layout.switch_layout, parent);

		return SwitchLayoutBinding.bind(parent);
	}


	/**
	 * Searches only the views below rootView. If parent already holds views with these IDs, for
	 * example from an earlier inflation, the first match is bound.
	 */
	public static SwitchLayoutBinding bind(View rootView)
	{
		int id;
		missingId:
		{
			id = R.id.para_Desc;
			android.widget.TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
			if (descriptionText == null)
			{
				break missingId;
			}

			id = R.id.param_title;
			android.widget.TextView titleText = ViewBindings.findChildViewById(rootView, id);
			if (titleText == null)
			{
				break missingId;
			}

			return new SwitchLayoutBinding(rootView, descriptionText, titleText);
		}

		String message = "Missing required view with ID: ";
		throw new NullPointerException(message.concat(rootView.getResources().getResourceName(id)));
	}
}
