package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Google Maps marker options: a position and an icon.
 */
public final class MarkerOptions {
	public LatLng position;
	public Bitmap icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(Bitmap icon) {
		this.icon = icon;
		return this;
	}
}
