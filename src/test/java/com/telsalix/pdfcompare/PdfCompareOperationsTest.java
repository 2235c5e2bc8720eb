/*
 * Unit checks on the PDF-compare parts, run against real tools under /usr/bin: the text converter
 * must reject a missing PDF, the diff comparer must pass on diff's output and exit code, and the
 * result object must read the first file's text once and close its stream.
 */
package com.telsalix.pdfcompare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telsalix.pdfcompare.compare.internal.PdfCompareResultImpl;
import com.telsalix.pdfcompare.operations.ConvertException;
import com.telsalix.pdfcompare.operations.internal.CommandLineTextConverter;
import com.telsalix.pdfcompare.operations.internal.NormalComparer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfCompareOperationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the content as UTF-8 to a new file in the rule's folder, which is removed after each
	 * test.
	 */
	private File text(String content) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test(expected = ConvertException.class)
	public void converterRefusesMissingInput() throws Exception {
		new CommandLineTextConverter("/usr/bin/pdftotext").convert(new File(tmp.getRoot(), "missing.pdf"), tmp.newFile());
	}

	@Test
	public void comparerKeepsDiffReturnValue() throws Exception {
		NormalComparer comparer = new NormalComparer("/usr/bin/diff");
		File one = text("one\n");

		// Codes follow diff: 0 and null for equal files, 1 with normal-format diff text when they
		// differ, 2 and null when a file is missing.
		assertNull(comparer.textDifferences(one, text("one\n")));
		assertEquals(0, comparer.getLastRetval());

		assertEquals("1c1\n< one\n---\n> two\n", comparer.textDifferences(one, text("two\n")));
		assertEquals(1, comparer.getLastRetval());

		assertNull(comparer.textDifferences(one, new File(tmp.getRoot(), "missing.txt")));
		assertEquals(2, comparer.getLastRetval());
	}

	@Test
	public void resultReadsFirstFileTextOnceAndClosesIt() {
		boolean[] closed = { false };
		PdfCompareResultImpl result = new PdfCompareResultImpl("diff",
				new ByteArrayInputStream("old text".getBytes(StandardCharsets.UTF_8)) {
					@Override
					public void close() {
						closed[0] = true;
					}
				});
		// After one read the stream is spent, so the second equal answer shows the text is kept
		// rather than read again.
		assertEquals("old text", result.getFile1AsText());
		assertEquals("old text", result.getFile1AsText());
		assertTrue(closed[0]);
	}
}
