package com.norrolor.api;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson strategy for MySettings: leaves out the fields that are derived from the raw lists
 * (ext, bhours) and the boolean copy of usevm, so only the server's own keys are read and written.
 */
public class ExcludeSettings implements ExclusionStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		if (f.getDeclaringClass() != MySettings.class) {
			return false;
		}
		String sName = f.getName();
		return sName.equals("ext") || sName.equals("bhours") || sName.equals("bUseVM");
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
