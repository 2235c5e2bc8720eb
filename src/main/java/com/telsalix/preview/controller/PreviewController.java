/*
 * Receives an uploaded office document by POST, chooses a Previewer conversion from the input and
 * output extensions in the path, and writes the PDF bytes to the response with a timing header.
 * The conversion output is buffered fully in memory before anything is written, so a failure
 * during conversion still produces a 500 carrying an error header. A GET endpoint renders a
 * version view with the host name and the request headers.
 */
package com.telsalix.preview.controller;

import com.telsalix.preview.conversion.Previewer;
import com.telsalix.preview.utility.UploadQueue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 *	Spring MVC controller that provides a Preview API for converting office documents to PDF.
 */
@Controller
@RequestMapping("/preview")
public class PreviewController {
	private static Logger logger = Logger.getLogger(PreviewController.class);

	// spring bean that contains logic for how to generate the preview document
	private Previewer jodPreviewer;

	public PreviewController(Previewer jodPreviewer) {
		this.jodPreviewer = jodPreviewer;
	}

	/**
	 * Makes a conversion request to a converter, such as jodconverter, that does the heavy lifting.
	 * The uploaded file is converted to a PDF which is written to the response.
	 *
	 * @param uploadQueue
	 * @param bindingResult
	 * @param response
	 * @param inputExtension
	 * @param apiVersion
	 * @param outputExtension
	 */
	@RequestMapping(value = "{apiVersion}/jod/{inputExtension}-{outputExtension}/", method = RequestMethod.POST)
	public void generateJODPreview(
			UploadQueue uploadQueue,
			BindingResult bindingResult,
			HttpServletResponse response,
			@PathVariable("inputExtension") String inputExtension,
			@PathVariable("apiVersion") String apiVersion,
			@PathVariable("outputExtension") String outputExtension,
			@RequestParam(value = "css_prefix", required = false) String cssPrefix,
			@RequestParam(value = "js_prefix", required = false) String jsPrefix,
			@RequestParam(value = "protocol_version", required = true) String protocolVersion) {
		// Delegates with the injected previewer; for a path such as v1/jod/docx-pdf/ the
		// extensions arrive as docx and pdf.
		internalGeneratePreview(jodPreviewer, uploadQueue, bindingResult, response,
				inputExtension, apiVersion, outputExtension, cssPrefix, jsPrefix, protocolVersion);
	}

	@RequestMapping(value = "/version", method = RequestMethod.GET)
	public ModelAndView version(HttpServletRequest request, HttpServletResponse response, Model model) {
		logger.debug("version");
		ModelAndView mav = new ModelAndView();
		mav.setViewName("version");
		// Empties the implicit request model so the view sees only the entries added below.
		model.asMap().clear();

		// Add the host name and request headers to the model for display
		try {
			mav.addObject("hostname", InetAddress.getLocalHost().getHostName());
			StringBuffer sb = new StringBuffer();
			Enumeration<String> names = request.getHeaderNames();
			while (names.hasMoreElements()) {
				String header = names.nextElement();
				sb.append("Request-");
				sb.append(header);
				sb.append(": ");
				sb.append(request.getHeader(header));
				sb.append("\n      ");
			}
			mav.addObject("requestheaders", sb.toString());
		} catch (Exception e) {
			logger.error("Error processing version request", e);
			// If the host lookup or header reading fails, the view gets version set to unknown and
			// may lack hostname or requestheaders.
			mav.addObject("version", "unknown");
		}

		return mav;
	}

	private void internalGeneratePreview(
			Previewer localPreviewer,
			UploadQueue uploadQueue,
			BindingResult bindingResult,
			HttpServletResponse response,
			@PathVariable("inputExtension") String inputExtension,
			@PathVariable("apiVersion") String apiVersion,
			@PathVariable("outputExtension") String outputExtension,
			@RequestParam(value = "css_prefix", required = false) String cssPrefix,
			@RequestParam(value = "js_prefix", required = false) String jsPrefix,
			@RequestParam(value = "protocol_version", required = true) String protocolVersion) {
		// Start time for the X-P4Preview-Total-MS header, which is set on both the success and the
		// failure path.
		long lStartTime = System.currentTimeMillis();

		try {
			// Only the first uploaded file is converted; an exception from reaching it or from the
			// conversion becomes a 500 in the catch below.
			MultipartFile mf = uploadQueue.getFiles().get(0);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); // Holds the output of the conversion
			byte[] bytes = null;

			// Extensions are compared case-insensitively, so DOCX-PDF takes this branch; docx with
			// another output extension falls through to the general branch.
			if (inputExtension.toLowerCase().equals("docx") && outputExtension.toLowerCase().equals("pdf")) {
				localPreviewer.convertDocxToPDF(mf.getInputStream(), baos);
				bytes = baos.toByteArray();

			} else if (inputExtension.toLowerCase().equals("pptx")) {
				// This branch checks only the input extension, so pptx with any output extension
				// in the path is converted to PDF.
				localPreviewer.convertPptxToPDF(mf.getInputStream(), baos);
				bytes = baos.toByteArray();
			} else { // Handle all the other conversions with the general conversion method
				// The output type passed is always pdf, whatever outputExtension the path named,
				// so an xlsx-pdf request converts the spreadsheet to PDF.
				localPreviewer.convertToPDF(inputExtension, "pdf", mf.getInputStream(), baos);
				bytes = baos.toByteArray();
			}

			long lEndTime = new Date().getTime();

			// Headers are added before the body is written, since they cannot change once output
			// starts; a conversion taking 1.5 seconds yields 1500.
			response.addHeader("X-P4Preview-Total-MS", String.valueOf(lEndTime - lStartTime));
			response.addHeader("Content-Type", "application/pdf");
			if (bytes != null) {
				response.setStatus(HttpServletResponse.SC_OK);
				response.getOutputStream().write(bytes);
			} else {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "Not Found");
			}

		} catch (Exception e) {
			logger.error("Error processing api request", e);
			long lEndTime = new Date().getTime();

			response.addHeader("X-P4Preview-Total-MS", String.valueOf(lEndTime - lStartTime));
			// The exception message reaches the client in this header, alongside the generic
			// Conversion Error status text.
			response.addHeader("X-P4Preview-Error", e.getMessage());
			try {
				// An IOException from sendError is swallowed so the handler still returns
				// normally.
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Conversion Error");
			} catch (IOException ioe) {
				// nothing to do at this point
			}
		}
	}
}
