/*
 * Returns the context's own LayoutInflater unchanged.
 */
package com.solmero.plugin.layout;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Inflates this SDK's layouts; the resources are linked into the app, so the context's inflater
 * serves.
 */
public class PluginInflater {

	public static LayoutInflater from(Context context) {
		return LayoutInflater.from(context);
	}
}
