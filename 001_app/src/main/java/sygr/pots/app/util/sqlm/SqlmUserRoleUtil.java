/*
 * Builds the INSERT statement for one UserRole by filling a template's placeholders, and maps
 * userrole rows back into UserRole objects by walking a ResultSet.
 */
package sygr.pots.app.util.sqlm;

import java.sql.ResultSet;
import java.time.Instant;
import java.util.ArrayList;

import sygr.pots.app.model.master.UserRole;
import sygr.pots.app.util.Otr;

public class SqlmUserRoleUtil {

	final private static String saveQuery = "INSERT INTO userrole(username, rolename, deleted, lastmod) VALUES('XUSERNAMEX', 'XROLENAMEX', XDELETEDX, XLASTMODX );";
	
	/**
	 * Returns "" for a null role or on any exception. With changeLastMod true, lastmod is stamped
	 * with the current time; with false, the role's own lastmod is kept.
	 */
	public static String GetSaveQuery(UserRole t, boolean changeLastMod) {
		if (t == null) {
			return "";
		}
				
		Instant lm = Instant.now();
		if (changeLastMod == false) {
			lm = t.getLastmod();
		}
			
		try {
			return saveQuery.replaceFirst("XUSERNAMEX", Otr.tt(t.getUsername(), 40))
				.replaceFirst("XROLENAMEX", Otr.tt(t.getRolename(), 40))
				.replaceFirst("XLASTMODX", String.valueOf(lm.toEpochMilli()))
				.replaceFirst("XDELETEDX", String.valueOf(t.getDeleted()));
		} catch (Exception e) {
		}
		return "";		
	}
	
	/**
	 * A null ResultSet gives an empty list. A read error stops the loop and returns the roles
	 * gathered so far.
	 */
	public static ArrayList<Object> read(ResultSet rs) {
		ArrayList<Object> o = new ArrayList<Object>();
		
		if (rs == null) {
			return o;					
		}
		
		try {					
			while (rs.next()) {
				UserRole p = new UserRole();
				p.setUsername(Otr.btt((rs.getString("username"))));
				p.setRolename(Otr.btt((rs.getString("rolename"))));
				p.setDeleted(rs.getBoolean("deleted"));
				p.setLastmod(Instant.ofEpochMilli(rs.getLong("lastmod")));
				o.add(p);
			}
		
		} catch (Exception e) {
		}
		
		return o;
	}
	
}
