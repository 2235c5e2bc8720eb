/*
 * Drives the PDF compare service through MockMvc on the pdfcompare servlet context. Two uploaded
 * PDFs are compared as extracted text, and the JSON answer holds the diff and the first file's
 * text; identical files give no differences, and bad input answers 500 with the reason in an error
 * header.
 */
package com.telsalix.pdfcompare;

import static com.telsalix.TestFiles.upload;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.telsalix.ServiceTest;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

@ContextConfiguration("file:src/main/webapp/WEB-INF/pdfcompare-servlet.xml")
public class PdfCompareServiceTest extends ServiceTest {

	/**
	 * param is declared on the plain request builder, so its result is cast back to reach
	 * file(...); every request goes to the V1 compare URL with protocol version 1.
	 */
	private MockMultipartHttpServletRequestBuilder compare() {
		return (MockMultipartHttpServletRequestBuilder) multipart("/V1/pdfcompare/compare").param("protocol_version", "1");
	}

	/**
	 * Parses the response body with Jackson 1 into an untyped map.
	 */
	private static Map<?, ?> json(ResultActions result) throws Exception {
		return new ObjectMapper().readValue(result.andReturn().getResponse().getContentAsString(), Map.class);
	}

	@Test
	public void comparesTwoPdfsAsText() throws Exception {
		Map<?, ?> json = json(mvc.perform(compare().file(upload("a.pdf")).file(upload("b.pdf")))
				.andExpect(status().isOk())
				.andExpect(header().exists("X-P4PdfCompare-Total-MS")));
		// Normal diff format: the line from a, a separator, then b's line.
		assertThat((String) json.get("textDifferences"), containsString("< Second para\n---\n> Second paragraph changed"));
		assertThat((String) json.get("file1AsText"), containsString("Hello world"));
		assertThat((String) json.get("file1AsText"), containsString("Second para\n"));
	}

	@Test
	public void identicalPdfsHaveNoDifferences() throws Exception {
		// A missing key also reads as null, so this passes whether the field is null or absent.
		assertNull(json(mvc.perform(compare().file(upload("a.pdf")).file(upload("a.pdf"))).andExpect(status().isOk()))
				.get("textDifferences"));
	}

	@Test
	public void oneFileOrNoPdfIsAnError() throws Exception {
		// A single file is refused, with the reason in the error header.
		mvc.perform(compare().file(upload("a.pdf")))
				.andExpect(status().isInternalServerError())
				.andExpect(header().exists("X-P4PdfCompare-Error"));
		// A Word file in place of the first PDF fails with a header naming an exit code.
		mvc.perform(compare().file(upload("a.docx")).file(upload("b.pdf")))
				.andExpect(status().isInternalServerError())
				.andExpect(header().string("X-P4PdfCompare-Error", containsString("exit code")));
	}

	@Test
	public void versionAndHomePages() throws Exception {
		mvc.perform(get("/pdfcompare/version"))
				.andExpect(view().name("version"))
				.andExpect(model().attributeExists("hostname", "requestheaders"));
		mvc.perform(get("/")).andExpect(view().name("home"));
	}
}
