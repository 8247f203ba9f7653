/*
 * Dialog-backed preference that preference XML can inflate; attributes go unchanged to
 * DialogPreference.
 */
package com.RendaRa.weathermapperpro;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class CustomDialogPreference extends DialogPreference {
	public CustomDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
