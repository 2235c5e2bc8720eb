/*
 * Result of a compare that can render itself as text in a requested content type.
 */
package com.telsalix.combine.combiners;

import com.telsalix.combine.combiners.internal.UnsupportedCombineContentTypeException;

public interface VersionedCompareResponse
{
    public String serialize(ContentType contentType) throws UnsupportedCombineContentTypeException;
}
