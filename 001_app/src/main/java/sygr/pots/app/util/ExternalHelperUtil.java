package sygr.pots.app.util;

import java.lang.reflect.Method;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import sygr.pots.extensions.ArrayMultiMatch;
import sygr.pots.extensions.Attr;
import sygr.pots.extensions.Ball;
import sygr.pots.extensions.BallType;
import sygr.pots.extensions.BusinessParameter;
import sygr.pots.extensions.ExtAlert;
import sygr.pots.extensions.ExtraMatch;
import sygr.pots.extensions.NodeValue;
import sygr.pots.extensions.Oripot;
import sygr.pots.extensions.PluginParam;
import sygr.pots.extensions.PluginUtilInterface;
import sygr.pots.extensions.Pot;
import sygr.pots.extensions.PotType;
import sygr.pots.extensions.ValueObject;

import sygr.pots.app.model.master.PotTypeStoreTypeLink;
import sygr.pots.app.repository.EntityRepo;

/**
 * The helper handed to plug-ins as their PluginUtilInterface. It works on the repository of the
 * caller (er: pots, pot types, ball types, business and plug-in parameters), on the repositories
 * of the store types (pots of another pot type are read in the store type the pot type is linked
 * to) and on the repositories of the catchers (balls), and on ident.attrUtil for attributes. The
 * maps of store type and catcher repositories belong to the helper and are emptied by destroy;
 * er belongs to the caller. A null catcher map is filled here, one repository per catcher of the
 * configuration.
 */
public class ExternalHelperUtil implements PluginUtilInterface {

	private static final DateTimeFormatter TIMEDFORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS").withZone(ZoneOffset.UTC);

	private Ident ident = null;
	private LogUtil logg = null;
	private EntityRepo er = null;
	private HashMap<String, EntityRepo> storetypeers = null;
	private HashMap<String, EntityRepo> catcherers = null;
	private RuleEvalUtil reu = null;

	// An error set here makes every later call return its default (null, "", false, empty list).
	private boolean error = false;

	public ExternalHelperUtil(Ident i, EntityRepo e, HashMap<String, EntityRepo> storetypeers, HashMap<String, EntityRepo> catcherers) {
		if (i == null || e == null || i.attrUtil == null) { error = true; return; }
		ident = i;
		er = e;
		logg = (ident.logg == null) ? new LogUtil(ident) : ident.logg;
		this.storetypeers = (storetypeers == null) ? new HashMap<String, EntityRepo>() : storetypeers;
		if (catcherers == null) {
			catcherers = new HashMap<String, EntityRepo>();
			if (ident.configRepo != null && ident.eru != null) {
				for (String sysid : ident.configRepo.catchers(true, 0))
					catcherers.put(sysid, ident.eru.getErStandardCatcher(sysid, Constants2.DBDEFAULTCONNECT));
			}
		}
		this.catcherers = catcherers;
		// The value conversions are the rules' own.
		reu = new RuleEvalUtil(ident, new RuleLogUtil(ident), er);
	}

	public void destroy() {
		if (error) return;
		for (EntityRepo r : storetypeers.values()) if (r != null) r.destroy();
		for (EntityRepo r : catcherers.values()) if (r != null) r.destroy();
		storetypeers.clear();
		catcherers.clear();
	}

	// ================================================================ plug-in parameters

	public void setParameter(String application, String param, String value) {
		if (error || application == null || param == null) return;
		PluginParam pp = new PluginParam();
		pp.setApplication(application);
		pp.setParam(param);
		pp.setValue(value);
		er.save(pp, true);
	}

	public String getParameter(String application, String param) {
		if (error || application == null || param == null) return "";
		ArrayList<PluginParam> l = er.readPluginParamBy("application", application, "param", param);
		return l.size() > 0 ? l.get(0).getValue() : "";
	}

	public ArrayList<PluginParam> getAllParameters(String application) {
		if (error || application == null) return new ArrayList<PluginParam>();
		return er.readPluginParamBy("application", application, null, null);
	}

	// ================================================================ copies

	public Pot deepCopyPot(Pot src) {
		if (error || src == null) return null;
		return copyProperties(src, new Pot());
	}

	public Oripot deepCopyPotToOripot(Pot src) {
		if (error || src == null) return null;
		return copyProperties(src, new Oripot());
	}

	public Pot deepCopyOripotToPot(Oripot src) {
		if (error || src == null) return null;
		return copyProperties(src, new Pot());
	}

