package sygr.pots.app;

import com.fasterxml.jackson.databind.ObjectMapper;

import sygr.pots.app.util.Ident;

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
}
