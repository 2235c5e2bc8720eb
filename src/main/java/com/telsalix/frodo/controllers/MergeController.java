/*
 * Handles three-way document merge over HTTP. A POST under /merge settles the protocol version,
 * passes the uploaded files and merge options to a VersionedCombine picked by the api version in
 * the path, and writes the result straight to the response. When the combine's status is 0 or 1
 * the body is the merged .docx or .pptx; otherwise it is the combine's log, either as an HTML
 * error view or as JSON split with errorPattern. Timing values from the combine go out as
 * X-Frodo-* headers. A GET on /merge/version reports the tool version, the host name and the
 * request headers, falling back to an error model on failure.
 */
package com.telsalix.frodo.controllers;

import com.telsalix.combine.combiners.ContentType;
import com.telsalix.combine.combiners.UnsupportedCombineVersionException;
import com.telsalix.combine.combiners.VersionCombineFactory;
import com.telsalix.combine.combiners.VersionedCombine;
import com.telsalix.combine.combiners.VersionedMergeResponse;
import com.telsalix.combine.model.UploadFiles;

import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
@RequestMapping({"/merge"})
public class MergeController {
	private static final Logger logger = Logger.getLogger(MergeController.class);
	// Splits a combine log into four groups: a line starting "Rev"; the "Error:" line plus
	// everything up to the last line starting "CALL STACK"; that line; and the rest. DOTALL lets
	// "." cross newlines, and matches() needs the whole log to fit, so the log must begin with
	// "Rev". For example, "Rev 5\nError: bad\nmore\nCALL STACK:\nf1\n" gives group 1 "Rev 5\n",
	// group 2 "Error: bad\nmore\n" and group 4 "f1\n".
	private static final Pattern errorPattern = Pattern.compile("(Rev[^\\n]*\\n)(Error:[^\\n]*\\n.*)(CALL STACK[^\\n]*\\n)(.*)", Pattern.DOTALL);
	   
