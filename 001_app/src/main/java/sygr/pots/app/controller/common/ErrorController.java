package sygr.pots.app.controller.common;

import org.springframework.web.servlet.ModelAndView;

public class ErrorController {
	
	//
	//   public ModelAndView generalError
	//
	//   Shows the general error page
	//   
	public ModelAndView generalError() throws Exception 
	{
		ModelAndView model = new ModelAndView("error/GeneralError");
		return model;
	}

	public ModelAndView nouiError() throws Exception 
	{
		ModelAndView model = new ModelAndView("error/NoUiError");
		return model;
	}


	/**
	 * Unknown pages share the NoUiError view with nouiError.
	 */
	public ModelAndView pagenotfoundError() throws Exception 
	{
		// show generic error message
		ModelAndView model = new ModelAndView("error/NoUiError");
		return model;
	}
}
