/*
 * Parameter row whose title, created by the ParameterView constructor, is right-aligned in a fixed
 * 420 px width with 20 px right padding.
 */
package de.veldadex.nfcconfigurator.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;

public class StatusParameterView extends ParameterView {

    public StatusParameterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        titleView.setGravity(Gravity.END);
        titleView.setWidth(420);
        titleView.setPadding(0, 0, 20, 0);
    }
}
