/*
 * Inflates the credentials screen layout and wraps its views in a typed holder. Each inflate
 * overload loads the layout and passes the root view to bind. bind looks up each required child by
 * resource ID in a fixed order and stops at the first one it cannot find, throwing a
 * NullPointerException that names it. The views that are found go into final fields, so a binding
 * never changes after it is created.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

/** View binding for the credentials activity layout.
 */
public final class CredentialsActivityBinding
{
	/**
	 * Root view given to bind and returned by getRoot; bind casts it to ConstraintLayout, so a
	 * root of any other type raises ClassCastException.
	 */
	private final androidx.constraintlayout.widget.ConstraintLayout root;

	public final com.google.android.material.floatingactionbutton.FloatingActionButton addButton;
	public final android.widget.Button cancelButton;
	public final android.widget.ListView credentialsList;
	public final android.widget.TextView emptyView;
	public final android.widget.Button writeButton;

	/**
	 * Only bind calls this, and only after every lookup has returned a view, so no argument
	 * reaching here is null.
	 */
	private CredentialsActivityBinding(androidx.constraintlayout.widget.ConstraintLayout rootView,
			com.google.android.material.floatingactionbutton.FloatingActionButton addButton, android.widget.Button cancelButton,
			android.widget.ListView credentialsList, android.widget.TextView emptyView, android.widget.LinearLayout linearLayout,
			android.widget.Button writeButton)
	{
		this.root = rootView;
		this.addButton = addButton;
		this.cancelButton = cancelButton;
		this.credentialsList = credentialsList;
		this.emptyView = emptyView;
		this.writeButton = writeButton;
	}



	public androidx.constraintlayout.widget.ConstraintLayout getRoot()
	{
		return this.root;
	}



	public static CredentialsActivityBinding inflate(LayoutInflater inflater)
	{
		// With a null parent nothing is attached, and root attributes that need a parent's layout
		// params are not applied.
		return CredentialsActivityBinding.inflate(inflater, null, false);
	}



	public static CredentialsActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
	{
		// Inflating with attachToRoot false still lets a non-null parent supply layout params,
		// while attaching is left to the flag below; attachToParent true with a null parent makes
		// addView throw.
		View root = inflater.inflate(R.layout.activity_credentials, parent, false);
		if (attachToParent)
		{
			parent.addView(root);
		}
		return CredentialsActivityBinding.bind(root);
	}



	public static CredentialsActivityBinding bind(View rootView)
	{
		// id always holds the ID of the most recent lookup, so a break leaves it naming the view
		// that was missing, for the message at the end.
		int id;
		missingId:
		{
			// The first missing view stops all later lookups; for example, with add_button found
			// and cancel absent, id is R.id.cancel when the block is left.
			id = R.id.add_button;
			com.google.android.material.floatingactionbutton.FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
			if (addButton == null)
			{
				break missingId;
			}

			id = R.id.cancel;
			android.widget.Button cancelButton = ViewBindings.findChildViewById(rootView, id);
			if (cancelButton == null)
			{
				break missingId;
			}

			id = R.id.credListView;
			android.widget.ListView credentialsList = ViewBindings.findChildViewById(rootView, id);
			if (credentialsList == null)
			{
				break missingId;
			}

			id = R.id.empty_view;
			android.widget.TextView emptyView = ViewBindings.findChildViewById(rootView, id);
			if (emptyView == null)
			{
				break missingId;
			}

			// This view must exist as well; a layout without it fails here like any other.
			id = R.id.linearLayout;
			android.widget.LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
			if (linearLayout == null)
			{
				break missingId;
			}

			id = R.id.write;
			android.widget.Button writeButton = ViewBindings.findChildViewById(rootView, id);
			if (writeButton == null)
			{
				break missingId;
			}

			return new CredentialsActivityBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, addButton,
				cancelButton, credentialsList, emptyView, linearLayout, writeButton);
		}

		String message = "Missing required view with ID: ";
		// getResourceName returns the full name, a package prefix followed by id/ and the entry
		// name; it throws Resources.NotFoundException if the ID has no name.
		throw new NullPointerException(message.concat(rootView.getResources().getResourceName(id)));
	}
}
