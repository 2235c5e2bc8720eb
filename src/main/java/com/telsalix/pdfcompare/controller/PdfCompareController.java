package com.telsalix.pdfcompare.controller;

import com.telsalix.pdfcompare.compare.PdfCompareEngine;
import com.telsalix.pdfcompare.compare.PdfCompareResult;
import com.telsalix.pdfcompare.utility.UploadQueue;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class PdfCompareController {

    private static final Logger log = Logger.getLogger(PdfCompareController.class);

    private PdfCompareEngine compareEngine;
    private ObjectMapper jsonWriter;

    /**
     *  PdfCompareController constructor - creates an instance of the controller object with the given
     *  comparison engine.
     *
     * @param engine PdfCompareEngine to use for comparison
     */
    public PdfCompareController(PdfCompareEngine engine) {

        compareEngine = engine;
        jsonWriter = new ObjectMapper();
    }


    /**
     *  Controller for compare utility; compares the first two uploaded files and writes the result as JSON
     *
     * @param uploadQueue       Multipart data with files
     * @param bindingResult     Needed by spring, ignore value
     * @param response          Response for the request to receive the object
     * @param apiVersion        Api version from the request path
     * @param cssPrefix         CSS prefix (optional)
     * @param jsPrefix          JS prefix (optional)
     * @param protocolVersion   Protocol version (required)
     */
    @RequestMapping(value = "/{apiVersion}/pdfcompare/compare", method = RequestMethod.POST)
    public void comparePdfs(UploadQueue uploadQueue,
                            BindingResult bindingResult,
                            HttpServletResponse response,
                            @PathVariable("apiVersion") String apiVersion,
                            @RequestParam(value = "css_prefix", required = false) String cssPrefix,
                            @RequestParam(value = "js_prefix", required = false) String jsPrefix,
                            @RequestParam(value = "protocol_version", required = true) String protocolVersion) {

        log.info("request for pdfcompare");

        long lStartTime = System.currentTimeMillis();
        try {

            // Only the first two uploaded files are used. With fewer than two, get throws, and the
            // catch below answers with a 500.
            MultipartFile mf1 = uploadQueue.getFiles().get(0);
            MultipartFile mf2 = uploadQueue.getFiles().get(1);
            // The first file is treated as the old pdf and the second as the new one, so the diff
            // direction depends on upload order.
            PdfCompareResult res = compareEngine.compare(mf1.getInputStream(), mf2.getInputStream());

            // Jackson builds the JSON from the result's getters, so this logging call already
            // reads the old text file. The serialization on the next line works only because
            // getFile1AsText caches that text.
            log.info("res = "+jsonWriter.writeValueAsString(res));
            byte[] bytes = jsonWriter.writeValueAsBytes(res);

			long lEndTime = System.currentTimeMillis();
			// Headers are set before the body is written, because headers added after the response
			// is committed are ignored.
			response.addHeader("X-P4PdfCompare-Total-MS", String.valueOf(lEndTime - lStartTime));
            response.addHeader("Content-Type", "application/json");
            if(bytes!=null) {
                response.setStatus(HttpServletResponse.SC_OK);
                response.getOutputStream().write(bytes);
            } else
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "Not Found");

        } catch(Exception e) {
        	// Any failure, including a missing upload or a conversion error, ends here and is
        	// reported as a 500.
        	log.error("Error processing api request",e);

			long lEndTime = System.currentTimeMillis();
            response.addHeader("X-P4PdfCompare-Total-MS", String.valueOf(lEndTime - lStartTime));
            // The exception message goes back to the client in a header, while the response body
            // stays a fixed "Conversion Error".
            response.addHeader("X-P4PdfCompare-Error", e.getMessage());

            try {
            	response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Conversion Error");
            } catch(IOException ioe) {
        	}
        }
    }




     /**
     * render the version page with the host name and the request headers
     *
     * @param request the http request
     * @param response the http response
     * @param m model object, cleared before use
     *
     * @return ModelAndView  The model/view for the version page
     */
    @RequestMapping(value = "/pdfcompare/version", method = RequestMethod.GET)
    public ModelAndView version(HttpServletRequest request, HttpServletResponse response, Model m) {

        log.debug("version");

        ModelAndView mav = new ModelAndView();

        mav.setViewName("version");
        // The model is cleared so that no model attributes end up on the version page.
        m.asMap().clear();
        try {
            mav.addObject("hostname", InetAddress.getLocalHost().getHostName());

            StringBuffer sb = new StringBuffer();
            for(Enumeration<String> names = request.getHeaderNames(); names.hasMoreElements();)
            {
	            String header = names.nextElement();
	            sb.append("Request-");
	            sb.append(header);
	            sb.append(": ");
	            sb.append(request.getHeader(header));
	            // The trailing spaces indent each following header line in the rendered output.
	            sb.append("\n      ");
            }
            mav.addObject("requestheaders", sb.toString());
        } catch (Exception e) {
            log.error("Error processing version request", e);
            // If the host name lookup or header reading fails, the page is still rendered, with
            // version set to "unknown".
            mav.addObject("version", "unknown");
        }

        return mav;
    }
}
