/*
 * Finds the empty_view TextView and list_view ListView under a config_list root and keeps them
 * with that root, which must be a LinearLayout. inflate never lets the inflater attach: it adds
 * the root to the parent itself when asked and then binds. bind checks the ids in order and throws
 * NullPointerException naming the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

/** View binding for the config_list layout: the list of saved configuration files and the text
 *  shown while it is empty.
 */
public final class ConfigListBinding
{
	private final android.widget.LinearLayout root;

	public final android.widget.TextView emptyView;
	public final android.widget.ListView listView;

	private ConfigListBinding(android.widget.LinearLayout rootView, android.widget.TextView emptyView,
			android.widget.ListView listView)
	{
		this.root = rootView;
		this.emptyView = emptyView;
		this.listView = listView;
	}

	public android.widget.LinearLayout getRoot()
	{
		return this.root;
	}

	public static ConfigListBinding inflate(LayoutInflater inflater)
	{
		return ConfigListBinding.inflate(inflater, null, false);
	}

	public static ConfigListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
	{
		View root = inflater.inflate(R.layout.config_list, parent, false);
		// parent must be non-null whenever attachToParent is true.
		if (attachToParent)
		{
			parent.addView(root);
		}
		return ConfigListBinding.bind(root);
	}

	public static ConfigListBinding bind(View rootView)
	{
		int id;
		missingId:
		{
			id = R.id.empty_view;
			android.widget.TextView emptyView = ViewBindings.findChildViewById(rootView, id);
			if (emptyView == null)
			{
				break missingId;
			}

			id = R.id.list_view;
			android.widget.ListView listView = ViewBindings.findChildViewById(rootView, id);
			if (listView == null)
			{
				break missingId;
			}

			// The cast throws ClassCastException if the root is some other view type.
			return new ConfigListBinding((android.widget.LinearLayout) rootView, emptyView, listView);
		}

		// id still holds the lookup that failed, so the message ends with that id's full resource
		// name.
		String message = "Missing required view with ID: ";
		throw new NullPointerException(message.concat(rootView.getResources().getResourceName(id)));
	}
}
