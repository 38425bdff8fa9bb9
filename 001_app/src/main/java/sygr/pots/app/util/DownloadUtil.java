package sygr.pots.app.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;

import org.springframework.web.multipart.MultipartFile;

import sygr.pots.app.model.form.AttrTemplateListForm;
import sygr.pots.app.model.form.BTPTLinkListForm;
import sygr.pots.app.model.form.BallTypeListForm;
import sygr.pots.app.model.form.BusinessParamListForm;
import sygr.pots.app.model.form.DownloadSelectForm;
import sygr.pots.app.model.form.PTSTLinkListForm;
import sygr.pots.app.model.form.PluginListForm;
import sygr.pots.app.model.form.PotTypeListForm;
import sygr.pots.app.model.form.RuleListForm;
import sygr.pots.app.model.form.UploadSelectForm;
import sygr.pots.app.model.master.AttrTemplate;
import sygr.pots.app.model.master.BallTypePotTypeLink;
import sygr.pots.app.model.master.Plugin;
import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.model.master.Rule;
import sygr.pots.app.model.trans.DownloadContent;
import sygr.pots.app.model.trans.FileContentSelector;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.BallType;
import sygr.pots.extensions.BusinessParameter;
import sygr.pots.extensions.PotType;
import sygr.pots.extensions.WebId;

public class DownloadUtil {
	
	// attributes
	Ident ident = null; // ident
	boolean error = false; // stores if error has occured during creation (instantiation)
	LogUtil logg = null; // logging utility
	
	// constructor
	public DownloadUtil ( Ident i ) {
		
		// check if ident was given
		if (i == null) {
			this.error = true;
			return;
		}
		
		// set ident
		this.ident = i;
		
		this.logg = this.ident.logg == null ? new LogUtil(this.ident) : this.ident.logg;
		
	}
	
	// get the download filename
	public String getDownloadFilename () {
		
		return "SYGR-Download.json";
		
	}
	
	// get the download data
	public byte[] getDownloadData ( WebId webid, DownloadSelectForm dlform ) {
		
		// initialize return value
		byte[] ret = this.getDownloadBytes("");
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) {
			return ret;
		}
		
		// check if all required utilities are present
		if (this.ident.mdAtUtil == null) return ret;
		if (this.ident.mdPtUtil == null) return ret;
		if (this.ident.mdBtUtil == null) return ret;
		if (this.ident.mdLkUtil == null) return ret;
		if (this.ident.rmUtil == null) return ret;
		if (this.ident.bputil == null) return ret;
		if (this.ident.objectMapper == null) return ret;
		
		// check parameter: empty or null
		if (this.ident.eru == null) return ret;
		if (webid == null) return ret;
		if (dlform == null) return ret;
		
		// get database configuration to modify master data
		EntityRepo er = this.ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		if (er == null) return ret;
		if (er.hasConnections() != true) return ret;
		
		this.logg.mdata("Getting content");
		
		// get the download content into the DownloadContent object
		DownloadContent content = this.getDownloadContent(webid, dlform, er);
		if (content == null) {
			this.logg.mdata("Error, no content received");
			return ret;
		}
		
		// close database
		er.destroy();
		
		this.logg.mdata("Converting content to String then byte[]");
		
