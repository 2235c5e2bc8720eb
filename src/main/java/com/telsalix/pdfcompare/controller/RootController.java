package com.telsalix.pdfcompare.controller;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class RootController {

    private static final Logger log = Logger.getLogger(RootController.class);

    /**
     * get the base URL, forward to home page
     * @param response http response
     * @param req http servlet request
     * @return ModelAndView  the mav as defined by the home URL.
     * @throws java.io.IOException
     */
    @RequestMapping("/")
    public ModelAndView home(HttpServletResponse response, HttpServletRequest req) throws IOException {

        ModelAndView mav;
        // The root URL always renders the "home" view. The request and response are not used.
        mav = new ModelAndView("home");

        return mav;
    }
}
