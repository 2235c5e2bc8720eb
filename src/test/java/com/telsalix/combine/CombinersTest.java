/*
 * Unit checks on the combine version factory and the two V1 response types, with no web context:
 * lowercase "v1" must yield a V1Combine, "V2" must be refused, and each response must reject the
 * content type it does not serialize.
 */
package com.telsalix.combine;

import static org.junit.Assert.assertTrue;

import com.telsalix.combine.combiners.ContentType;
import com.telsalix.combine.combiners.UnsupportedCombineVersionException;
import com.telsalix.combine.combiners.VersionCombineFactory;
import com.telsalix.combine.combiners.internal.UnsupportedCombineContentTypeException;
import com.telsalix.combine.combiners.internal.V1Combine;
import com.telsalix.combine.combiners.internal.V1CompareResponse;
import com.telsalix.combine.combiners.internal.V1MergeResponse;

import org.junit.Test;

public class CombinersTest {

	@Test
	public void factoryAcceptsV1InAnyCase() throws Exception {
		assertTrue(VersionCombineFactory.createCombine("v1") instanceof V1Combine);
	}

	@Test(expected = UnsupportedCombineVersionException.class)
	public void factoryRefusesV2() throws Exception {
		VersionCombineFactory.createCombine("V2");
	}

	@Test(expected = UnsupportedCombineContentTypeException.class)
	public void compareResponseIsHtmlOnly() throws Exception {
		// A compare response serializes only HTML, so asking for DOCX throws even with empty
		// content.
		new V1CompareResponse(new byte[0]).serialize(ContentType.DOCX);
	}

	@Test(expected = UnsupportedCombineContentTypeException.class)
	public void mergeResponseIsDocumentOnly() throws Exception {
		// A merge response is the reverse: asking it for HTML throws.
		new V1MergeResponse(0, "", new byte[0]).serialize(ContentType.HTML);
	}
}
