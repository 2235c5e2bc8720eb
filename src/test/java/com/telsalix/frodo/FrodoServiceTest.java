/*
 * Drives the combine web service end to end through MockMvc on the frodo servlet context. Compare
 * answers a view model whose HTML marks deleted and inserted text; merge answers the merged
 * document bytes with a status header, or the tool's log as JSON or an HTML error view when
 * changes conflict. The protocol_version parameter selects the document kind, and "auto" decides
 * it from the uploads.
 */
package com.telsalix.frodo;

import static com.telsalix.TestFiles.bytes;
import static com.telsalix.TestFiles.upload;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.telsalix.ServiceTest;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.web.servlet.ResultActions;

@ContextConfiguration("file:src/main/webapp/WEB-INF/frodo-servlet.xml")
public class FrodoServiceTest extends ServiceTest {

	private static final String COMPARE_VIEW = "../../compare-docx/html/compare-docx";
	/**
	 * Word MIME type, used to label an upload whose name has no extension.
	 */
	private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

	/**
	 * Sends exactly the first three files in order; fewer than three throws before any request is
	 * made, and extras are ignored. The merge tests show the first is the base: the result follows
	 * whichever other side differs from it.
	 */
	private ResultActions merge(String url, String protocolVersion, MockMultipartFile... files) throws Exception {
		return mvc.perform(multipart(url).file(files[0]).file(files[1]).file(files[2])
				.param("protocol_version", protocolVersion));
	}

	@Test
	public void comparesTwoDocx() throws Exception {
		// The model must carry both names, a title built from them, and HTML with removed text in
		// del and new text in ins.
		mvc.perform(multipart("/compare/V1/docx").file(upload("a.docx")).file(upload("b.docx"))
				.param("protocol_version", "docx-commons-1.0"))
				.andExpect(status().isOk())
				.andExpect(view().name(COMPARE_VIEW))
				.andExpect(header().exists("X-Frodo-Total-MS"))
				.andExpect(model().attribute("title", "compare a.docx with b.docx"))
				.andExpect(model().attribute("file1Name", "a.docx"))
				.andExpect(model().attribute("file2Name", "b.docx"))
				.andExpect(model().attribute("html", containsString("<del>Second para</del>")))
				.andExpect(model().attribute("html", containsString("<ins>Second paragraph changed</ins>")));
	}

	@Test
	public void compareFailures() throws Exception {
		// An unknown version in the path answers 500 with a message naming it; an odt protocol on
		// docx uploads also answers 500, with a generic error text.
		mvc.perform(multipart("/compare/V2/docx").file(upload("a.docx")).file(upload("b.docx"))
				.param("protocol_version", "docx-commons-1.0"))
				.andExpect(status().isInternalServerError())
				.andExpect(model().attribute("html", "Unsupported api version - V2"));
		mvc.perform(multipart("/compare/V1/docx").file(upload("a.docx")).file(upload("b.docx"))
				.param("protocol_version", "odt-commons-1.0"))
				.andExpect(status().isInternalServerError())
				.andExpect(model().attribute("html", containsString("Errors occurred")));
	}

	@Test
	public void mergesWhereOneSideChanged() throws Exception {
		// Base a, sides a and b: only the third changed, so the result is exactly b's bytes with
		// status code 0 and a docx download name.
		merge("/merge/V1/docx", "docx-commons-1.0", upload("a.docx"), upload("a.docx"), upload("b.docx"))
				.andExpect(status().isOk())
				.andExpect(header().string("X-Frodo-Status-Code", "0"))
				.andExpect(header().string("Content-Disposition", containsString("merged.docx")))
				.andExpect(content().bytes(bytes("b.docx")));
	}

	@Test
	public void mergesPptx() throws Exception {
		// Here the changed side b is second, and the result is still b, for slides.
		merge("/merge/V1/pptx", "pptx-commons-1.0", upload("a.pptx"), upload("b.pptx"), upload("a.pptx"))
				.andExpect(header().string("Content-Disposition", containsString("merged.pptx")))
				.andExpect(content().bytes(bytes("b.pptx")));
	}

	@Test
	public void autoPicksDocxFromContentTypeOrFileName() throws Exception {
		// Both requests go to the pptx URL, yet "auto" must choose docx; this first upload has no
		// extension and only its Word MIME type points to docx.
		merge("/merge/V1/pptx", "auto", upload("base", DOCX, bytes("a.docx")), upload("a.docx"), upload("b.docx"))
				.andExpect(header().string("Content-Disposition", containsString("merged.docx")));
		// Every upload here has the default binary type, so only the .docx names can lead to docx.
		merge("/merge/V1/pptx", "auto", upload("a.docx"), upload("a.docx"), upload("b.docx"))
				.andExpect(header().string("Content-Disposition", containsString("merged.docx")));
	}

	@Test
	public void conflictingChangesAnswerTheToolLog() throws Exception {
		// Sides c and b change base a differently: status 2, and the body is JSON instead of a
		// document.
		String body = merge("/merge/V1/docx", "docx-commons-1.0", upload("a.docx"), upload("c.docx"), upload("b.docx"))
				.andExpect(header().string("X-Frodo-Status-Code", "2"))
				.andExpect(content().contentType("application/json"))
				.andReturn().getResponse().getContentAsString();
		// The JSON holds the status as a number and a log map whose version, userVisible and stack
		// texts each end in a newline.
		Map<?, ?> json = new ObjectMapper().readValue(body, Map.class);
		Map<?, ?> log = (Map<?, ?>) json.get("log");
		assertEquals(2, json.get("status"));
		assertEquals("Rev combine-files stand-in 1.0\n", log.get("version"));
		assertEquals("Error: both documents changed the base document differently\n", log.get("userVisible"));
		assertEquals("combine-files merge\n", log.get("stack"));

		// With response_type=html the same conflict renders the merge-errors view, the log text
		// following a br tag.
		mvc.perform(multipart("/merge/V1/docx").file(upload("a.docx")).file(upload("c.docx")).file(upload("b.docx"))
				.param("protocol_version", "docx-commons-1.0").param("response_type", "html"))
				.andExpect(view().name("merge-errors"))
				.andExpect(model().attribute("html", containsString("<br>Error: both documents")));
	}

	@Test
	public void versionAndHomePages() throws Exception {
		for (String url : new String[] { "/compare/version", "/merge/version" }) {
			mvc.perform(get(url))
					.andExpect(view().name("version"))
					.andExpect(model().attribute("compareToolVersionText", containsString("combine-files")))
					.andExpect(model().attributeExists("hostname", "requestheaders"));
		}
		mvc.perform(get("/")).andExpect(view().name("home"));
	}
}
