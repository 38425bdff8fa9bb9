/*
 * Builds the INSERT statement for a User and maps user rows back to User objects. Text and numeric
 * values fill the template's placeholders. The password goes through MasterDataPluginUtil.formPass
 * before it is written and through readVal after it is read, so the stored form of the password
 * can differ from the entity's value.
 */
package sygr.pots.app.util.sqlm;

import java.sql.ResultSet;
import java.time.Instant;
import java.util.ArrayList;

import sygr.pots.app.model.master.User;
import sygr.pots.app.util.MasterDataPluginUtil;
import sygr.pots.app.util.Otr;

public class SqlmUserUtil {

	final private static String saveQuery = "INSERT INTO user(username, password, changepw, firstname, lastname, created, modified, deleted, lastmod) VALUES('XUSERNAMEX', 'XPASSWORDX', XCHANGEPWX, 'XFIRSTNAMEX', 'XLASTNAMEX', XCREATEDX, XMODIFIEDX, XDELETEDX, XLASTMODX);";
	
	/**
	 * Returns "" for a null user or if any step throws, which includes a null created or modified
	 * time. With changeLastMod false, the user's own lastmod is kept instead of the current time.
	 */
	public static String GetSaveQuery(User t, boolean changeLastMod) {
		if (t == null) {
			return "";
		}
		
		Instant lm = Instant.now();
		if (changeLastMod == false) {
			lm = t.getLastmod();
		}
			
		try {		
			return saveQuery.replaceFirst("XUSERNAMEX", Otr.tt(t.getUsername(), 40))
				.replaceFirst("XPASSWORDX", Otr.tt(MasterDataPluginUtil.formPass(t.getPassword()), 995))
				.replaceFirst("XCHANGEPWX", String.valueOf(t.getChangepw()))
				.replaceFirst("XFIRSTNAMEX", Otr.tt(t.getFirstname(), 250))
				.replaceFirst("XLASTNAMEX", Otr.tt(t.getLastname(), 250))
				.replaceFirst("XCREATEDX", String.valueOf(t.getCreated().toEpochMilli()))
				.replaceFirst("XMODIFIEDX", String.valueOf(t.getModified().toEpochMilli()))
				.replaceFirst("XLASTMODX", String.valueOf(lm.toEpochMilli()))
				.replaceFirst("XDELETEDX", String.valueOf(t.getDeleted()));
		} catch (Exception e) {
		}
		return "";		
	}
	
	public static ArrayList<Object> read(ResultSet rs) {
		ArrayList<Object> o = new ArrayList<Object>();
		if (rs == null) {
			return o;					
		}
		
		try {					
			// Each row becomes a User, with epoch-millisecond columns turned back into Instants.
			// On a read error, the users already collected are returned.
			while (rs.next()) {
				User p = new User();
				p.setUsername(Otr.btt((rs.getString("username"))));
				p.setPassword(MasterDataPluginUtil.readVal(Otr.btt((rs.getString("password")))));
				p.setChangepw(rs.getBoolean("changepw"));
				p.setFirstname(Otr.btt((rs.getString("firstname"))));		
				p.setLastname(Otr.btt((rs.getString("lastname"))));
				p.setCreated(Instant.ofEpochMilli(rs.getLong("created")));		
				p.setModified(Instant.ofEpochMilli(rs.getLong("modified")));
				p.setDeleted(rs.getBoolean("deleted"));
				p.setLastmod(Instant.ofEpochMilli(rs.getLong("lastmod")));
				o.add(p);
			}
		
		} catch (Exception e) {
		}
		
		return o;
	}
	
}
