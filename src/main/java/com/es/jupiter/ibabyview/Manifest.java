/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.es.jupiter.ibabyview;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.es.jupiter.ibabyview.permission.C2D_MESSAGE";

	}

}
