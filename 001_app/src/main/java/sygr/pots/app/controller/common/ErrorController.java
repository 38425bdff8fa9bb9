/*
 * Maps the error URLs to fixed views with no model data. /error, the target of the controllers'
 * redirects, shows the general page, while /errornoui and /pagenotfound share the NoUiError page.
 */
package sygr.pots.app.controller.common;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class ErrorController {
	
	//
	//   public ModelAndView generalError
	//
	//   Shows the general error page
	//   
	@RequestMapping(value = "/error")
	public ModelAndView generalError() throws Exception 
	{
		ModelAndView model = new ModelAndView("error/GeneralError");
		return model;
	}

	@RequestMapping(value = "/errornoui")
	public ModelAndView nouiError() throws Exception 
	{
		ModelAndView model = new ModelAndView("error/NoUiError");
		return model;
	}


	/**
	 * SygrPots registers this URL as the page for each 404 response.
	 */
	@RequestMapping(value = "/pagenotfound")
	public ModelAndView pagenotfoundError() throws Exception 
	{
		// show generic error message
		ModelAndView model = new ModelAndView("error/NoUiError");
		return model;
	}
}
