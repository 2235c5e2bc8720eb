/*
 * Keeps the compare tool's raw output bytes and decodes them as UTF-8 on the first HTML request,
 * caching the string so later calls reuse it. Every other content type is rejected.
 */
package com.telsalix.combine.combiners.internal;

import com.telsalix.combine.combiners.ContentType;
import com.telsalix.combine.combiners.VersionedCompareResponse;

import java.nio.charset.Charset;

public class V1CompareResponse implements VersionedCompareResponse
{
   /**
    * Null until the first HTML serialization fills it.
    */
   private String _internalHtmlString;
   private byte[] bytes;

   public V1CompareResponse(byte[] bytes)
   {
      this.bytes = bytes;
   }

   @Override
   public String serialize(ContentType contentType) throws UnsupportedCombineContentTypeException
   {

      if (contentType == ContentType.HTML)
         return toHtmlString();
      // JSON, DOCX and PPTX all end up here.
      throw new UnsupportedCombineContentTypeException();
   }

   private String toHtmlString()
   {
      if (_internalHtmlString == null)
      {
         _internalHtmlString = new String(bytes, Charset.forName("UTF-8"));
      }
      return _internalHtmlString;
   }
}
