/*
 * Turns a case-insensitive version string into a VersionedCombine implementation and reports any
 * unknown name as a checked exception.
 */
package com.telsalix.combine.combiners;

import com.telsalix.combine.combiners.internal.V1Combine;

public class VersionCombineFactory
{
	public static VersionedCombine createCombine(String version) throws UnsupportedCombineVersionException
	{
		CombineHttpApiVersion vers = null;
		try {
			// Upper-casing makes "v1" resolve to V1, while a name like "v2" makes valueOf throw; a
			// null version fails here with NullPointerException, which is not wrapped.
			vers = CombineHttpApiVersion.valueOf(version.toUpperCase());
		}  catch (IllegalArgumentException  ie) {
			throw new UnsupportedCombineVersionException(ie);
		}	
		
		if (vers == CombineHttpApiVersion.V1) {
			return new V1Combine();
		}
		
		// Reached only by a constant that has no branch above.
		throw new UnsupportedCombineVersionException("unsupported version: "+version);
	}
}
