/*
 * Checked exception that the factory throws when a version string names no enum constant or a
 * constant that has no implementation.
 */
package com.telsalix.combine.combiners;

public class UnsupportedCombineVersionException extends Exception
{
	private static final long serialVersionUID = -7338384923392609361L;

	/**
	 * Leaves the message and cause null.
	 */
	public UnsupportedCombineVersionException()
	{
	}

	public UnsupportedCombineVersionException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public UnsupportedCombineVersionException(String message)
	{
		super(message);
	}

	public UnsupportedCombineVersionException(Throwable cause)
	{
		super(cause);
	}
};