	public Ball deepCopyBall(Ball src) {
		if (error || src == null) return null;
		return copyProperties(src, new Ball());
	}

	/**
	 * Copies every property that the target can take (a getX of the source with a setX of the
	 * same type on the target), attributes, multi matches and extra matches as copies. The flags
	 * travel in the flags string, so the isX flag getters are left out.
	 */
	@SuppressWarnings("unchecked")
	private <T> T copyProperties(Object src, T target) {
		for (Method g : src.getClass().getMethods()) {
			if (!g.getName().startsWith("get") || g.getParameterCount() != 0 || g.getName().equals("getClass")) continue;
			try {
				Method s = target.getClass().getMethod("set" + g.getName().substring(3), g.getReturnType());
				Object v = g.invoke(src);
				if (v instanceof Attr) v = ident.attrUtil.deepCopyAttr((Attr) v);
				else if (v instanceof ArrayMultiMatch) v = ident.attrUtil.deepCopyArrayMultiMatch((ArrayMultiMatch) v);
				else if (v instanceof ArrayList) {
					ArrayList<Object> l = new ArrayList<Object>();
					for (Object o : (ArrayList<Object>) v) l.add(o instanceof ExtraMatch ? copyProperties(o, new ExtraMatch()) : o);
					v = l;
				}
				s.invoke(target, v);
			} catch (NoSuchMethodException e) {
				// the target has no such property
			} catch (Exception e) {
				logg.error("ExternalHelperUtil.copyProperties", "cannot copy " + g.getName(), e);
			}
		}
		return target;
	}

	// ================================================================ pots and balls

	/**
	 * The ids of the pots of the type whose match values (val0 to val4) and properties (val5 on:
	 * prop0, prop1 …) equal the given values; an empty or null value matches any.
	 */
	public ArrayList<String> findPotIds(String potType, String val0, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8, String val9, String val10, String val11, String val12) {
		return findPotIds(potType, new String[] { val0, val1, val2, val3, val4, val5, val6, val7, val8, val9, val10, val11, val12 });
	}

	public ArrayList<String> findPotIds(String potType, String val0, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8, String val9, String val10, String val11, String val12, String val13) {
		return findPotIds(potType, new String[] { val0, val1, val2, val3, val4, val5, val6, val7, val8, val9, val10, val11, val12, val13 });
	}

	private ArrayList<String> findPotIds(String potType, String[] vals) {
		ArrayList<String> ret = new ArrayList<String>();
		if (error) return ret;
		ArrayList<String> fv = new ArrayList<String>();
		fv.add("pottype"); fv.add(any(potType));
		for (int i = 0; i < vals.length; i++) {
			if (vals[i] == null || vals[i].equals("")) continue;
			fv.add(i < 5 ? "matchval" + i : "prop" + (i - 5));
			fv.add(vals[i]);
		}
		for (Pot p : potEr(potType).readPotBy(fv.toArray(new String[0]))) ret.add(p.getId());
		return ret;
	}

	public Pot getPot(String id) {
		return getPot(id, "");
	}

	public Pot getPot(String id, String potType) {
		if (error || id == null) return null;
		ArrayList<Pot> l = potEr(potType).readPotBy("id", id, "pottype", any(potType));
		return l.size() > 0 ? l.get(0) : null;
	}

	public Oripot getOripotOfPot(String id) {
		return getOripotOfPot(id, "");
	}

	public Oripot getOripotOfPot(String id, String potType) {
		if (error || id == null) return null;
		ArrayList<Oripot> l = potEr(potType).readOripotBy("id", id, "pottype", any(potType));
		return l.size() > 0 ? l.get(0) : null;
	}

	/**
	 * The repository of the store type that the pot type is linked to; the caller's for an empty
	 * or unlinked pot type.
	 */
	private EntityRepo potEr(String potType) {
		if (potType == null || potType.equals("") || ident.configRepo == null || ident.configRepo.getPslinks() == null) return er;
		for (PotTypeStoreTypeLink l : ident.configRepo.getPslinks()) {
			EntityRepo r = storetypeers.get(l.getStoretype());
			if (l.getPottype().equals(potType) && r != null && r.hasConnections()) return r;
		}
		return er;
	}

	/**
	 * A read value that matches any row when empty (the repository skips null values).
	 */
	private static String any(String s) {
		return (s == null || s.equals("")) ? null : s;
	}

