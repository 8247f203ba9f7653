package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Google Maps marker options: a position, a(LatLng), and an icon, a(icon).
 */
public final class MarkerOptions {
	public LatLng position;
	public Bitmap icon;

	public MarkerOptions a(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions a(Bitmap icon) {
		this.icon = icon;
		return this;
	}
}
