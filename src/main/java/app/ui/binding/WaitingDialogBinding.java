/*
 * Inflates the waiting dialog layout and binds its progress bar and three text views into a typed
 * holder. inflate loads the layout, attaches it only when asked, and hands the root to bind. bind
 * looks up the four views by resource ID and, at the first one it cannot find, throws a
 * NullPointerException naming that ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import de.veldadex.nfcconfigurator.R;

/** View binding for waiting dialog.
 */
public final class WaitingDialogBinding
{
	/**
	 * Root returned by getRoot; bind casts the given view to LinearLayout, so a root of another
	 * type raises ClassCastException.
	 */
	private final LinearLayout root;

	/**
	 * These fields are final and set only by the constructor, which bind calls once all four
	 * lookups succeed.
	 */
	public final android.widget.ProgressBar progressBar;
	public final android.widget.TextView progressText;
	public final android.widget.TextView textMessage;
	public final android.widget.TextView waitTitle;

	private WaitingDialogBinding(LinearLayout rootView, android.widget.ProgressBar progressBar,
		android.widget.TextView progressText, android.widget.TextView textMessage, android.widget.TextView waitTitle)
	{
		this.root = rootView;
		this.progressBar = progressBar;
		this.progressText = progressText;
		this.textMessage = textMessage;
		this.waitTitle = waitTitle;
	}



	public LinearLayout getRoot()
	{
		return this.root;
	}



	public static WaitingDialogBinding inflate(LayoutInflater inflater)
	{
		// With a null parent the root stays unattached and gets no layout params from a parent.
		return WaitingDialogBinding.inflate(inflater, null, false);
	}



	public static WaitingDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
	{
		// The view is added by hand below so that attaching depends only on the flag;
		// attachToParent true with a null parent makes addView throw.
		View root = inflater.inflate(R.layout.waiting_dialog, parent, false);
		if (attachToParent)
		{
			parent.addView(root);
		}
		return WaitingDialogBinding.bind(root);
	}



	public static WaitingDialogBinding bind(View rootView)
	{
		// id always holds the most recent lookup's ID, so after a break it names the missing view.
		int id;
		missingId:
		{
			// The first missing view ends the search; for example, with progress_bar found and
			// progress_text absent, the exception names progress_text.
			id = R.id.progress_bar;
			android.widget.ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
			if (progressBar == null)
			{
				break missingId;
			}

			id = R.id.progress_text;
			android.widget.TextView progressText = ViewBindings.findChildViewById(rootView, id);
			if (progressText == null)
			{
				break missingId;
			}

			id = R.id.text_message;
			android.widget.TextView textMessage = ViewBindings.findChildViewById(rootView, id);
			if (textMessage == null)
			{
				break missingId;
			}

			id = R.id.wait_title;
			android.widget.TextView waitTitle = ViewBindings.findChildViewById(rootView, id);
			if (waitTitle == null)
			{
				break missingId;
			}

			// Reached only when all four views were found.
			return new WaitingDialogBinding((android.widget.LinearLayout) rootView, progressBar, progressText, textMessage,
				waitTitle);
		}

		String message = "Missing required view with ID: ";
		// getResourceName supplies the full name for the message and throws
		// Resources.NotFoundException if the ID has none.
		throw new NullPointerException(message.concat(rootView.getResources().getResourceName(id)));
	}
}
