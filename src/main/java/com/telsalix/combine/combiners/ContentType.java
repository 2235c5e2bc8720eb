/*
 * Output formats a response can be asked to serialize into; each response accepts only some of
 * them.
 */
package com.telsalix.combine.combiners;

public enum ContentType
{
	HTML,
	JSON, // Not Implemented
	DOCX,
    PPTX
}
