/*
 * Subclasses MainActivity and adds no members of its own.
 */
package com.rentanex.drivedroid;

public class ChooseFileActivity extends MainActivity {	
	
}