		// convert content into String then return byte[]
		return this.getDownloadBytes(this.getDownloadString(content));
		
	}
	
	// get byte[] from String
	private byte[] getDownloadBytes ( String st ) {
		
		// check parameter
		if (st == null || st.equals("")) {
			return "{}".getBytes(StandardCharsets.UTF_8);
		}
		
		this.logg.mdata("Get bytes of String");
		
		return st.getBytes(StandardCharsets.UTF_8);
		
	}
	
	// get String from DownloadContent
	private String getDownloadString ( DownloadContent content ) {
		
		// initialize return value
		String ret = "";
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return ret;
		
		// check parameters
		if (content == null) return ret;
		
		this.logg.mdata("Trying to convert DownloadContent to JSON String");
		
		// convert DownloadContent object into JSON String
		try {
			ret = this.ident.objectMapper.writeValueAsString(content);
			this.logg.mdata("Conversion was successful");
			return ret;
		}
		catch (Exception e) {
			this.logg.mdata("ERROR converting to JSON");
			return "";
		}
		
	}
	
	// get DownloadContent object
	private DownloadContent getDownloadContent ( WebId webid, DownloadSelectForm dlform, EntityRepo er ) {
		
		// initialize return value
		DownloadContent ret = new DownloadContent();
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return ret;
		
		// check parameters
		if (dlform == null) return ret;
		
		ret.setAttrtemplates ( this.getAttrTemplates(dlform, er) );
		ret.setPottypes ( this.getPotTypes(webid, dlform, er) );
		ret.setPtstlinks ( this.getPTSTLinks(webid, dlform, er) );
		ret.setBalltypes ( this.getBallTypes(webid, dlform, er) );
		ret.setBtptlinks ( this.getBTPTLinks(webid, dlform, er) );
		ret.setRules ( this.getRules(webid, dlform, er) );
		ret.setBusinessparams ( this.getBusinessParameters(webid, dlform, er) );
		ret.setPlugins ( this.getPlugins(dlform, er) );
		
		return ret;
		
	}
	
	// get attribute templates
	private ArrayList<AttrTemplate> getAttrTemplates ( DownloadSelectForm dlform, EntityRepo er ) {
		
		// initialize return value
		ArrayList<AttrTemplate> ret = new ArrayList<>();
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return ret;
		
		// check parameters
		if (dlform.getAttrtemplatename() == null || dlform.getAttrtemplatename().equals("")) return ret;
		
		// output parts
		String[] split = null;
		ArrayList<String> parts = new ArrayList<>();
		
		// split input at whitespace
		try {
			split = dlform.getAttrtemplatename().split("\\s+");
			Collections.addAll(parts, split);
		}
		catch (Exception e) {
			split = null;
		}
		
		// just go ahead if there are no parts
		if (parts.size() == 0) {
			parts.add("");
		}
		
		// loop through all parts
		for (String part : parts) {
		
			// get attribute templates
			ArrayList<AttrTemplateListForm> atlist = this.ident.mdAtUtil.getAttrTemplateList(part, "");
			
			// process attribute template list
			if (atlist != null && atlist.size() > 0) {
				
				// loop through listform items
				for (AttrTemplateListForm atli : atlist) {
					
					// get full object
					ArrayList<AttrTemplate> ats = er.readAttrTemplateBy("id", atli.getId());
					
					// process attribute template list
					if (ats != null && ats.size() > 0) {
						
						// put into array list
						try {
							AttrTemplate at = ats.get(0);
							ret.add(at);
						}
						catch (Exception e) {}
						
					}
					
				}
				
			}
			
		}
		
		return ret;
		
	}
	
	// get pot types
	private ArrayList<PotType> getPotTypes ( WebId webid, DownloadSelectForm dlform, EntityRepo er ) {
		
		// initialize return value
		ArrayList<PotType> ret = new ArrayList<>();
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return ret;
		
		// check parameters
		if (dlform.getPottypename() == null || dlform.getPottypename().equals("")) return ret;
		
		// output parts
		String[] split = null;
		ArrayList<String> parts = new ArrayList<>();
		
		// split input at whitespace
		try {
			split = dlform.getPottypename().split("\\s+");
			Collections.addAll(parts, split);
		}
		catch (Exception e) {
			split = null;
		}
		
		// just go ahead if there are no parts
		if (parts.size() == 0) {
			parts.add("");
		}
		
		// loop through all parts
		for (String part : parts) {
	
			// get pot types
			ArrayList<PotTypeListForm> ptlist = this.ident.mdPtUtil.getPotTypeList(webid, part, "");
			
			// process pot type list
			if (ptlist != null && ptlist.size() > 0) {
				
				// loop through listform items
				for (PotTypeListForm ptli : ptlist) {
					
					// get full object
					ArrayList<PotType> pts = er.readPotTypeBy("pottype", ptli.getType());
					
					// process pot type list
					if (pts != null && pts.size() > 0) {
						
						// put into array list
						try {
							PotType pt = pts.get(0);
							ret.add(pt);
						}
						catch (Exception e) {}
						
					}
					
				}
				
			}
			
		}
		
		return ret;
		
	}
	
	// get Pot Type - Store Type links
	private ArrayList<PotTypeStoreTypeLink> getPTSTLinks ( WebId webid, DownloadSelectForm dlform, EntityRepo er ) {
		
		// initialize return value
		ArrayList<PotTypeStoreTypeLink> ret = new ArrayList<>();
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return ret;
		
		// check parameters
		if (dlform.getPtstpottypename() == null || dlform.getPtstpottypename().equals("")) return ret;
		
		// output parts
		String[] split = null;
		ArrayList<String> parts = new ArrayList<>();
		
		// split input at whitespace
		try {
			split = dlform.getPtstpottypename().split("\\s+");
			Collections.addAll(parts, split);
		}
		catch (Exception e) {
			split = null;
		}
		
		// just go ahead if there are no parts
		if (parts.size() == 0) {
			parts.add("");
		}
		
		// loop through all parts
		for (String part : parts) {
			
			// get Pot Type - Store Type links
			ArrayList<PTSTLinkListForm> pslist = this.ident.mdLkUtil.getPTSTLinkList(webid, part, "");
			
			// process list
			if (pslist != null && pslist.size() > 0) {
				
				// loop through listform items
				for (PTSTLinkListForm psli : pslist) {
					
					// get full object
					ArrayList<PotTypeStoreTypeLink> pls = er.readPotTypeStoreTypeLinkBy("pottype", psli.getPottype(),
							"storetype", psli.getStoretype());
					
					// process list
					if (pls != null && pls.size() > 0) {
						
						// put into array list
						try {
							PotTypeStoreTypeLink pl = pls.get(0);
							ret.add(pl);
						}
						catch (Exception e) {}
						
					}
					
				}
				
			}
			
		}
		
		return ret;
		
	}
	
	// get ball types
	private ArrayList<BallType> getBallTypes ( WebId webid, DownloadSelectForm dlform, EntityRepo er ) {
		
		// initialize return value
		ArrayList<BallType> ret = new ArrayList<>();
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return ret;
		
		// check parameters
		if (dlform.getBalltypename() == null || dlform.getBalltypename().equals("")) return ret;
		
		// output parts
		String[] split = null;
		ArrayList<String> parts = new ArrayList<>();
		
		// split input at whitespace
		try {
			split = dlform.getBalltypename().split("\\s+");
			Collections.addAll(parts, split);
		}
		catch (Exception e) {
			split = null;
		}
		
		// just go ahead if there are no parts
		if (parts.size() == 0) {
			parts.add("");
		}
		
		// loop through all parts
		for (String part : parts) {
	
			// get ball types
			ArrayList<BallTypeListForm> btlist = this.ident.mdBtUtil.getBallTypeList(webid, part, "");
			
			// process ball type list
			if (btlist != null && btlist.size() > 0) {
				
				// loop through listform items
				for (BallTypeListForm btli : btlist) {
					
					// get full object
					ArrayList<BallType> bts = er.readBallTypeBy("balltype", btli.getType());
					
					// process ball type list
					if (bts != null && bts.size() > 0) {
						
						// put into array list
						try {
							BallType bt = bts.get(0);
							ret.add(bt);
						}
						catch (Exception e) {}
						
					}
					
				}
				
			}
			
		}
		
		return ret;
		
	}
	
	// get Ball Type - Pot Type links
	private ArrayList<BallTypePotTypeLink> getBTPTLinks ( WebId webid, DownloadSelectForm dlform, EntityRepo er ) {
		
		// initialize return value
		ArrayList<BallTypePotTypeLink> ret = new ArrayList<>();
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return ret;
		
		// check parameters
		if (dlform.getBtptballtypename() == null || dlform.getBtptballtypename().equals("")) return ret;
		
		// output parts
		String[] split = null;
		ArrayList<String> parts = new ArrayList<>();
		
		// split input at whitespace
		try {
			split = dlform.getBtptballtypename().split("\\s+");
			Collections.addAll(parts, split);
		}
		catch (Exception e) {
			split = null;
		}
		
		// just go ahead if there are no parts
		if (parts.size() == 0) {
			parts.add("");
		}
		
		// loop through all parts
		for (String part : parts) {
			
			// get Ball Type - Pot Type links
			ArrayList<BTPTLinkListForm> bplist = this.ident.mdLkUtil.getBTPTLinkList(webid, part, "");
			
			// process list
			if (bplist != null && bplist.size() > 0) {
				
				// loop through listform items
				for (BTPTLinkListForm bpli : bplist) {
					
					// get full object
					ArrayList<BallTypePotTypeLink> bps = er.readBallTypePotTypeLinkBy("balltype", bpli.getBalltype(),
							"pottype", bpli.getPottype());
					
					// process list
					if (bps != null && bps.size() > 0) {
						
						// put into array list
						try {
							BallTypePotTypeLink bp = bps.get(0);
							ret.add(bp);
						}
						catch (Exception e) {}
						
					}
					
				}
				
			}
			
		}
		
		return ret;
		
	}
	
	// get rules
	private ArrayList<Rule> getRules ( WebId webid, DownloadSelectForm dlform, EntityRepo er ) {
		
		// initialize return value
		ArrayList<Rule> ret = new ArrayList<>();
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return ret;
		
		// check parameters
		if (    (dlform.getRulename() == null || dlform.getRulename().equals(""))
			 && (dlform.getRulepottypename() == null || dlform.getRulepottypename().equals(""))
			 && (dlform.getRuleballtypename() == null || dlform.getRuleballtypename().equals("")) ) {
			return ret;
		}
		
		if ( dlform.getRulename() == null ) dlform.setRulename("");
		if ( dlform.getRulepottypename() == null ) dlform.setRulepottypename("");
		if ( dlform.getRuleballtypename() == null ) dlform.setRuleballtypename("");
		
		// output parts
		String[] split = null;
		ArrayList<String> parts = new ArrayList<>();
		
		// split input at whitespace
		try {
			split = dlform.getRulename().split("\\s+");
			Collections.addAll(parts, split);
		}
		catch (Exception e) {
			split = null;
		}
		
		// just go ahead if there are no parts
		if (parts.size() == 0) {
			parts.add("");
		}
		
		// loop through all parts
		for (String part : parts) {
		
			// get rules
			ArrayList<RuleListForm> rmlist = this.ident.rmUtil.getRuleList(webid, part, "", dlform.getRulepottypename(), dlform.getRuleballtypename());
			
			// process rule list
			if (rmlist != null && rmlist.size() > 0) {
				
				// loop through listform items
				for (RuleListForm rmli : rmlist) {
					
					// get full object
					ArrayList<Rule> rms = er.readRuleBy("ruleid", rmli.getRuleid());
					
					// process rule list
					if (rms != null && rms.size() > 0) {
						
						// put into array list
						try {
							Rule rm = rms.get(0);
							ret.add(rm);
						}
						catch (Exception e) {}
						
					}
					
				}
				
			}
			
		}
		
		return ret;
		
	}
	
	// get business parameters
	private ArrayList<BusinessParameter> getBusinessParameters ( WebId webid, DownloadSelectForm dlform, EntityRepo er ) {
		
		// initialize return value
		ArrayList<BusinessParameter> ret = new ArrayList<>();
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return ret;
		
		// check parameters
		if (    (dlform.getBpappname() == null || dlform.getBpappname().equals(""))
			 && (dlform.getBpkey0name() == null || dlform.getBpkey0name().equals(""))
			 && (dlform.getBpkey1name() == null || dlform.getBpkey1name().equals(""))
			 && (dlform.getBpkey2name() == null || dlform.getBpkey2name().equals("")) ) {
			return ret;
		}
		
		if ( dlform.getBpappname() == null ) dlform.setBpappname("");
		if ( dlform.getBpkey0name() == null ) dlform.setBpkey0name("");
		if ( dlform.getBpkey1name() == null ) dlform.setBpkey1name("");
		if ( dlform.getBpkey2name() == null ) dlform.setBpkey2name("");
		
		// output parts
		String[] split = null;
		ArrayList<String> parts = new ArrayList<>();
		
		// split input at whitespace
		try {
			split = dlform.getBpappname().split("\\s+");
			Collections.addAll(parts, split);
		}
		catch (Exception e) {
			split = null;
		}
		
		// just go ahead if there are no parts
		if (parts.size() == 0) {
			parts.add("");
		}
		
		// loop through all parts
		for (String part : parts) {
		
			// get business parameters
			ArrayList<BusinessParamListForm> buplist = this.ident.bputil.getBusinessParamList(webid, part,
					dlform.getBpkey0name(),
					dlform.getBpkey1name(),
					dlform.getBpkey2name());
			
			// process list
			if (buplist != null && buplist.size() > 0) {
				
				// loop through listform items
				for (BusinessParamListForm bupli : buplist) {
					
					// get full object
					ArrayList<BusinessParameter> bupl = er.readBusinessParamBy("application", bupli.getApplication(),
							"key0", bupli.getKey0(),
							"key1", bupli.getKey1(),
							"key2", bupli.getKey2());
					
					// process list
					if (bupl != null && bupl.size() > 0) {
						
						// put into array list
						try {
							BusinessParameter bup = bupl.get(0);
							ret.add(bup);
						}
						catch (Exception e) {}
						
					}
					
				}
				
			}
			
		}
		
		return ret;
		
	}
	
	// get plugins
	private ArrayList<Plugin> getPlugins ( DownloadSelectForm dlform, EntityRepo er ) {
		
		// initialize return value
		ArrayList<Plugin> ret = new ArrayList<>();
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return ret;
		
		// check parameters
		if (    (dlform.getPluginname() == null || dlform.getPluginname().equals(""))
			 && (dlform.getPluginjarname() == null || dlform.getPluginjarname().equals("")) ) {
			return ret;
		}
		
		if ( dlform.getPluginname() == null ) dlform.setPluginname("");
		if ( dlform.getPluginjarname() == null ) dlform.setPluginjarname("");
		
		// output parts
		String[] split = null;
		ArrayList<String> parts = new ArrayList<>();
		
		// split input at whitespace
		try {
			split = dlform.getPluginname().split("\\s+");
			Collections.addAll(parts, split);
		}
		catch (Exception e) {
			split = null;
		}
		
		// just go ahead if there are no parts
		if (parts.size() == 0) {
			parts.add("");
		}
		
		// loop through all parts
		for (String part : parts) {
		
			// get plugins
			ArrayList<PluginListForm> pllist = this.ident.mdPlUtil.getPluginList(part, "", dlform.getPluginjarname());
			
			// process plugin list
			if (pllist != null && pllist.size() > 0) {
				
				// loop through listform items
				for (PluginListForm plli : pllist) {
					
					// get full object
					ArrayList<Plugin> pls = er.readPluginBy("pluginid", plli.getPluginid());
					
					// process plugin list
					if (pls != null && pls.size() > 0) {
						
						// put into array list
						try {
							Plugin pl = pls.get(0);
							ret.add(pl);
						}
						catch (Exception e) {}
						
					}
					
				}
				
			}
			
		}
		
		return ret;
		
	}
	
	// convert file to DownloadContent object
	public DownloadContent convertFileToContent ( WebId webid, MultipartFile file ) {
		
		// initialize return value
		DownloadContent ret = new DownloadContent();
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return null;
		
		// check parameters
		if ( webid == null || file == null || file.getSize() == 0 ) return null;
		
		// check if required objects are present
		if (this.ident.objectMapper == null) return null;
		
		// get String from file
		String stcontent = null;
		try {
			stcontent = new String ( file.getBytes(), StandardCharsets.UTF_8 );
		} catch (IOException e) {
			stcontent = null;
		}
		
		// check String
		if (stcontent == null) return null;
		
		// try to convert String into DownloadContent object
		try {
			ret = this.ident.objectMapper.readValue ( stcontent, DownloadContent.class );
			return ret;
		}
		catch (Exception e) {
			return null;
		}
		
	}
	
	// convert DownloadContent object into UploadSelectForm
	// -> check whether object already exists or if it can be uploaded (includes auth check)
	public UploadSelectForm convertMdContentToSelForm ( WebId webid, DownloadContent content ) {
		
		// initialize return value
		UploadSelectForm ret = new UploadSelectForm();
		
		// initialize return value check
		boolean hascontent = false;
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return null;
		
		// check parameters
		if ( webid == null || content == null )  return null;
		
		// check if required objects are present
		if (this.ident.au == null) return null;
		if (this.ident.bputil == null) return null;
		if (this.ident.eru == null) return null;
		
		// get database configuration to check if objects already exist
		EntityRepo er = this.ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		if (er == null) return null;
		if (er.hasConnections() != true) return null;
		
		// create ArrayList for Attribute Templates
		if (content.getAttrtemplates() != null && content.getAttrtemplates().size() > 0) {
			
			// Attribute Template Array List
			ArrayList<FileContentSelector> attrtemplates = new ArrayList<FileContentSelector> ();
			
			// loop through Attribute Templates
			for (AttrTemplate ob : content.getAttrtemplates()) {
				
				// create FileContentSelector
				FileContentSelector fcs = new FileContentSelector();
				fcs.setText(ob.getId() + " " + ob.getDescription());
				fcs.setKey0(ob.getId());
				
				// check if exists
				fcs.setExists ( er.exists("ATTRTEMPLATE", ob.getId()) );
				
				// set additional text
				if ( fcs.getExists() ) fcs.setText("(!) " + fcs.getText());
				
				// add to array list
				attrtemplates.add(fcs);
				
			}
			
			// set in return value if at least one
			if ( attrtemplates.size() > 0 ) {
				hascontent = true;
				ret.setAttrtemplates(attrtemplates);
			}
			
		}
		
		// create array list for Pot Types
		if (content.getPottypes() != null && content.getPottypes().size() > 0) {
			
			// Pot Type Array List
			ArrayList<FileContentSelector> pottypes = new ArrayList<FileContentSelector> ();
			
			// loop through Pot Types
			for (PotType ob : content.getPottypes()) {
				
				// check authorization against Pot Type name
				if (this.ident.au.fits(webid, "MAINTAINPT", ob.getType())) {
					
					// create FileContentSelector
					FileContentSelector fcs = new FileContentSelector();
					fcs.setText(ob.getType() + " " + ob.getDescription());
					fcs.setKey0(ob.getId());
					
					// check if exists
					fcs.setExists ( er.exists("POTTYPE", ob.getId()) );
					
					// set additional text
					if ( fcs.getExists() ) fcs.setText("(!) " + fcs.getText());
					
					// add to array list
					pottypes.add(fcs);
					
				}
				
			}
			
			// set in return value if at least one
			if ( pottypes.size() > 0 ) {
				hascontent = true;
				ret.setPottypes(pottypes);
			}
			
		}
		
		// create array list for Pot Type - Store Type links
		if (content.getPtstlinks() != null && content.getPtstlinks().size() > 0) {
			
			// Pot Type - Store Type link Array List
			ArrayList<FileContentSelector> ptsts = new ArrayList<FileContentSelector> ();
			
			// loop through Pot Type - Store Type links
			for (PotTypeStoreTypeLink ob : content.getPtstlinks()) {
				
				// check authorization against Pot Type name
				if (this.ident.au.fits(webid, "MAINTAINPT", ob.getPottype()) && webid.getAuthConfigSys()) {
					
					// create FileContentSelector
					FileContentSelector fcs = new FileContentSelector();
					fcs.setText(ob.getPottype() + " " + ob.getStoretype());
					fcs.setKey0(ob.getPottype());
					fcs.setKey1(ob.getStoretype());
					
					// check if exists
					fcs.setExists ( er.exists("POTTYPESTORETYPELINK", ob.getPottype(), ob.getStoretype()) );
					
					// set additional text
					if ( fcs.getExists() ) fcs.setText("(!) " + fcs.getText());
					
					// add to array list
					ptsts.add(fcs);
					
				}
				
			}
			
			// set in return value if at least one
			if ( ptsts.size() > 0 ) {
				hascontent = true;
				ret.setPtsts(ptsts);
			}
			
		}
		
		// create array list for Ball Types
		if (content.getBalltypes() != null && content.getBalltypes().size() > 0) {
			
			// Ball Type Array List
			ArrayList<FileContentSelector> balltypes = new ArrayList<FileContentSelector> ();
			
			// loop through Ball Types
			for (BallType ob : content.getBalltypes()) {
				
				// check authorization against Ball Type name
				if (this.ident.au.fits(webid, "MAINTAINBT", ob.getType())) {
					
					// create FileContentSelector
					FileContentSelector fcs = new FileContentSelector();
					fcs.setText(ob.getType() + " " + ob.getDescription());
					fcs.setKey0(ob.getId());
					
					// check if exists
					fcs.setExists ( er.exists("BALLTYPE", ob.getId()) );
					
					// set additional text
					if ( fcs.getExists() ) fcs.setText("(!) " + fcs.getText());
					
					// add to array list
					balltypes.add(fcs);
					
				}
				
			}
			
			// set in return value if at least one
			if ( balltypes.size() > 0 ) {
				hascontent = true;
				ret.setBalltypes(balltypes);
			}
			
		}
		
		// create array list for Ball Type - Pot Type links
		if (content.getBtptlinks() != null && content.getBtptlinks().size() > 0) {
			
			// Ball Type - Pot Type link Array List
			ArrayList<FileContentSelector> btpts = new ArrayList<FileContentSelector> ();
			
			// loop through Ball Type - Pot Type links
			for (BallTypePotTypeLink ob : content.getBtptlinks()) {
				
				// check authorization against Pot/Ball Type name
				if (this.ident.au.fits(webid, "MAINTAINPT", ob.getPottype()) &&
					this.ident.au.fits(webid, "MAINTAINBT", ob.getBalltype())) {
					
					// create FileContentSelector
					FileContentSelector fcs = new FileContentSelector();
					fcs.setText(ob.getBalltype() + " " + ob.getPottype());
					fcs.setKey0(ob.getBalltype());
					fcs.setKey1(ob.getPottype());
					
					// check if exists
					fcs.setExists ( er.exists("BALLTYPEPOTTYPELINK", ob.getBalltype(), ob.getPottype()) );
					
					// set additional text
					if ( fcs.getExists() ) fcs.setText("(!) " + fcs.getText());
					
					// add to array list
					btpts.add(fcs);
					
				}
				
			}
			
			// set in return value if at least one
			if ( btpts.size() > 0 ) {
				hascontent = true;
				ret.setBtpts(btpts);
			}
			
		}
		
		// create array list for Rules
		if (content.getRules() != null && content.getRules().size() > 0) {
			
			// Rule Array List
			ArrayList<FileContentSelector> rules = new ArrayList<FileContentSelector> ();
			
			// loop through Rules
			for (Rule ob : content.getRules()) {
				
				// check authorization against Pot/Ball Type name
				if (this.ident.au.fits(webid, "MAINTAINPT", ob.getMain().getPottype()) &&
					this.ident.au.fits(webid, "MAINTAINBT", ob.getMain().getBalltype())) {
					
					// create FileContentSelector
					FileContentSelector fcs = new FileContentSelector();
					fcs.setText( ob.getMain().getRuleid() + " " +
							ob.getMain().getDescription() + " " +
							ob.getMain().getRuletype() + " " +
							ob.getMain().getPottype() + " " +
							ob.getMain().getBalltype() );
					fcs.setKey0(ob.getMain().getRuleid());
					
					// check if exists
					fcs.setExists ( er.exists("RULEMAIN", ob.getMain().getRuleid()) );
					
					// set additional text
					if ( fcs.getExists() ) fcs.setText("(!) " + fcs.getText());
					
					// add to array list
					rules.add(fcs);
					
				}
				
			}
			
			// set in return value if at least one
			if ( rules.size() > 0 ) {
				hascontent = true;
				ret.setRules(rules);
			}
			
		}
		
		// create ArrayList for Business Params
		if (content.getBusinessparams() != null && content.getBusinessparams().size() > 0) {
			
			// Business Parameter Array List
			ArrayList<FileContentSelector> businessparams = new ArrayList<FileContentSelector> ();
			
			// loop through Business Parameters
			for (BusinessParameter ob : content.getBusinessparams()) {
				
				// check authorization
				if (this.ident.bputil.authorized(webid, ob.getApplication(), true)) {
				
					// create FileContentSelector
					FileContentSelector fcs = new FileContentSelector();
					fcs.setText(ob.getApplication() + " " + ob.getKey0() + " " + ob.getKey1() + " " + ob.getKey2());
					fcs.setKey0(ob.getApplication());
					fcs.setKey1(ob.getKey0());
					fcs.setKey2(ob.getKey1());
					fcs.setKey3(ob.getKey2());
					
					// check if exists
					fcs.setExists ( er.exists("BUSINESSPARAM", ob.getApplication(), ob.getKey0(), ob.getKey1(), ob.getKey2()) );
					
					// set additional text
					if ( fcs.getExists() ) fcs.setText("(!) " + fcs.getText());
					
					// add to array list
					businessparams.add(fcs);
					
				}
				
			}
			
			// set in return value if at least one
			if ( businessparams.size() > 0 ) {
				hascontent = true;
				ret.setBusinessparams(businessparams);
			}
			
		}
		
		// create ArrayList for Plugins
		if (content.getPlugins() != null && content.getPlugins().size() > 0) {
			
			// Plugin Array List
			ArrayList<FileContentSelector> plugins = new ArrayList<FileContentSelector> ();
			
			// loop through Plugins
			for (Plugin ob : content.getPlugins()) {
				
				// check authorization
				if (webid.getAuthConfigPlg()) {
				
					// create FileContentSelector
					FileContentSelector fcs = new FileContentSelector();
					fcs.setText(ob.getPluginid() + " " + ob.getFqcn() + " " + ob.getJar() + " " + ob.getPluginusage());
					fcs.setKey0(ob.getPluginid());
					
					// check if exists
					fcs.setExists ( er.exists("PLUGIN", ob.getPluginid()) );
					
					// set additional text
					if ( fcs.getExists() ) fcs.setText("(!) " + fcs.getText());
					
					// add to array list
					plugins.add(fcs);
					
				}
				
			}
			
			// set in return value if at least one
			if ( plugins.size() > 0 ) {
				hascontent = true;
				ret.setPlugins(plugins);
			}
			
		}
		
		// close database
		er.destroy();
		
		if (hascontent == true) {
			return ret;
		}
		else {
			return null;
		}
		
	}
	
	// save uploaded data
	public String saveUploadedData ( WebId webid, UploadSelectForm usform, DownloadContent dlcontent, String action ) {
		
		// initialize updates count
		int updates = 0;
		
		// set UPLOADERROR error message as output
		String out = TextUtil.text("UPLOADERROR");
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return out;
		
		// check parameters
		if ( webid == null || usform == null || dlcontent == null || action == null ) return out;
		
		// check if required objects are present
		if (this.ident.imu == null) return out;
		if (this.ident.mdPtUtil == null) return out;
		if (this.ident.mdBtUtil == null) return out;
		if (this.ident.mdLkUtil == null) return out;
		if (this.ident.rmUtil == null) return out;
		if (this.ident.bputil == null) return out;
		if (this.ident.mdPlUtil == null) return out;
		if (this.ident.eru == null) return out;
		
		// get database configuration to modify master data
		EntityRepo er = this.ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		if (er == null) return out;
		if (er.hasConnections() != true) return out;
		
		// loop through selections
		this.logg.mdata("Start saving");
		
		// checking Attribute templates
		// if none selected then go ahead
		if (usform.getAttrtemplates() != null) {
			this.logg.mdata( "Attribute templates to check: " + usform.getAttrtemplates().size() );
		}
		if (usform.getAttrtemplates() != null && usform.getAttrtemplates().size() > 0) {
			for (FileContentSelector fcs : usform.getAttrtemplates()) {
				if (fcs.getSelected() != true) {
					this.logg.mdata("Skipping (not selected): " + fcs.getText());
					continue;
				}
				else if (fcs.getExists() == true && action.equals("overwrite") != true) {
					this.logg.mdata("Skipping (exists and no overwrite action): " + fcs.getText());
					continue;
				}
				this.logg.mdata("Selected object: " + fcs.getKey0() + "/" + fcs.getKey1() + "/" + fcs.getKey2() + "/" + fcs.getKey3());
				if (dlcontent.getAttrtemplates() == null || dlcontent.getAttrtemplates().size() == 0) {
					er.destroy();
					return out;
				}
				for (AttrTemplate ob : dlcontent.getAttrtemplates()) {
					this.logg.mdata("Cheking upload object " + ob.getId());
					if (ob.getId().equals(fcs.getKey0()) == true) {
						this.logg.mdata("Found, save");
						if (fcs.getExists() != true) {
							ob.setCreated(Instant.now());
						}
						ob.setModified(Instant.now());
						er.save(ob, true);
						er.createAuditLog("UPDATE", webid.getUsername(), ob);
						updates = updates + 1;
					}
				}
			}
		}
		
		// checking Pot types
		// if none selected then go ahead
		if (usform.getPottypes() != null) {
			this.logg.mdata( "Pot types to check: " + usform.getPottypes().size() );
		}
		if (usform.getPottypes() != null && usform.getPottypes().size() > 0) {
			for (FileContentSelector fcs : usform.getPottypes()) {
				if (fcs.getSelected() != true) {
					this.logg.mdata("Skipping (not selected): " + fcs.getText());
					continue;
				}
				else if (fcs.getExists() == true && action.equals("overwrite") != true) {
					this.logg.mdata("Skipping (exists and no overwrite action): " + fcs.getText());
					continue;
				}
				this.logg.mdata("Selected object: " + fcs.getKey0() + "/" + fcs.getKey1() + "/" + fcs.getKey2() + "/" + fcs.getKey3());
				if (dlcontent.getPottypes() == null || dlcontent.getPottypes().size() == 0) {
					er.destroy();
					return out;
				}
				for (PotType ob : dlcontent.getPottypes()) {
					this.logg.mdata("Cheking upload object " + ob.getType());
					if (ob.getId().equals(fcs.getKey0()) == true) {
						this.logg.mdata("Found, save");
						if (fcs.getExists() != true) {
							ob.setCreated(Instant.now());
						}
						ob.setModified(Instant.now());
						// save uploaded Pot Type if authorization check successful
						if (this.ident.mdPtUtil.authCheckAtSavePottype(webid, ob.getType())) {
							this.logg.mdata("Authority check OK");
							// saving object
							er.save(ob, true);
							er.createAuditLog("UPDATE", webid.getUsername(), ob);
							// set message
							this.ident.mdPtUtil.messageAtSavePotType(ob.getType());
							updates = updates + 1;
						}
						else {
							this.logg.mdata("Not authorized.");
						}
					}
				}
			}
		}
		
		// checking Ball types
		// if none selected then go ahead
		if (usform.getBalltypes() != null) {
			this.logg.mdata( "Ball types to check: " + usform.getBalltypes().size() );
		}
		if (usform.getBalltypes() != null && usform.getBalltypes().size() > 0) {
			for (FileContentSelector fcs : usform.getBalltypes()) {
				if (fcs.getSelected() != true) {
					this.logg.mdata("Skipping (not selected): " + fcs.getText());
					continue;
				}
				else if (fcs.getExists() == true && action.equals("overwrite") != true) {
					this.logg.mdata("Skipping (exists and no overwrite action): " + fcs.getText());
					continue;
				}
				this.logg.mdata("Selected object: " + fcs.getKey0() + "/" + fcs.getKey1() + "/" + fcs.getKey2() + "/" + fcs.getKey3());
				if (dlcontent.getBalltypes() == null || dlcontent.getBalltypes().size() == 0) {
					er.destroy();
					return out;
				}
				for (BallType ob : dlcontent.getBalltypes()) {
					this.logg.mdata("Cheking upload object " + ob.getType());
					if (ob.getId().equals(fcs.getKey0()) == true) {
						this.logg.mdata("Found, save");
						if (fcs.getExists() != true) {
							ob.setCreated(Instant.now());
						}
						ob.setModified(Instant.now());
						// save uploaded Ball Type if authorization check successful
						if (this.ident.mdBtUtil.authCheckAtSaveBalltype(webid, ob.getType())) {
							this.logg.mdata("Authority check OK");
							// saving object
							er.save(ob, true);
							er.createAuditLog("UPDATE", webid.getUsername(), ob);
							// set message
							this.ident.mdBtUtil.messageAtSaveBallType(ob.getType());
							updates = updates + 1;
						}
						else {
							this.logg.mdata("Not authorized.");
						}
					}
				}
			}
		}
		
		// checking Pot - Store links
		// if none selected then go ahead
		if (usform.getPtsts() != null) {
			this.logg.mdata( "Pot Type - Store Type links to check: " + usform.getPtsts().size() );
		}
		if (usform.getPtsts() != null && usform.getPtsts().size() > 0) {
			for (FileContentSelector fcs : usform.getPtsts()) {
				if (fcs.getSelected() != true) {
					this.logg.mdata("Skipping (not selected): " + fcs.getText());
					continue;
				}
				else if (fcs.getExists() == true && action.equals("overwrite") != true) {
					this.logg.mdata("Skipping (exists and no overwrite action): " + fcs.getText());
					continue;
				}
				this.logg.mdata("Selected object: " + fcs.getKey0() + "/" + fcs.getKey1() + "/" + fcs.getKey2() + "/" + fcs.getKey3());
				if (dlcontent.getPtstlinks() == null || dlcontent.getPtstlinks().size() == 0) {
					er.destroy();
					return out;
				}
				for (PotTypeStoreTypeLink ob : dlcontent.getPtstlinks()) {
					this.logg.mdata("Cheking upload object " + ob.getPottype() + "/" + ob.getStoretype());
					if (ob.getPottype().equals(fcs.getKey0()) == true && ob.getStoretype().equals(fcs.getKey1()) == true) {
						this.logg.mdata("Found, save");
						// save uploaded Pot - Store link if authorization check successful
						if (this.ident.mdLkUtil.authCheckAtSavePTSTlink(webid, ob.getPottype())) {
							this.logg.mdata("Authority check OK");
							// saving object
							er.save(ob, true);
							er.createAuditLog("UPDATE", webid.getUsername(), ob);
							// set message
							this.ident.mdLkUtil.messageAtSavePTSTlink();
							updates = updates + 1;
						}
						else {
							this.logg.mdata("Not authorized.");
						}
					}
				}
			}
		}
		
		// checking Ball - Pot links
		// if none selected then go ahead
		if (usform.getBtpts() != null) {
			this.logg.mdata( "Ball Type - Pot Type links to check: " + usform.getBtpts().size() );
		}
		if (usform.getBtpts() != null && usform.getBtpts().size() > 0) {
			for (FileContentSelector fcs : usform.getBtpts()) {
				if (fcs.getSelected() != true) {
					this.logg.mdata("Skipping (not selected): " + fcs.getText());
					continue;
				}
				else if (fcs.getExists() == true && action.equals("overwrite") != true) {
					this.logg.mdata("Skipping (exists and no overwrite action): " + fcs.getText());
					continue;
				}
				this.logg.mdata("Selected object: " + fcs.getKey0() + "/" + fcs.getKey1() + "/" + fcs.getKey2() + "/" + fcs.getKey3());
				if (dlcontent.getBtptlinks() == null || dlcontent.getBtptlinks().size() == 0) {
					er.destroy();
					return out;
				}
				for (BallTypePotTypeLink ob : dlcontent.getBtptlinks()) {
					this.logg.mdata("Cheking upload object " + ob.getBalltype() + "/" + ob.getPottype());
					if (ob.getBalltype().equals(fcs.getKey0()) == true && ob.getPottype().equals(fcs.getKey1()) == true) {
						this.logg.mdata("Found, save");
						// save uploaded Ball - Pot link if authorization check successful
						if (this.ident.mdLkUtil.authCheckAtSaveBTPTlink(webid, ob.getBalltype(), ob.getPottype())) {
							this.logg.mdata("Authority check OK");
							// saving object
							er.save(ob, true);
							er.createAuditLog("UPDATE", webid.getUsername(), ob);
							// set message
							this.ident.mdLkUtil.messageAtSaveBTPTlink();
							updates = updates + 1;
						}
						else {
							this.logg.mdata("Not authorized.");
						}
					}
				}
			}
		}
		
		// checking Rules
		// if none selected then go ahead
		if (usform.getRules() != null) {
			this.logg.mdata( "Rules to check: " + usform.getRules().size() );
		}
		if (usform.getRules() != null && usform.getRules().size() > 0) {
			for (FileContentSelector fcs : usform.getRules()) {
				if (fcs.getSelected() != true) {
					this.logg.mdata("Skipping (not selected): " + fcs.getText());
					continue;
				}
				else if (fcs.getExists() == true && action.equals("overwrite") != true) {
					this.logg.mdata("Skipping (exists and no overwrite action): " + fcs.getText());
					continue;
				}
				this.logg.mdata("Selected object: " + fcs.getKey0() + "/" + fcs.getKey1() + "/" + fcs.getKey2() + "/" + fcs.getKey3());
				if (dlcontent.getRules() == null || dlcontent.getRules().size() == 0) {
					er.destroy();
					return out;
				}
				for (Rule ob : dlcontent.getRules()) {
					this.logg.mdata("Cheking upload object " + ob.getMain().getRuleid());
					if (ob.getMain().getRuleid().equals(fcs.getKey0()) == true) {
						this.logg.mdata("Found, save");
						// save uploaded Rule using the rule utility
						// save as edit if it exists, otherwise as new
						String rulesavereturn = "";
						if (fcs.getExists() == true) {
							rulesavereturn = this.ident.rmUtil.saveRuleFull(webid, ob, "edit");
						}
						else {
							rulesavereturn = this.ident.rmUtil.saveRuleFull(webid, ob, "new");
						}
						if (rulesavereturn.equals("")) {
							updates = updates + 1;
						}
					}
				}
			}
		}
		
		// checking Business Params
		// if none selected then go ahead
		if (usform.getBusinessparams() != null) {
			this.logg.mdata( "Business Parameters to check: " + usform.getBusinessparams().size() );
		}
		if (usform.getBusinessparams() != null && usform.getBusinessparams().size() > 0) {
			for (FileContentSelector fcs : usform.getBusinessparams()) {
				if (fcs.getSelected() != true) {
					this.logg.mdata("Skipping (not selected): " + fcs.getText());
					continue;
				}
				else if (fcs.getExists() == true && action.equals("overwrite") != true) {
					this.logg.mdata("Skipping (exists and no overwrite action): " + fcs.getText());
					continue;
				}
				this.logg.mdata("Selected object: " + fcs.getKey0() + "/" + fcs.getKey1() + "/" + fcs.getKey2() + "/" + fcs.getKey3());
				if (dlcontent.getBusinessparams() == null || dlcontent.getBusinessparams().size() == 0) {
					er.destroy();
					return out;
				}
				for (BusinessParameter ob : dlcontent.getBusinessparams()) {
					this.logg.mdata("Cheking upload object " + ob.getApplication() + "/" + ob.getKey0() + "/" + ob.getKey1() + "/" + ob.getKey2());
					if (ob.getApplication().equals(fcs.getKey0()) == true &&
						ob.getKey0().equals(fcs.getKey1()) == true &&
						ob.getKey1().equals(fcs.getKey2()) == true &&
						ob.getKey2().equals(fcs.getKey3()) == true) {
						this.logg.mdata("Found, save");
						// save uploaded Business Parameter if authorization check successful
						if (this.ident.bputil.authorized(webid, ob.getApplication(), true)) {
							this.logg.mdata("Authority check OK");
							// saving object
							er.save(ob, true);
							er.createAuditLog("UPDATE", webid.getUsername(), ob);
							// set message
							this.ident.bputil.messageAtSaveBusinessParam();
							updates = updates + 1;
						}
						else {
							this.logg.mdata("Not authorized.");
						}
					}
				}
			}
		}
		
		// checking Plugins
		// if none selected then go ahead
		if (usform.getPlugins() != null) {
			this.logg.mdata( "Plugins to check: " + usform.getPlugins().size() );
		}
		if (usform.getPlugins() != null && usform.getPlugins().size() > 0) {
			for (FileContentSelector fcs : usform.getPlugins()) {
				if (fcs.getSelected() != true) {
					this.logg.mdata("Skipping (not selected): " + fcs.getText());
					continue;
				}
				else if (fcs.getExists() == true && action.equals("overwrite") != true) {
					this.logg.mdata("Skipping (exists and no overwrite action): " + fcs.getText());
					continue;
				}
				this.logg.mdata("Selected object: " + fcs.getKey0() + "/" + fcs.getKey1() + "/" + fcs.getKey2() + "/" + fcs.getKey3());
				if (dlcontent.getPlugins() == null || dlcontent.getPlugins().size() == 0) {
					er.destroy();
					return out;
				}
				for (Plugin ob : dlcontent.getPlugins()) {
					this.logg.mdata("Cheking upload object " + ob.getPluginid());
					if (ob.getPluginid().equals(fcs.getKey0()) == true) {
						this.logg.mdata("Found, save");
						// save uploaded Plugin if authorization check successful
						if (webid.getAuthConfigPlg()) {
							this.logg.mdata("Authority check OK");
							// saving object
							er.save(ob, true);
							er.createAuditLog("UPDATE", webid.getUsername(), ob);
							// set message
							this.ident.mdPlUtil.messageAtSavePlugin();
							updates = updates + 1;
						}
						else {
							this.logg.mdata("Not authorized.");
						}
					}
				}
			}
		}

		// close database
		er.destroy();
		
		// compose return value - no errors up to this point
		out = TextUtil.text("UPLOADSUCCESS") + updates;
		
		return out;
		
	}
	
	// select or deselect all
	public void selectDeselectAll ( UploadSelectForm usform, String action ) {
		
		// check if error has occured during creation (instantiation)
		if (this.error == true) return;
		
		// check parameters
		if ( usform == null || action == null ) return;
		
		// loop through Attribute Templates
		if (usform.getAttrtemplates() != null && usform.getAttrtemplates().size() > 0) {
			for (FileContentSelector fcs : usform.getAttrtemplates()) {
				if (action.equals("selall") == true) fcs.setSelected(true);
				if (action.equals("desall") == true) fcs.setSelected(false);
			}
		}
		
		// loop through Pot Types
		if (usform.getPottypes() != null && usform.getPottypes().size() > 0) {
			for (FileContentSelector fcs : usform.getPottypes()) {
				if (action.equals("selall") == true) fcs.setSelected(true);
				if (action.equals("desall") == true) fcs.setSelected(false);
			}
		}
		
		// loop through Pot Type - Store Type links
		if (usform.getPtsts() != null && usform.getPtsts().size() > 0) {
			for (FileContentSelector fcs : usform.getPtsts()) {
				if (action.equals("selall") == true) fcs.setSelected(true);
				if (action.equals("desall") == true) fcs.setSelected(false);
			}
		}
		
		// loop through Ball Types
		if (usform.getBalltypes() != null && usform.getBalltypes().size() > 0) {
			for (FileContentSelector fcs : usform.getBalltypes()) {
				if (action.equals("selall") == true) fcs.setSelected(true);
				if (action.equals("desall") == true) fcs.setSelected(false);
			}
		}
		
		// loop through Ball Type - Pot Type links
		if (usform.getBtpts() != null && usform.getBtpts().size() > 0) {
			for (FileContentSelector fcs : usform.getBtpts()) {
				if (action.equals("selall") == true) fcs.setSelected(true);
				if (action.equals("desall") == true) fcs.setSelected(false);
			}
		}
		
		// loop through Rules
		if (usform.getRules() != null && usform.getRules().size() > 0) {
			for (FileContentSelector fcs : usform.getRules()) {
				if (action.equals("selall") == true) fcs.setSelected(true);
				if (action.equals("desall") == true) fcs.setSelected(false);
			}
		}
		
		// loop through Business Parameter
		if (usform.getBusinessparams() != null && usform.getBusinessparams().size() > 0) {
			for (FileContentSelector fcs : usform.getBusinessparams()) {
				if (action.equals("selall") == true) fcs.setSelected(true);
				if (action.equals("desall") == true) fcs.setSelected(false);
			}
		}
		
		// loop through Plugins
		if (usform.getPlugins() != null && usform.getPlugins().size() > 0) {
			for (FileContentSelector fcs : usform.getPlugins()) {
				if (action.equals("selall") == true) fcs.setSelected(true);
				if (action.equals("desall") == true) fcs.setSelected(false);
			}
		}
		
	}
	
}
