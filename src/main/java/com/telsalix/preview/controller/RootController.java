/*
 * Maps the application root path to the home view, returned with an empty model; the request and
 * response parameters are not used.
 */
package com.telsalix.preview.controller;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class RootController {

	@RequestMapping("/")
	public ModelAndView home(HttpServletResponse response, HttpServletRequest request) throws IOException {
		ModelAndView mav = new ModelAndView("home");
		return mav;
	}
}