	public ArrayList<String> findBallIdsForPot(String potId) {
		if (error || potId == null) return new ArrayList<String>();
		return er.readBallIdsForPot(potId);
	}

	public ArrayList<String> findBallIdsForPot(String potId, String ballType) {
		ArrayList<String> ret = new ArrayList<String>();
		for (String id : findBallIdsForPot(potId)) {
			if (getBall(id, ballType) != null) ret.add(id);
		}
		return ret;
	}

	public Ball getBall(String id) {
		return getBall(id, "");
	}

	/**
	 * Balls are looked for in the caller's databases (where balls made by plug-ins are saved)
	 * and then in the databases of the catchers.
	 */
	public Ball getBall(String id, String ballType) {
		if (error || id == null) return null;
		ArrayList<EntityRepo> ers = new ArrayList<EntityRepo>();
		ers.add(er);
		ers.addAll(catcherers.values());
		for (EntityRepo r : ers) {
			if (r == null) continue;
			ArrayList<Ball> l = r.readBallBy("id", id, "balltype", any(ballType));
			if (l.size() > 0) return l.get(0);
		}
		return null;
	}

	// ================================================================ master data

	public PotType readPotType(String potType) {
		if (error || potType == null) return null;
		ArrayList<PotType> l = er.readPotTypeBy("pottype", potType);
		return l.size() > 0 ? l.get(0) : null;
	}

	public BallType readBallType(String ballType) {
		if (error || ballType == null) return null;
		ArrayList<BallType> l = er.readBallTypeBy("balltype", ballType);
		return l.size() > 0 ? l.get(0) : null;
	}

	/**
	 * The business parameters of the application (criterion0) and the keys key0 to key2
	 * (criterion1 to 3); an empty criterion matches any.
	 */
	public ArrayList<BusinessParameter> getBusinessParameters(String criterion0, String criterion1, String criterion2, String criterion3) {
		if (error) return new ArrayList<BusinessParameter>();
		return er.readBusinessParamBy("application", any(criterion0), "key0", any(criterion1), "key1", any(criterion2), "key2", any(criterion3));
	}

	// ================================================================ attributes (AttrUtil)

	public String attrToString(Attr attr) {
		if (error) return "";
		return ident.attrUtil.attrToString(attr);
	}

	public Attr stringToAttr(String str) {
		if (error) return null;
		return ident.attrUtil.stringToAttr(str);
	}

	public Attr deepCopyAttr(Attr src) {
		if (error) return null;
		return ident.attrUtil.deepCopyAttr(src);
	}

	public String getNodeValue(Attr attr, String nodeName) {
		if (error) return "";
		return ident.attrUtil.getNodeValue(attr, nodeName);
	}

	public Attr getNode(Attr attr, String nodeName) {
		if (error) return null;
		return ident.attrUtil.getNode(attr, nodeName);
	}

	public boolean setNodeValue(Attr attr, String nodeName, String value) {
		if (error) return false;
		return ident.attrUtil.setNodeValue(attr, value, nodeName);
	}

	public boolean setNode(Attr attr, Attr sourceNode, String nodeName) {
		if (error) return false;
		return ident.attrUtil.setNode(attr, sourceNode, nodeName);
	}

	public boolean deleteNode(Attr attr, String nodeName) {
		if (error) return false;
		return ident.attrUtil.deleteNode(attr, nodeName);
	}

	public ArrayList<String> getNodeList(Attr attr) {
		if (error) return new ArrayList<String>();
		return ident.attrUtil.getNodeList(attr);
	}

	public HashMap<String, Attr> getNodes(Attr attr, String nodeName) {
		if (error) return new HashMap<String, Attr>();
		return ident.attrUtil.getNodes(attr, nodeName);
	}

	/**
	 * Copies the nodes below srcNodeName of src, as copies, below the existing node
	 * targetNodeName of target ("" is the top); with targetEmpty the nodes there are removed
	 * first. False when a node is missing.
	 */
	public boolean copyNodesAsNew(Attr src, String srcNodeName, Attr target, String targetNodeName, boolean targetEmpty) {
		if (error || src == null || srcNodeName == null || target == null || targetNodeName == null) return false;
		ArrayList<String> srcnodes = ident.attrUtil.getNodeList(src);
		ArrayList<String> targetnodes = ident.attrUtil.getNodeList(target);
		if (!srcNodeName.equals("") && !srcnodes.contains(srcNodeName)) return false;
		if (!targetNodeName.equals("") && !targetnodes.contains(targetNodeName)) return false;
		Attr t = ident.attrUtil.getNode(target, targetNodeName);
		if (t.getNodes() == null) t.setNodes(new HashMap<String, Attr>());
		if (targetEmpty) t.getNodes().clear();
		for (Map.Entry<String, Attr> e : ident.attrUtil.getNodes(src, srcNodeName).entrySet()) {
			t.getNodes().put(e.getKey(), ident.attrUtil.deepCopyAttr(e.getValue()));
		}
		return true;
	}

