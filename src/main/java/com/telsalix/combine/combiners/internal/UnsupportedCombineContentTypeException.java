/*
 * Checked exception that compare and merge responses throw when asked to serialize into a content
 * type they do not produce.
 */
package com.telsalix.combine.combiners.internal;

public class UnsupportedCombineContentTypeException extends Exception
{
	private static final long serialVersionUID = -1273071361280344797L;

	public UnsupportedCombineContentTypeException()
	{
	}

	public UnsupportedCombineContentTypeException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public UnsupportedCombineContentTypeException(String message)
	{
		super(message);
	}

	public UnsupportedCombineContentTypeException(Throwable cause)
	{
		super(cause);
	}
};
