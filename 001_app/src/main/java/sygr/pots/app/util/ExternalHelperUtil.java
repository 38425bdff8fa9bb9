package sygr.pots.app.util;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import sygr.pots.extensions.*;

import sygr.pots.app.repository.EntityRepo;

/**
 * STUB (compiles only): filled by its issue.
 */
public class ExternalHelperUtil implements sygr.pots.extensions.PluginUtilInterface {

	public ExternalHelperUtil(Ident i, EntityRepo er, HashMap<String, EntityRepo> storetypeers, HashMap<String, EntityRepo> catcherers) {
	}

	public void destroy() {
	}

	public void setParameter(String application, String param, String value) {
	}

	public String getParameter(String application, String param) {
		return "";
	}

	public ArrayList<PluginParam> getAllParameters(String application) {
		return null;
	}

	public Pot deepCopyPot(Pot src) {
		return null;
	}

	public Oripot deepCopyPotToOripot(Pot src) {
		return null;
	}

	public Pot deepCopyOripotToPot(Oripot src) {
		return null;
	}

	public Ball deepCopyBall(Ball src) {
		return null;
	}

	public ArrayList<String> findPotIds(String potType, String val0, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8, String val9, String val10, String val11, String val12) {
		return null;
	}

	public ArrayList<String> findPotIds(String potType, String val0, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8, String val9, String val10, String val11, String val12, String val13) {
		return null;
	}

	public Pot getPot(String id) {
		return null;
	}

	public Pot getPot(String id, String potType) {
		return null;
	}

	public Oripot getOripotOfPot(String id) {
		return null;
	}

	public Oripot getOripotOfPot(String id, String potType) {
		return null;
	}

	public ArrayList<String> findBallIdsForPot(String potId) {
		return null;
	}

	public ArrayList<String> findBallIdsForPot(String potId, String ballType) {
		return null;
	}

	public Ball getBall(String id) {
		return null;
	}

	public Ball getBall(String id, String ballType) {
		return null;
	}

	public PotType readPotType(String potType) {
		return null;
	}

	public BallType readBallType(String ballType) {
		return null;
	}

	public ArrayList<BusinessParameter> getBusinessParameters(String criterion0, String criterion1, String criterion2, String criterion3) {
		return null;
	}

	public String attrToString(Attr attr) {
		return "";
	}

	public Attr stringToAttr(String str) {
		return null;
	}

	public Attr deepCopyAttr(Attr src) {
		return null;
	}

	public String getNodeValue(Attr attr, String nodeName) {
		return "";
	}

	public Attr getNode(Attr attr, String nodeName) {
		return null;
	}

	public boolean setNodeValue(Attr attr, String nodeName, String value) {
		return false;
	}

	public boolean setNode(Attr attr, Attr objNode, String node) {
		return false;
	}

	public boolean deleteNode(Attr attr, String nodeName) {
		return false;
	}

	public ArrayList<String> getNodeList(Attr attr) {
		return null;
	}

	public HashMap<String, Attr> getNodes(Attr attr, String callName) {
		return null;
	}

	public boolean copyNodesAsNew(Attr src, String srcNodeName, Attr target, String targetNodeName, boolean targetEmpty) {
		return false;
	}

	public ArrayList<NodeValue> nodeValueList(Attr attr, String nodeName) {
		return null;
	}

	public ValueObject convertStringToValueObject(String str) {
		return null;
	}

	public ValueObject convertBooleanToValueObject(boolean i) {
		return null;
	}

	public ValueObject convertIntegerToValueObject(int i) {
		return null;
	}

	public ValueObject convertDoubleToValueObject(double d) {
		return null;
	}

	public ValueObject convertInstantToValueObject(Instant t) {
		return null;
	}

	public ValueObject convertTextToValueObject(String t) {
		return null;
	}

	public String convertValueObjectToString(ValueObject valobj) {
		return "";
	}

	public ValueObject copyValueObject(ValueObject valobj) {
		return null;
	}

	public String arrayMultiMatchToString(ArrayMultiMatch amm) {
		return "";
	}

	public ArrayMultiMatch stringToArrayMultiMatch(String amm) {
		return null;
	}

	public ArrayMultiMatch deepCopyArrayMultiMatch(ArrayMultiMatch src) {
		return null;
	}

	public Locale getLocale() {
		return null;
	}

	public String convertInstantToStringSimple(Instant t) {
		return "";
	}

	public void sendAlert(ExtAlert extAlert) {
	}

	public void sendAlerts(ArrayList<ExtAlert> extAlerts) {
	}

	public void log(String info) {
	}

	public void logs(ArrayList<String> infos) {
	}

	public String getTimedNodeName(String nodeName) {
		return "";
	}
}
