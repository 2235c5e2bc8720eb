package com.telsalix.combine.model.internal;

/**
 * Thrown when the combine tool fails.
 */
public class CombineException extends Exception
{
	public CombineException(String message)
	{
		super(message);
	}
}