	/**
	 * The nodes directly below nodeName with their values, by node name.
	 */
	public ArrayList<NodeValue> nodeValueList(Attr attr, String nodeName) {
		ArrayList<NodeValue> ret = new ArrayList<NodeValue>();
		if (error || attr == null || nodeName == null) return ret;
		HashMap<String, Attr> nodes = ident.attrUtil.getNodes(attr, nodeName);
		ArrayList<String> names = new ArrayList<String>(nodes.keySet());
		Collections.sort(names);
		for (String n : names) {
			NodeValue nv = new NodeValue();
			nv.setNode(n);
			nv.setValue(nodes.get(n) == null ? "" : nodes.get(n).getValue());
			ret.add(nv);
		}
		return ret;
	}

	// ================================================================ values (RuleEvalUtil)

	public ValueObject convertStringToValueObject(String str) {
		return HelpUtil.convertStringToValueObject(str);
	}

	public ValueObject convertBooleanToValueObject(boolean b) {
		if (error) return null;
		return reu.convertBooleanToValueObject(b);
	}

	public ValueObject convertIntegerToValueObject(int i) {
		if (error) return null;
		return reu.convertIntegerToValueObject(i);
	}

	public ValueObject convertDoubleToValueObject(double d) {
		if (error) return null;
		return reu.convertDoubleToValueObject(d);
	}

	public ValueObject convertInstantToValueObject(Instant t) {
		if (error) return null;
		return reu.convertInstantToValueObject(t);
	}

	public ValueObject convertTextToValueObject(String t) {
		if (error) return null;
		return reu.convertTextToValueObject(t);
	}

	public String convertValueObjectToString(ValueObject valobj) {
		if (error) return "";
		return reu.convertValueObjectToString(valobj);
	}

	public ValueObject copyValueObject(ValueObject valobj) {
		if (error) return null;
		return reu.copyValueObject(valobj);
	}

	// ================================================================ multi matches (AttrUtil)

	public String arrayMultiMatchToString(ArrayMultiMatch amm) {
		if (error) return "";
		return ident.attrUtil.arrayMultiMatchToString(amm);
	}

	public ArrayMultiMatch stringToArrayMultiMatch(String amm) {
		if (error) return null;
		return ident.attrUtil.stringToArrayMultiMatch(amm);
	}

	public ArrayMultiMatch deepCopyArrayMultiMatch(ArrayMultiMatch src) {
		if (error) return null;
		return ident.attrUtil.deepCopyArrayMultiMatch(src);
	}

	// ================================================================ others

	public Locale getLocale() {
		return Locale.getDefault();
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" in UTC, as the rules write times; "" for null.
	 */
	public String convertInstantToStringSimple(Instant t) {
		if (error || t == null) return "";
		return reu.convertValueObjectToString(reu.convertInstantToValueObject(t));
	}

	public void sendAlert(ExtAlert extAlert) {
		if (error || extAlert == null || ident.alertFramework == null) return;
		ident.alertFramework.add(extAlert.getSeverity(), ident.getSysId(), "ExternalHelperUtil", "sendAlert", "BUSINESS",
				extAlert.getSubject(), extAlert.getMessage(), extAlert.getEntity(), extAlert.getEntityid(), extAlert.getTarget());
	}

	public void sendAlerts(ArrayList<ExtAlert> extAlerts) {
		if (extAlerts == null) return;
		for (ExtAlert a : extAlerts) sendAlert(a);
	}

	public void log(String info) {
		if (error) return;
		logg.plugin(info);
	}

	public void logs(ArrayList<String> infos) {
		if (infos == null) return;
		for (String s : infos) log(s);
	}

	/**
	 * The node name with the current time (UTC, to the millisecond) appended, e.g.
	 * "event_20240131120000123", for nodes that keep one entry per moment.
	 */
	public String getTimedNodeName(String nodeName) {
		if (nodeName == null) nodeName = "";
		return nodeName + "_" + TIMEDFORMAT.format(Instant.now());
	}
}
