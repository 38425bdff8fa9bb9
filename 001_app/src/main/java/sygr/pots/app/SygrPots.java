package sygr.pots.app;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.server.ErrorPage;
import org.springframework.boot.web.server.ErrorPageRegistrar;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;

import sygr.pots.app.util.Ident;

@SpringBootApplication(scanBasePackages = "sygr.pots")
public class SygrPots 
{
	public Ident 	ident  = null;
	
	//
	//  Constructor SygrPots
	//
	public SygrPots(ObjectMapper om)
	{
		// The Ident is built once here from the given ObjectMapper.
		ident  = new Ident(om);
	}

	//
	//  The Ident is the bean every controller receives; Spring calls its destroy at shutdown
	//
	@Bean
	public Ident ident()
	{
		return ident;
	}

	//
	//  An unknown page leads to the page of ErrorController that says so
	//
	@Bean
	public ErrorPageRegistrar pageNotFound()
	{
		return registry -> registry.addErrorPages(new ErrorPage(HttpStatus.NOT_FOUND, "/pagenotfound"));
	}

	public static void main(String[] args)
	{
		SpringApplication.run(SygrPots.class, args);
	}
}
