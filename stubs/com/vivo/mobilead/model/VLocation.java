/* Stand-in for the app store's ad SDK (not the real SDK): only the members this project calls. */
package com.vivo.mobilead.model;

/** A location the app may hand to the ad SDK (the project only returns null). */
public class VLocation {
}
