/*
 * Drives the preview service through MockMvc on the preview servlet context, posting one document
 * at a time to /preview/V1/jod/<conversion>/ and expecting a PDF back. The helper also checks that
 * the service's temp directory ends with as many entries as it started with, then pulls the PDF's
 * text out with the pdftotext command so each test can look for words from its source.
 */
package com.telsalix.preview;

import static com.telsalix.TestFiles.bytes;
import static com.telsalix.TestFiles.upload;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.telsalix.ServiceTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ContextConfiguration;

@ContextConfiguration("file:src/main/webapp/WEB-INF/preview-servlet.xml")
public class PreviewServiceTest extends ServiceTest {

	/** Posts the file for conversion, expects a PDF and no temp file left behind, and answers its text. */
	private String convert(String conversion, MockMultipartFile file) throws Exception {
		// The directory must already exist, since list() answers null for a missing one.
		File tmpDir = new File(System.getProperty("java.io.tmpdir"), "jodPreviewTmp");
		int tmpFiles = tmpDir.list().length;
		byte[] pdf = mvc.perform(multipart("/preview/V1/jod/" + conversion + "/").file(file).param("protocol_version", "1"))
				.andExpect(status().isOk())
				.andExpect(content().contentType("application/pdf"))
				.andExpect(header().exists("X-P4Preview-Total-MS"))
				.andReturn().getResponse().getContentAsByteArray();
		// Equal counts before and after mean whatever the conversion wrote there was removed.
		assertEquals(tmpFiles, tmpDir.list().length);
		// A PDF begins with the "%PDF" header, so the first five bytes are decoded as ASCII and
		// searched; a body shorter than five bytes would throw instead.
		assertThat(new String(pdf, 0, 5, StandardCharsets.US_ASCII), containsString("%PDF"));
		File pdfFile = File.createTempFile("preview-test", ".pdf");
		pdfFile.deleteOnExit();
		Files.write(pdfFile.toPath(), pdf);
		// With "-" as the output name, pdftotext writes the text to standard output, which is read
		// whole as UTF-8.
		Process pdftotext = new ProcessBuilder("pdftotext", pdfFile.getPath(), "-").start();
		return IOUtils.toString(pdftotext.getInputStream(), StandardCharsets.UTF_8);
	}

	@Test
	public void convertsDocxToPdf() throws Exception {
		assertThat(convert("docx-pdf", upload("b.docx")), containsString("Second paragraph changed"));
	}

	@Test
	public void convertsPptxToPdf() throws Exception {
		assertThat(convert("pptx-pdf", upload("b.pptx")), containsString("Slide changed"));
	}

	@Test
	public void convertsOtherTypesThroughGeneralConversion() throws Exception {
		// A plain text file built in memory exercises a conversion beyond docx and pptx.
		MockMultipartFile text = upload("note.txt", "text/plain", "a plain text note\n".getBytes(StandardCharsets.UTF_8));
		assertThat(convert("txt-pdf", text), containsString("a plain text note"));
	}

	@Test
	public void unreadableDocumentIsAnError() throws Exception {
		// Arrays.copyOf keeps only the first 600 bytes, cutting the docx archive short, so
		// conversion must fail with 500 and an error header.
		byte[] broken = Arrays.copyOf(bytes("b.docx"), 600);
		mvc.perform(multipart("/preview/V1/jod/docx-pdf/").file(upload("broken.docx", "application/octet-stream", broken))
				.param("protocol_version", "1"))
				.andExpect(status().isInternalServerError())
				.andExpect(header().exists("X-P4Preview-Error"));
	}

	@Test
	public void versionAndHomePages() throws Exception {
		mvc.perform(get("/preview/version"))
				.andExpect(view().name("version"))
				.andExpect(model().attributeExists("hostname", "requestheaders"));
		mvc.perform(get("/")).andExpect(view().name("home"));
	}
}
