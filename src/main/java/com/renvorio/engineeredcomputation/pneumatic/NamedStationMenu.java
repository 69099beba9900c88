package com.renvorio.engineeredcomputation.pneumatic;

/**
 * A station menu whose station has a name that can be changed from its GUI.
 */
public interface NamedStationMenu {
	/**
	 * Used by the station's GUI, which may change the name through rename.
	 */
	String getName();

	void rename(String name);
}
