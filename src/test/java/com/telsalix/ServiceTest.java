/*
 * Base for the web-layer tests: the Spring runner loads the web context named by each subclass's
 * @ContextConfiguration and injects it, and before every test a fresh MockMvc is built over it, so
 * subclasses only call mvc.perform.
 */
package com.telsalix;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * A MockMvc on the web context that the subclass's @ContextConfiguration names.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
public abstract class ServiceTest {

	@Autowired
	private WebApplicationContext context;
	protected MockMvc mvc;

	@Before
	public void setUpMockMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}
}
