/*
 * Lists the protocol versions the factory accepts; the constructor discards its string argument.
 */
package com.telsalix.combine.combiners;

public enum CombineHttpApiVersion
{
	V1("V1");

	CombineHttpApiVersion(String strRep)
	{
	}
}