	// Options such as word_by_word and track_changes reach the combine unchanged as strings,
	// defaults included; this method only logs them and passes them on.
	@RequestMapping(value = "{apiVersion}/{aMergeType}", method = RequestMethod.POST)
	public ModelAndView merge(UploadFiles uploadFiles, BindingResult bindingResult, Model model, 
			HttpServletResponse response, @PathVariable("aMergeType") String aMergeType, @PathVariable("apiVersion") String apiVersion,
			@RequestParam(value="word_by_word", required=false, defaultValue="__default__") String wordByWord,
			@RequestParam(value="track_changes",required=false, defaultValue="off") String trackChanges,
			@RequestParam(value="conflict_comments",required=false, defaultValue="on") String conflictComments,	
			@RequestParam(value="auto_track_changes",required=false, defaultValue="off") String autoAcceptTrackChanges,
			@RequestParam(value="add_dirty_flag",required=false, defaultValue="no") String addDirtyFlag,
			@RequestParam(value="response_type", required=false) String responseType,
			@RequestParam(value="suffix_base", required=false) String baseRevision,
			@RequestParam(value="suffix_file1", required=false) String file1Revision,
			@RequestParam(value="suffix_file2", required=false) String file2Revision,
			// required parameters
			@RequestParam(value="protocol_version", required=true) String protocolVersion		
			) 
	{     
		logger.debug("type = " + aMergeType + "api version = " + apiVersion );
		logger.debug("protocolVersion = " + protocolVersion);
		logger.debug("wordByWord = " + wordByWord);
		logger.debug("trackChanges = " + trackChanges);
		logger.debug("conflictComments = " + conflictComments);
		logger.debug("autoAcceptTrackChanges = " + autoAcceptTrackChanges);
		logger.debug("addDirtyFlag = " + addDirtyFlag);
		logger.debug("responseType = " + responseType);
		
		logger.debug("aMergeType = " + aMergeType);
		// Revision suffixes for the base, file 1 and file 2, in that order; any of them may be
		// null.
		String[] revisions = {baseRevision,file1Revision,file2Revision};
		
		long lStartTime = new Date().getTime();
		// determine protocol version from the upload or the merge type
		MultipartFile base = uploadFiles.getFiles().get(0);
		// The first upload is treated as the base, and its content type drives the "auto"
		// detection below.
		String fileType = base.getContentType();
		logger.debug("fileType = " + fileType);
		// "auto" checks the base's MIME type first and then its file name. A type containing
		// "wordprocessing" or a name ending ".docx" gives docx-commons-1.0. If nothing matches,
		// the value stays "auto" and is rejected by the check below.
		if (protocolVersion.equalsIgnoreCase("auto")) {
			if (fileType.contains("wordprocessing")) {
				protocolVersion = "docx-commons-1.0";
			} else if (fileType.contains("presentation")) {
				protocolVersion = "pptx-commons-1.0"; 
			} else if (base.getOriginalFilename().endsWith(".docx")) {
				protocolVersion = "docx-commons-1.0";
			} else if (base.getOriginalFilename().endsWith(".pptx")) {
				protocolVersion = "pptx-commons-1.0"; 
			}
	    } else {
	    	// An explicit protocol version is replaced when the path type is exactly docx or pptx.
	    	// For example, protocol_version=x with /merge/V1/docx becomes docx-commons-1.0; any
	    	// other path type keeps the given value.
	    	if (aMergeType.equals("docx")) {
	    		protocolVersion = "docx-commons-1.0";
	    	} else if (aMergeType.equals("pptx")) {
	    		protocolVersion = "pptx-commons-1.0";
	    	}
	    }
		// This check runs before the try, so its IllegalArgumentException leaves the method
		// instead of going through the 500 handlers below.
		if (protocolVersion.startsWith("docx-") || protocolVersion.startsWith("pptx-")) {
			//ok
		} else {
			throw new IllegalArgumentException("protocolVersion: " + protocolVersion);
		}
		
		/* For this service just forward request to combine based on apiVersion */
		try {
			
			HashMap<String,String> statsMap = new HashMap<String,String>();
			VersionedCombine vc = VersionCombineFactory.createCombine(apiVersion); 
			VersionedMergeResponse mergeResponse = vc.merge(uploadFiles, protocolVersion, wordByWord, trackChanges, conflictComments, autoAcceptTrackChanges, addDirtyFlag, revisions, statsMap);
			
			response.setHeader("X-Frodo-Status-Code", String.valueOf(mergeResponse.getStatus()));
			// Added before the body is written, since headers added after the response is committed are lost.
			addStatsToResponse(response,statsMap);
			// Statuses 0 and 1 are both treated as success and return the merged file; any other
			// status sends back the combine's log.
			if (mergeResponse.getStatus() == 0 || mergeResponse.getStatus() == 1) {
				
				// The file format is chosen from the settled protocol version, not from the
				// upload's content type, and the bytes are written directly to the output stream.
				if (protocolVersion.startsWith("docx-")) {
					// send back merged file
					response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
					response.setHeader("Content-Disposition", "attachment; filename=\"merged.docx\"");
					response.getOutputStream().write(mergeResponse.serialize(ContentType.DOCX));
				} else if (protocolVersion.startsWith("pptx-")) {
					// send back merged file
					response.setContentType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
					response.setHeader("Content-Disposition", "attachment; filename=\"merged.pptx\"");
					response.getOutputStream().write(mergeResponse.serialize(ContentType.PPTX));
				} else {
					throw new IllegalArgumentException("protocolVersion: " + protocolVersion);
				}
			} else {
				// A response_type containing "html" anywhere, e.g. "text/html", gets the
				// merge-errors view, with the log's line breaks turned into <br>; everything else
				// gets JSON.
				if (responseType != null && responseType.contains("html")) {
					// send back a html response
					ModelAndView mav = new ModelAndView();
					mav.setViewName("merge-errors");
					String log = mergeResponse.getLog().replaceAll("\\n", "<br>");
					mav.addObject("html", log);
					return mav;
				}
				// merge error -> send back the log
				response.setContentType("application/json");
				
				String log = mergeResponse.getLog();
				HashMap<String,String> logMap = new HashMap<String,String>();
				logger.debug("Log = " + log);
				logger.debug("pattern = " + errorPattern.pattern());
				
				Matcher m = errorPattern.matcher(log);
				logger.debug("matcher = " + m.toString());
				HashMap<String,Object> jsonResp = new HashMap<String,Object>();
				// On a match the JSON is {log:{userVisible: group 2, version: group 1, stack:
				// group 4}, status}, and group 3, the CALL STACK line, is dropped. Otherwise the
				// whole log becomes userVisible, and version and stack are null.
				if ( m.matches() ) {
					logger.debug("matched error pattern");
					logMap.put("userVisible", m.group(2));
					logMap.put("version", m.group(1));
					logMap.put("stack", m.group(4));
					jsonResp.put("log", logMap);
					jsonResp.put("status", mergeResponse.getStatus());
				} else {
					logger.debug("error pattern did NOT match");
					logMap.put("userVisible", log);
					logMap.put("version", null);
					logMap.put("stack", null);
					jsonResp.put("log", logMap);
					jsonResp.put("status", mergeResponse.getStatus());
				}
			    response.getOutputStream().write( new ObjectMapper().writeValueAsBytes(jsonResp));
			}
			
		} catch (UnsupportedCombineVersionException uve) {
			// An unknown api version, or any other failure, ends with status 500 and a measured
			// X-Frodo-Total-MS header; these handlers write no body.
			logger.error("Invalid api version",uve);
			long lEndTime = new Date().getTime();
			response.addHeader("X-Frodo-Total-MS",String.valueOf(lEndTime-lStartTime));
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Throwable e) {
			logger.error("Error processing api request",e);
			long lEndTime = new Date().getTime();
			response.addHeader("X-Frodo-Total-MS",String.valueOf(lEndTime-lStartTime));
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
        // Returning null tells Spring the response was already written here and no view is to be
        // rendered; only the html error branch returns a view.
        return null;
	}
	// Copies four timing entries from statsMap to headers of the same name; each value is whatever
	// the combine stored under that key.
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
			// Always asks the V1 combine for its version, whatever api version the merge endpoint
			// is called with.
			VersionedCombine vc = VersionCombineFactory.createCombine("V1");
			mav.addObject("compareToolVersionText",vc.version());
			mav.addObject("hostname",InetAddress.getLocalHost().getHostName());
			// Builds one "Request-Name: value" line for each header, each followed by a newline
			// and six spaces.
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
    // Adds the message, the stack frames and success=false so the version view can show the
    // failure.
    private void addErrorDataForExceptionToModelAndView(ModelAndView mav, Throwable e) {
    	mav.addObject("error", e.getMessage());
		mav.addObject("stack", stackTraceToString(e));
		mav.addObject("success", false);

	}

	// Includes only the thrown exception's own frames, one per line; its message and causes are
	// left out.
	private String stackTraceToString(Throwable e) {
        StringBuffer buff = new StringBuffer();
        for (StackTraceElement ste : e.getStackTrace()) {
           buff.append(ste.toString());
           buff.append("\n");
        }
        return buff.toString();
   }
}
