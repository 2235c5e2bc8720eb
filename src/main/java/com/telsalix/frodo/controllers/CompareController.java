/*
 * Handles document comparison over HTTP. A POST under /compare passes two uploaded files to a
 * VersionedCombine chosen by the api version in the path, then puts the HTML it returns, the file
 * names, the asset prefixes and a title into the compare-docx view. Timing values filled in by the
 * combine are copied to X-Frodo-* response headers. A GET on /compare/version reports the combine
 * tool version, the host name and the request headers. On failure both handlers still return their
 * view, with the exception message and stack frames added; the compare handler also sets status
 * 500 and an elapsed-time header.
 */
package com.telsalix.frodo.controllers;

import com.telsalix.combine.combiners.ContentType;
import com.telsalix.combine.combiners.UnsupportedCombineVersionException;
import com.telsalix.combine.combiners.VersionCombineFactory;
import com.telsalix.combine.combiners.VersionedCombine;
import com.telsalix.combine.combiners.VersionedCompareResponse;
import com.telsalix.combine.model.UploadFiles;

import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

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
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping({"/compare"})
public class CompareController {

	 private static final Logger logger = Logger.getLogger(CompareController.class);
    
	 	// The aCompareType path value is only logged, and the combine is picked by apiVersion
	 	// alone, so POST /compare/V1/docx and /compare/V1/other run the same code.
	 	@RequestMapping(value = "{apiVersion}/{aCompareType}", method = RequestMethod.POST)
	    public ModelAndView compare(UploadFiles uploadFiles, BindingResult bindingResult, Model model, 
	    		HttpServletResponse response,@PathVariable("aCompareType") String aCompareType, @PathVariable("apiVersion") String apiVersion,
	    		@RequestParam(value="css_prefix", required=false) String cssPrefix,@RequestParam(value="js_prefix", required=false) String jsPrefix,
	    		@RequestParam(value="protocol_version", required=true) String protocolVersion) {     
	           logger.debug("type = " + aCompareType + "api version = " + apiVersion );
	           logger.debug("css prefix = " +  cssPrefix + " js prefix = " + jsPrefix + " pv = " + protocolVersion);
	           ModelAndView mav = new ModelAndView();
	          	      
	           /* For this service just forward response from combine based on apiVersion */
			mav.setViewName("../../compare-docx/html/compare-docx");
			
			// Clears attributes Spring may already have placed in the shared model, such as the
			// bound uploadFiles, so the view sees only what is added to mav.
			model.asMap().clear();
			
			
			// Start time for the X-Frodo-Total-MS header that the error branches write; on success
			// that header comes from the combine's statsMap instead.
			long lStartTime = new Date().getTime();
			mav.addObject("cssPrefix", cssPrefix);
			mav.addObject("jsPrefix", jsPrefix);

			// Needs at least two uploaded files. Indexes 0 and 1 are read here, before the try, so
			// an exception from a missing file is not caught by the handlers below.
			mav.addObject("title", "compare " + uploadFiles.getFiles().get(0).getOriginalFilename() + " with " + uploadFiles.getFiles().get(1).getOriginalFilename());
			try {
				HashMap<String, String> statsMap = new HashMap<String,String>();
				VersionedCombine vc = VersionCombineFactory.createCombine(apiVersion); 
				VersionedCompareResponse compareResp = vc.compare(uploadFiles, protocolVersion, statsMap);
				
				mav.addObject("file1Name", uploadFiles.getFiles().get(0).getOriginalFilename());
				mav.addObject("file2Name", uploadFiles.getFiles().get(1).getOriginalFilename());
				mav.addObject("html", compareResp.serialize(ContentType.HTML));
				addStatsToResponse(response,statsMap);
			} catch (UnsupportedCombineVersionException uve) {
				// The factory rejected apiVersion. This is caught before the generic handler so
				// the page can name the bad value, e.g. "Unsupported api version - V9".
				logger.error("Invalid api version",uve);
				mav.addObject("html", "Unsupported api version - " + apiVersion);
				long lEndTime = new Date().getTime();
				response.addHeader("X-Frodo-Total-MS",String.valueOf(lEndTime-lStartTime));
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				addErrorDataForExceptionToModelAndView(mav, uve);
			} catch (Throwable e) {
				logger.error("Error processing api request",e);
				mav.addObject("html", "Errors occurred. Please make sure the files being submitted are .docx files");
				long lEndTime = new Date().getTime();
				response.addHeader("X-Frodo-Total-MS",String.valueOf(lEndTime-lStartTime));
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				addErrorDataForExceptionToModelAndView(mav, e);
			}
			return mav;

	    }
		
	    // Copies four timing entries from statsMap to headers of the same name; each value is
	    // whatever the combine stored under that key.
	    private void addStatsToResponse(HttpServletResponse r, HashMap<String,String> statsMap) {
			r.addHeader("X-Frodo-Total-MS",statsMap.get("X-Frodo-Total-MS"));
			r.addHeader("X-Frodo-Time-Prepare-Files",statsMap.get("X-Frodo-Time-Prepare-Files"));
			r.addHeader("X-Frodo-Time-Compare-Files",statsMap.get("X-Frodo-Time-Compare-Files"));
			r.addHeader("X-Frodo-Time-Load-Results-MS",statsMap.get("X-Frodo-Time-Load-Results-MS"));
			
		}
		@RequestMapping(value = "/version", method = RequestMethod.GET)
	    public ModelAndView version(HttpServletRequest request,  HttpServletResponse response, Model model) {  
	           logger.debug("version" );
	           ModelAndView mav = new ModelAndView();
	          	      
	     
			mav.setViewName("version");
			
			model.asMap().clear();
			
			try {
				// The version page always asks the V1 combine, whatever api version the compare
				// endpoint is called with.
				VersionedCombine vc = VersionCombineFactory.createCombine("V1");
				mav.addObject("compareToolVersionText",vc.version());
				mav.addObject("hostname",InetAddress.getLocalHost().getHostName());
				// Builds one "Request-Name: value" line for each incoming header, each followed by
				// a newline and six spaces of indent.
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
				mav.addObject("requestheaders",sb.toString());
			} catch (Throwable e) {
				logger.error("Error processing version request",e);
				mav.addObject("version", "unknown" );
				addErrorDataForExceptionToModelAndView(mav, e);
			}
			return mav;

	    }
		
		
	    // Used by both handlers' catch blocks: adds the message, the frame list and success=false
	    // so the view can show the failure.
	    private void addErrorDataForExceptionToModelAndView(ModelAndView mav, Throwable e) {
	    	mav.addObject("error", e.getMessage());
			mav.addObject("stack", stackTraceToString(e));
			mav.addObject("success", false);

		}

		// Lists only the thrown exception's own frames, one per line; its message and any cause
		// chain are left out.
		private String stackTraceToString(Throwable e) {
	        StringBuffer buff = new StringBuffer();
	        for (StackTraceElement ste : e.getStackTrace()) {
	           buff.append(ste.toString());
	           buff.append("\n");
	        }
	        return buff.toString();
	   }
}
