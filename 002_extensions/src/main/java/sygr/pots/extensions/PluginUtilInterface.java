package sygr.pots.extensions;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
* PluginUtilInterface - Utility interface for plugins.
* 
* This interface allows plug-ins to do certain behind the screen tasks
*
*/

public interface PluginUtilInterface {

    // Store a parameter to a parameter group
    public abstract void setParameter(String application, String param, String value);

    // Get a parameter from a parameter group
    public abstract String getParameter(String application, String param);

    // Get all parameters of an application
    public abstract ArrayList<PluginParam> getAllParameters(String application);

    // Make a deep copy of Pot
    public abstract Pot deepCopyPot(Pot src);    

    // Make a deep copy of Pot to Oripot
    public abstract Oripot deepCopyPotToOripot(Pot src);    

    // Make a deep copy of Oripot to Pot
    public abstract Pot deepCopyOripotToPot(Oripot src);    

    // Make a deep copy of Ball
    public abstract Ball deepCopyBall(Ball src);

    // Find Pots by search values - return list of Pot IDs
    public abstract ArrayList<String> findPotIds(String potType, 
        String val0, String val1, String val2, String val3, String val4, 
        String val5, String val6, String val7, String val8, String val9,
        String val10, String val11, String val12);  

    // Find Pots by search values - return list of Pot IDs
    public abstract ArrayList<String> findPotIds(String potType, 
        String val0, String val1, String val2, String val3, String val4, 
        String val5, String val6, String val7, String val8, String val9,
        String val10, String val11, String val12, String val13);

    // Find a Pot by ID.
    public abstract Pot getPot(String id);

    // Find a Pot by ID and potType.
    public abstract Pot getPot(String id, String potType);

    // Find the Oripot of a Pot by ID.
    public abstract Oripot getOripotOfPot(String id);

    // Find the Oripot of a Pot by ID and potType.
    public abstract Oripot getOripotOfPot(String id, String potType);

    // Find Balls of a Pot - return list of Ball IDs
    public abstract ArrayList<String> findBallIdsForPot(String potId);  

    // Find Balls of a Pot by Ball type - return list of Ball IDs
    public abstract ArrayList<String> findBallIdsForPot(String potId, String ballType);  

    // Find a Ball by ID.
    public abstract Ball getBall(String id);

    // Find a Ball by ID and ballType.
    public abstract Ball getBall(String id, String ballType);

    // Read PotType
    public abstract PotType readPotType(String potType);

    // Read BallType
    public abstract BallType readBallType(String ballType);

    // Get business parameters
    public abstract ArrayList<BusinessParameter> getBusinessParameters(String criterion0, 
        String criterion1, String criterion2, String criterion3);

    // Attribute to string
    public abstract String attrToString(Attr attr);

    // String to attribute 
    public abstract Attr stringToAttr(String str);

    // Make a deep copy of Attr object
    public abstract Attr deepCopyAttr(Attr src);

    // Get one node value
    public abstract String getNodeValue(Attr attr, String nodeName);

    // Get one node
    public abstract Attr getNode(Attr attr, String nodeName);

    // Set one node value
    public abstract boolean setNodeValue(Attr attr, String nodeName, String value);

    // Set one node
    public abstract boolean setNode(Attr attr, Attr sourceNode, String nodeName);

    // Delete one node
    public abstract boolean deleteNode(Attr attr, String nodeName);

    // Get node list of top level node
    public abstract ArrayList<String> getNodeList(Attr attr);

    // Get nodes with given name as HashMap
    public abstract HashMap<String, Attr> getNodes(Attr attr, String nodeName);

    // Copy nodes from src to target
    public abstract boolean copyNodesAsNew(Attr src, String srcNodeName,
        Attr target, String targetNodeName, boolean targetEmpty);

    // Get node value list
    public abstract ArrayList<NodeValue> nodeValueList(Attr attr, String nodeName);

    // Convert String to ValueObject
    public abstract ValueObject convertStringToValueObject(String str);

    // Convert boolean to ValueObject
    public abstract ValueObject convertBooleanToValueObject(boolean b);

    // Convert int to ValueObject
    public abstract ValueObject convertIntegerToValueObject(int i);

    // Convert double to ValueObject
    public abstract ValueObject convertDoubleToValueObject(double d);
 
    // Convert Instant to ValueObject
    public abstract ValueObject convertInstantToValueObject(Instant t);

    // Convert text to ValueObject.
    public abstract ValueObject convertTextToValueObject(String t);

    // Convert ValueObject to string
    public abstract String convertValueObjectToString(ValueObject valobj);

    // Copy ValueObject
    public abstract ValueObject copyValueObject(ValueObject valobj);

    // Array multimatch to string
    public abstract String arrayMultiMatchToString(ArrayMultiMatch amm);

    // Create ArrayMultiMatch from string
    public abstract ArrayMultiMatch stringToArrayMultiMatch(String amm);

    // Make a deep copy of ArrayMultiMatch object
    public abstract ArrayMultiMatch deepCopyArrayMultiMatch(ArrayMultiMatch src);

    // Get current locale
    public abstract Locale getLocale();

    // Create Instant string representation suitable for printing
    public abstract String convertInstantToStringSimple(Instant t);

    // Send alert
    public abstract void sendAlert(ExtAlert extAlert); 

    // Send all alerts
    public abstract void sendAlerts(ArrayList<ExtAlert> extAlerts); 

    // Log info
    public abstract void log(String info);

    // Log several infos
    public abstract void logs(ArrayList<String> infos);

    // Get a timed node name
    // for attributes.
    public abstract String getTimedNodeName(String nodeName);
}
