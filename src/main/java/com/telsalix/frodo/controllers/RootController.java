/*
 * Maps the site root to the home view with an empty model; the request and response arguments go
 * unused.
 */
package com.telsalix.frodo.controllers;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 
 * Handles requests for the application home page.
 */

@Controller
public class RootController {

	@RequestMapping(value = { "/" })
	public ModelAndView home(HttpServletResponse response,
			HttpServletRequest request) throws IOException {
		// "home" is a logical view name that Spring's configured view resolver turns into a page.
		ModelAndView mav = new ModelAndView("home");
		return mav;
	}
}
