/*
 * Reads, writes and converts trees of Attr nodes, where each node holds a string value and a map
 * of named children, addressed by dot-separated paths such as "a.b.c". Every path method splits
 * off the first segment, finds that child in the current node and recurses on the remainder, so
 * each call descends one level. JSON through the identity's ObjectMapper provides string
 * conversion and deep copies. A second family works on AttrJsp, a list-based view of the same tree
 * in which each id equals the node's full path and a show-subs flag is kept. Its get, set, rename,
 * insert, delete and template methods change that view in place and keep an AttrJspControl's
 * location and an AttrJspForm in step. Most public methods check an error flag set by the
 * constructor and return a neutral default when it is set.
 */
package sygr.pots.app.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.util.SerializationUtils;

import sygr.pots.app.model.form.AttrJspForm;
import sygr.pots.app.model.master.AttrTemplate;
import sygr.pots.app.model.trans.AttrJsp;
import sygr.pots.app.model.trans.AttrJspControl;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.extensions.ArrayMultiMatch;
import sygr.pots.extensions.Attr;

/**
 * Instances keep only the identity, its logger and the JSON mapper; trees are passed in by the
 * caller, and the mutating methods change those trees in place rather than returning copies.
 */
public class AttrUtil {
	
	/**
	 * Source of the logger, the ObjectMapper and the repository access used by ajspGetTemplate.
	 */
	private Ident ident = null;
	private LogUtil logg = null;
	private ObjectMapper objectMapper = null;
	/**
	 * Set when the identity or its ObjectMapper is missing and never cleared afterwards; methods
	 * that test it return an empty, false or "{}" result instead of throwing.
	 */
	private boolean error = false;
	
	public AttrUtil(Ident identity) {
		if (identity==null) {
			error = true;
			return;
		}
		this.ident = identity;
		// Reuses the identity's logger when it has one, so log output from this helper joins the
		// caller's log.
		this.logg = (ident.logg==null)?new LogUtil(ident):ident.logg;
		this.objectMapper = ident.objectMapper;
		// The logger is assigned before this check, so an instance without a mapper still has a
		// logger even though error is set.
		if (this.objectMapper==null) {
			error = true;
			return;
		}
	}
	
	
	/**
	 * Serializes with the shared ObjectMapper; returns "{}" for a null attr, when error is set,
	 * and when serialization throws, so callers cannot tell an empty attr from a failure by the
	 * string alone.
	 */
	public String attrToString(Attr attr) {
		String res = "{}";
		if (this.error) {return res;}
		if (this.logg==null) this.logg= new LogUtil(ident);
		if (attr==null) {return res;}	
		
		try {
			res = this.objectMapper.writeValueAsString(attr);
	    } catch(Exception e) {
			logg.error("AttrUtil.attrToString", "ERROR", e);
		    return "{}";
	    }
	    
		return res;
	}

	/**
	 * Never returns null: null, "" and "{}" input, the error flag and any parse failure all yield
	 * a fresh Attr whose value is "" instead.
	 */
	public Attr stringToAttr(String s) {
		Attr attr = emptyAttr();
		if (this.error) {return attr;}		
		if (this.logg==null) this.logg= new LogUtil(ident);
		if (s==null||s.equals("")||s.equals("{}")) {return attr;}
		
		try {
			attr = this.objectMapper.readValue(s, Attr.class);
	    } catch(Exception e) {
	    	logg.error("AttrUtil.stringToAttr", "ERROR", e);
		    attr = emptyAttr();
		    return attr;
	    }

	
		return attr;
	}
	
	
	/**
	 * Deep copy by a JSON round trip, so the copy shares no node maps with the source; if
	 * serialization fails, attrToString gives "{}", which stringToAttr turns into an empty Attr,
	 * so the copy is empty rather than null.
	 */
	public Attr deepCopyAttr(Attr source) {
		if (source==null) return emptyAttr();
		return stringToAttr(attrToString(source));
	}
	
	
	// =================================================== 
	
	
	private Attr emptyAttr() {
		// Fallback node used throughout: its value is "" so code reading getValue on a fallback
		// gets an empty string.
		Attr c = new Attr();
		c.setValue("");
		return c;
	}
	

	// =================================================== 

	public String getNodeValue(Attr attr, String location) {
		
		// Resolves a dot path to a node's value. It returns "" when error is set, the literal
		// "ERROR" for null input, a malformed path or a missing key, and "" when the node exists
		// but its value is null, so callers must compare against "ERROR" to detect failure.
		if (this.error) {return "";}
		if (this.logg==null) this.logg= new LogUtil(ident);
		
		if (attr==null) {logg.attr("AttrUtil.getNodeValue: ERROR: attr is null"); return "ERROR";}
		if (location==null) {logg.attr("AttrUtil.getNodeValue: ERROR: location is null"); return "ERROR";}
		
		logg.attr("AttrUtil.getNodeValue: start node "+location);
		
		// This block and the loop below only log the current value and each child for tracing;
		// they do not affect the result.
		logg.attr("AttrUtil.getNodeValue: this value = "+attr.getValue()+", nodes:");
				
		if (attr.getNodes()==null) {
			logg.attr("AttrUtil.getNodeValue: no nodes");
		} else {
			HashMap<String, Attr> nodes = attr.getNodes();
			if (nodes!=null&&nodes.entrySet()!=null) {
				Iterator<Map.Entry<String, Attr>> it = nodes.entrySet().iterator();
				if (it!=null) {
					while (it.hasNext()) {
						Map.Entry<String, Attr> pair = it.next();
						if (pair!=null && pair.getKey()!=null && pair.getValue()!=null) {
							String key = pair.getKey();
							Attr value = pair.getValue();
							if (value==null) {
								logg.attr("AttrUtil.getNodeValue: "+key+" = null");
							} else {
								logg.attr("AttrUtil.getNodeValue: "+key+" = "+value.getValue());	
							}							
						}
					}
				}
			}
		}

		
		// An empty location addresses the node itself, which is also how each recursive call ends
		// when the path has been used up.
		if (location.equals("")) {
			if (attr.getValue()==null) {
				logg.attr("AttrUtil.getNodeValue: location is space, returning node value empty");
				return "";
			} else {
				logg.attr("AttrUtil.getNodeValue: location is space, returning node value "+attr.getValue());
				return attr.getValue();
			}
		}
		

		ArrayList<String> parts = new ArrayList<String>();
		// Splitting with a limit of 2 keeps only the first segment apart: "a.b.c" becomes ["a",
		// "b.c"], and "b.c" is resolved by the recursive call.
		if (location.contains(".")) {
			try {
				String[] pts = location.split("\\.", 2); //2 means at most 2 parts after split
				Collections.addAll(parts, pts);
			} catch (Exception e) {
				logg.attr("AttrUtil.getNodeValue: ERROR: could not split location name "+location);
				return "ERROR";
			}
		} else {
			parts.add(location); //whole name goes to the 1st item	
		}
		
		logg.attr("AttrUtil.getNodeValue: parts.size =  "+parts.size());
		
		if (parts.size()==0) {
			logg.attr("AttrUtil.getNodeValue: ERROR: parts size cannot be 0");
			return "ERROR";
		}
		if (parts.size()>2) {
			logg.attr("AttrUtil.getNodeValue: ERROR: parts size cannot be > 2");
			return "ERROR"; //location too long (has 3 or more parts after being split)
		}
		
		try {
			// A leading dot, as in ".a", leaves an empty first segment and is rejected. A trailing
			// dot, as in "a.", gives ["a", ""], so the empty remainder makes it resolve exactly
			// like "a".
			if (parts.get(0).equals("")) {
				logg.attr("AttrUtil.getNodeValue: ERROR: parts[0] cannot be space");
				return "ERROR";
			}
		} catch (Exception e) {
			logg.attr("AttrUtil.getNodeValue: ERROR: parts[0] could not be read");
			return "ERROR";
		}
		
		String subloc = "";
		if (parts.size()==2) {
			try {
				subloc = parts.get(1);
			} catch (Exception e) {
				logg.attr("AttrUtil.getNodeValue: ERROR: parts[1] could not be read");
				return "ERROR";
			}
		}
		if (subloc==null) subloc = "";
		
		logg.attr("AttrUtil.getNodeValue: subloc = "+subloc);
		
		try {
			// Only the first segment is looked up at this level; a missing key at any depth ends
			// the whole lookup with "ERROR".
			if (attr.getNodes()==null || !attr.getNodes().containsKey(parts.get(0))) {
				logg.attr("AttrUtil.getNodeValue: ERROR: the current nodes have no key "+parts.get(0));
				return "ERROR";
			}
		} catch (Exception e) {
			logg.attr("AttrUtil.getNodeValue: ERROR: parts.get(0) could not be read");
			return "ERROR";
		}
		
		Attr foundNode = emptyAttr();
		try {
			foundNode = attr.getNodes().get(parts.get(0));
		} catch (Exception e) {
			foundNode = emptyAttr();
		}
		// A key that is present but mapped to null counts as found and is replaced by an empty
		// node, so such a path yields "" rather than "ERROR".
		if (foundNode==null) {foundNode = emptyAttr();}
		
		if (subloc.equals("")) {
			if (foundNode.getValue()==null) {
				logg.attr("AttrUtil.getNodeValue: end node "+location+", returning value empty");
				return "";
			} else {
				logg.attr("AttrUtil.getNodeValue: end node "+location+", returning value "+foundNode.getValue());
				return foundNode.getValue();
			}
		} else {
			logg.attr("AttrUtil.getNodeValue: end node "+location+", going deeper");
			if (foundNode==null||subloc==null) {
				logg.attr("AttrUtil.getNodeValue: cannot dig deeper, return just space.");
				return ""; //if cannot dig deeper, return just space
			}
			// Worked case: "a.b.c" looks up "a" here, then the recursive call looks up "b" with
			// "c" left over, and the last call returns the value of "c".
			return getNodeValue(foundNode, subloc);
		}

	}
	
	
	/**
	 * Returns the children map of the node at the path, where "" means attr's own children. When
	 * the node has a map, that live map from the tree is returned, so changes to it change the
	 * tree; every failure returns a new, detached empty map.
	 */
	public HashMap<String, Attr> getNodes(Attr attr, String location) {
		
		if (this.error) {return new HashMap<String, Attr>();}
		if (this.logg==null) this.logg= new LogUtil(ident);
		
		if (attr==null) {logg.attr("AttrUtil.getNodes: ERROR: attr is null"); return new HashMap<String, Attr>();}
		if (location==null) {logg.attr("AttrUtil.getNodes: ERROR: location is null"); return new HashMap<String, Attr>();}
		
		logg.attr("AttrUtil.getNodes: start node "+location);
		
		HashMap<String, Attr> nodes = attr.getNodes();
		// Substitutes an empty map so the "" case below never returns null.
		if (nodes==null) nodes = new HashMap<String, Attr>();
		
		if (location.equals("")) {
			logg.attr("AttrUtil.getNodes: location is space, returning nodes");
			return nodes;
		}
		
		ArrayList<String> parts = new ArrayList<String>();
		if (location.contains(".")) {
			try {
				String[] pts = location.split("\\.", 2); //2 means at most 2 parts after split
				Collections.addAll(parts, pts);
			} catch (Exception e) {
				logg.attr("AttrUtil.getNodes: ERROR: cannot split location");
				return new HashMap<String, Attr>();
			}
		} else {
			parts.add(location); //whole name goes to the 1st item	
		}
		
		logg.attr("AttrUtil.getNodes: parts.size =  "+parts.size());
		
		if (parts.size()==0) {
			logg.attr("AttrUtil.getNodes: ERROR: parts size cannot be 0");
			return new HashMap<String, Attr>();
		}
		if (parts.size()>2) {
			logg.attr("AttrUtil.getNodes: ERROR: parts size cannot be > 2");
			return new HashMap<String, Attr>(); //location too long (has 3 or more parts after being split)
		}
		
		try {
			if (parts.get(0).equals("")) {
				logg.attr("AttrUtil.getNodes: ERROR: parts[0] cannot be space");
				return new HashMap<String, Attr>();
			}
		} catch (Exception e) {
			logg.attr("AttrUtil.getNodes: ERROR: cannot get parts[0]");
			return new HashMap<String, Attr>();
		}
		
		String subloc = "";
		if (parts.size()==2) {
			try {
				subloc = parts.get(1);
			} catch (Exception e) {
				logg.attr("AttrUtil.getNodes: ERROR: cannot get parts[1]");
				return new HashMap<String, Attr>();
			}
		}
		if (subloc==null) subloc = "";
		
		logg.attr("AttrUtil.getNodes: subloc = "+subloc);
		
		try {
			if (attr.getNodes()==null || !attr.getNodes().containsKey(parts.get(0))) {
				logg.attr("AttrUtil.getNodes: ERROR: the current nodes have no key "+parts.get(0));
				return new HashMap<String, Attr>();
			}
		} catch (Exception e) {
			logg.attr("AttrUtil.getNodes: ERROR: cannot get parts[0]");
			return new HashMap<String, Attr>();
		}
		
		Attr foundNode = emptyAttr();
		try {
			foundNode = attr.getNodes().get(parts.get(0));
		} catch (Exception e) {
			logg.attr("AttrUtil.getNodes: ERROR: cannot get subnodes");
			return new HashMap<String, Attr>();
		}
		if (foundNode==null) {foundNode = emptyAttr();}
		
		if (subloc.equals("")) {
			logg.attr("AttrUtil.getNodes: end node "+location+", returning nodes ");
			// A node without a map returns a new empty map that is not attached to the node;
			// putting entries into it does not add children.
			return foundNode.getNodes()==null?new HashMap<String, Attr>():foundNode.getNodes();
		} else {
			logg.attr("AttrUtil.getNodes: end node "+location+", going deeper");
			if (foundNode==null||subloc==null) {
				logg.attr("AttrUtil.getNodes: end node "+location+", returning nodes ");
				return foundNode.getNodes()==null?new HashMap<String, Attr>():foundNode.getNodes();
			}
			return getNodes(foundNode, subloc);
		}

	}
	

	/**
	 * Returns the node object found at the path, so changes to it go straight into the tree; ""
	 * returns attr itself. Failures return a fresh detached Attr, and a key mapped to null returns
	 * a detached empty node, so the caller cannot tell these apart by type.
	 */
	public Attr getNode(Attr attr, String location) {
		
		if (this.error) {return new Attr();}
		if (this.logg==null) this.logg= new LogUtil(ident);
		
		if (attr==null) {logg.attr("AttrUtil.getNode: ERROR: attr is null"); return new Attr();}
		if (location==null) {logg.attr("AttrUtil.getNode: ERROR: location is null"); return new Attr();}
		
		if (location.equals("")) return attr;
		
		logg.attr("AttrUtil.getNode: start node "+location);
		
		
		HashMap<String, Attr> nodes = attr.getNodes();
		if (nodes==null) nodes = new HashMap<String, Attr>();
		
		
		ArrayList<String> parts = new ArrayList<String>();
		if (location.contains(".")) {
			try {
				String[] pts = location.split("\\.", 2); //2 means at most 2 parts after split
				Collections.addAll(parts, pts);
			} catch (Exception e) {
				logg.attr("AttrUtil.getNodes: ERROR: cannot split location");
				return new Attr();
			}
		} else {
			parts.add(location); //whole name goes to the 1st item	
		}
		
		logg.attr("AttrUtil.getNode: parts.size =  "+parts.size());
		
		if (parts.size()==0) {
			logg.attr("AttrUtil.getNode: ERROR: parts size cannot be 0");
			return new Attr();
		}
		if (parts.size()>2) {
			logg.attr("AttrUtil.getNode: ERROR: parts size cannot be > 2");
			return new Attr(); //location too long (has 3 or more parts after being split)
		}
		
		try {
			if (parts.get(0).equals("")) {
				logg.attr("AttrUtil.getNode: ERROR: parts[0] cannot be space");
				return new Attr();
			}
		} catch (Exception e) {
			logg.attr("AttrUtil.getNode: ERROR: cannot get parts[0]");
			return new Attr();
		}
		
		String subloc = "";
		if (parts.size()==2) {
			try {
				subloc = parts.get(1);
			} catch (Exception e) {
				logg.attr("AttrUtil.getNode: ERROR: cannot get parts[1]");
				return new Attr();
			}
		}
		if (subloc==null) subloc = "";
		
		logg.attr("AttrUtil.getNode: subloc = "+subloc);
		
		try {
			if (attr.getNodes()==null || !attr.getNodes().containsKey(parts.get(0))) {
				logg.attr("AttrUtil.getNode: ERROR: the current nodes have no key "+parts.get(0));
				return new Attr();
			}
		} catch (Exception e) {
			logg.attr("AttrUtil.getNode: ERROR: cannot get parts[0]");
			return new Attr();
		}
		
		Attr foundNode = emptyAttr();
		try {
			foundNode = attr.getNodes().get(parts.get(0));
		} catch (Exception e) {
			logg.attr("AttrUtil.getNode: ERROR: cannot get the first level requested node");
			return new Attr();
		}
		if (foundNode==null) {foundNode = emptyAttr();}
		
		if (subloc.equals("")) {
			logg.attr("AttrUtil.getNode: end node "+location+", returning the node");
			return foundNode;
		} else {
			logg.attr("AttrUtil.getNode: end node "+location+", going deeper");
			if (foundNode==null||subloc==null) {
				logg.attr("AttrUtil.getNode: end node "+location+", returning node ");
				return foundNode;
			}
			return getNode(foundNode, subloc);
		}

	}
	
	
	/**
	 * Same as the four-argument form with missing-node creation turned off, so the whole path must
	 * already exist.
	 */
	public boolean setNodeValue(Attr attr, String value, String location) {
		return setNodeValue(attr, value, location, false);
	}

	
	/**
	 * Sets the value at a path and returns whether it was written. With createmissing, each
	 * missing segment gets a new Attr, as in setNodeValue(root, "5", "a.b", true) on an empty
	 * root: "a" is created, the call recurses into it, "b" is created and receives "5". A null
	 * value is refused rather than stored.
	 */
	public boolean setNodeValue(Attr attr, String value, String location, boolean createmissing) {
		if (this.error) {return false;}
		if (this.logg==null) this.logg= new LogUtil(ident);
		
		if (attr==null) return false;
		if (value==null) return false;
		if (location==null) return false;
		
		// The empty path writes the value on this node, which also ends each recursive descent.
		if (location.equals("")) {
			attr.setValue(value);
			return true;
		}
		
		logg.attr("Attempt set location "+location+" to "+value+" add missing = "+createmissing);
		
		ArrayList<String> parts = new ArrayList<String>();
		if (location.contains(".")) {
			try {
				String[] pts = location.split("\\.", 2); //2 means at most 2 parts after split
				Collections.addAll(parts, pts);
			} catch (Exception e) {
				return false;
			}
		} else {
			parts.add(location); //whole name goes to the 1st item	
		}
		
		logg.attr("After cut the 1st part, location has parts: "+parts.size());
		
		if (parts.size()==0) {logg.attr("Parts size 0, stop."); return false;}
		if (parts.size()>2) {logg.attr("Parts size > 2, stop."); return false;} //location too long (has 3 or more parts after being split)
		
		try {
			if (parts.get(0).equals("")) {logg.attr("Parts(0) is empty, stop."); return false;}
		} catch (Exception e) {
			logg.attr("EXCEPTION at parts.get(0), stop");
			return false;
		}
		
		String subloc = "";
		if (parts.size()==2) {
			try {
				subloc = parts.get(1);
			} catch (Exception e) {
				subloc = "";
			}
		}
		if (subloc==null) subloc = "";
		
		logg.attr("location 1st part is: "+parts.get(0)+" , remainder is: "+subloc);
		
		//does the parent have this node?
		try {
			// Missing child: without createmissing the call fails here; with it, a blank Attr is
			// added, creating the node map first when the parent has none.
			if (attr.getNodes()==null || !attr.getNodes().containsKey(parts.get(0))) {
				logg.attr("Current attr has no node called "+parts.get(0));
				if (!createmissing) {
					logg.attr("Missing node creation is NOT requested, stop.");
					return false;
				} else {
					logg.attr("Missing node creation is requested, create");
					Attr newnode = new Attr(); //this is the new child node in parent where it doesn't have the requested item
					if (attr.getNodes()==null) attr.setNodes(new HashMap<String, Attr>()); //initialize root nodes
					attr.getNodes().put(parts.get(0), newnode);
				}
			}
		} catch (Exception e) {
			logg.attr("EXCEPTION at missing node creation, stop");
			return false;
		}
		
		logg.attr("Now try to find this high level node");
		
		Attr foundNode = emptyAttr();
		try {
			foundNode = attr.getNodes().get(parts.get(0));
		} catch (Exception e) {
			foundNode = emptyAttr();
		}
		// A key present but mapped to null becomes a fresh empty node here; the replace below then
		// stores it in the map, because replace only acts on keys that already exist.
		if (foundNode==null) {foundNode = emptyAttr();}
		
		if (subloc.equals("")) {
			//leaf		
			logg.attr("Last level, set the value");
			try {
				foundNode.setValue(value); //set value to the leaf
				HashMap<String, Attr> nodes = attr.getNodes();
				// Writing the node back matters for the null-mapped case above; for an existing
				// node it stores the same object again.
				nodes.replace(parts.get(0), foundNode);
				attr.setNodes(nodes);
				return true;
				
			} catch (Exception e) {
				logg.attr("EXCEPTION at setting the value for the leaf, stop");
				return false;
			}
			
		} else {
			logg.attr("Go deeper, set the value at location "+subloc);
			
			// Nodes created at this level stay in the tree even when the deeper call returns
			// false, so a failed call with createmissing can leave empty branches behind.
			boolean result = setNodeValue(foundNode, value, subloc, createmissing); //recursive, go deeper	
			HashMap<String, Attr> nodes = attr.getNodes();
			nodes.replace(parts.get(0), foundNode);
			attr.setNodes(nodes);
			
			return result;
		}  
	
	}

	
	/**
	 * Same as the four-argument form with missing-node creation turned off.
	 */
	public boolean setNode(Attr attr, Attr sourceattr, String location) {
		return setNode(attr, sourceattr, location, false);
	}
	
	/**
	 * Copies the value and the node map of sourceattr onto the node at the path, creating missing
	 * segments when createmissing is set. The source's map itself is handed to setNodes rather
	 * than a deep copy being made here; deepCopyAttr the source first if the two trees must stay
	 * independent.
	 */
	public boolean setNode(Attr attr, Attr sourceattr, String location, boolean createmissing) {
		if (this.error) {return false;}
		if (this.logg==null) this.logg= new LogUtil(ident);
	
		if (attr==null) return false;
		if (sourceattr==null) return false;
		if (location==null) return false;
		
		// The empty path overwrites this node's value and children with the source's.
		if (location.equals("")) {
			attr.setValue(sourceattr.getValue());
			attr.setNodes(sourceattr.getNodes());
			
			return true;
		}
		
		logg.attr("Attempt set location "+location+" to new Attr, add missing = "+createmissing);
		
		ArrayList<String> parts = new ArrayList<String>();
		if (location.contains(".")) {
			try {
				String[] pts = location.split("\\.", 2); //2 means at most 2 parts after split
				Collections.addAll(parts, pts);
			} catch (Exception e) {
				return false;
			}
		} else {
			parts.add(location); //whole name goes to the 1st item	
		}
		
		logg.attr("After cut the 1st part, location has parts: "+parts.size());
		
		if (parts.size()==0) {logg.attr("Parts size 0, stop."); return false;}
		if (parts.size()>2) {logg.attr("Parts size > 2, stop."); return false;} //location too long (has 3 or more parts after being split)
		
		try {
			if (parts.get(0).equals("")) {logg.attr("Parts(0) is empty, stop."); return false;}
		} catch (Exception e) {
			logg.attr("EXCEPTION at parts.get(0), stop");
			return false;
		}
		
		String subloc = "";
		if (parts.size()==2) {
			try {
				subloc = parts.get(1);
			} catch (Exception e) {
				subloc = "";
			}
		}
		if (subloc==null) subloc = "";
		
		logg.attr("location 1st part is: "+parts.get(0)+" , remainder is: "+subloc);
		
		//does the parent have this node?
		try {
			if (attr.getNodes()==null || !attr.getNodes().containsKey(parts.get(0))) {
				logg.attr("Current attr has no node called "+parts.get(0));
				if (!createmissing) {
					logg.attr("Missing node creation is NOT requested, stop.");
					return false;
				} else {
					logg.attr("Missing node creation is requested, create");
					Attr newnode = new Attr(); //this is the new child node in parent where it doesn't have the requested item
					if (attr.getNodes()==null) attr.setNodes(new HashMap<String, Attr>()); //initialize root nodes
					attr.getNodes().put(parts.get(0), newnode);
				}
			}
		} catch (Exception e) {
			logg.attr("EXCEPTION at missing node creation, stop");
			return false;
		}
		
		logg.attr("Now try to find this high level node");
		
		Attr foundNode = emptyAttr();
		try {
			foundNode = attr.getNodes().get(parts.get(0));
		} catch (Exception e) {
			foundNode = emptyAttr();
		}
		if (foundNode==null) {foundNode = emptyAttr();}
		
		if (subloc.equals("")) {
			//leaf		
			logg.attr("Last level, set the value");
			try {
				// The found node keeps its identity in the tree; only its value and children are
				// taken from the source.
				foundNode.setValue(sourceattr.getValue());
				
				foundNode.setNodes(sourceattr.getNodes());
				
				HashMap<String, Attr> nodes = attr.getNodes();
				nodes.replace(parts.get(0), foundNode);
				attr.setNodes(nodes);
				return true;
				
			} catch (Exception e) {
				logg.attr("EXCEPTION at setting the value for the leaf, stop");
				return false;
			}
			
		} else {
			logg.attr("Go deeper, set the value at location "+subloc);
			
			// As in setNodeValue, nodes created on the way stay even if the deeper call fails.
			boolean result = setNode(foundNode, sourceattr, subloc, createmissing); //recursive, go deeper	
			HashMap<String, Attr> nodes = attr.getNodes();
			nodes.replace(parts.get(0), foundNode);
			attr.setNodes(nodes);
			
			return result;
		}  
	
	}	


	/**
	 * Removes the child at the path. A path that is not present counts as success and returns
	 * true; false comes only from null input, a malformed path or an exception.
	 */
	public boolean deleteNode(Attr attr, String location) {
		if (this.error) {return false;}
		if (this.logg==null) this.logg= new LogUtil(ident);
		
		if (attr==null) return false;
		if (location==null) return false;
		
		// The empty path cannot remove the node from its parent here, so it clears only this
		// node's value and keeps its children.
		if (location.equals("")) {
			attr.setValue("");
			return true;
		}
		
		ArrayList<String> parts = new ArrayList<String>();
		if (location.contains(".")) {
			try {
				String[] pts = location.split("\\.", 2); //2 means at most 2 parts after split
				Collections.addAll(parts, pts);
			} catch (Exception e) {
				return false;
			}
		} else {
			parts.add(location); //whole name goes to the 1st item	
		}
		
		if (parts.size()==0) {return false;}
		if (parts.size()>2) {return false;} //location too long (has 3 or more parts after being split)
		
		try {
			if (parts.get(0).equals("")) {return false;}
		} catch (Exception e) {
			return false;
		}
		
		String subloc = "";
		if (parts.size()==2) {
			try {
				subloc = parts.get(1);
			} catch (Exception e) {
				subloc = "";
			}
		}
		if (subloc==null) subloc = "";
		
		//does the parent have this node?
		try {
			// Nothing to delete at this level, which is reported as success.
			if (attr.getNodes()==null || !attr.getNodes().containsKey(parts.get(0))) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		
		Attr foundNode = null;
		try {
			foundNode = attr.getNodes().get(parts.get(0));
		} catch (Exception e) {
			foundNode = null;
			return true;
		}
		if (foundNode==null) {return true;} //nothing to delete
		
		if (subloc.equals("")) {
			//leaf		
			try {
				// Removing the map entry drops the whole subtree below that key.
				attr.getNodes().remove(parts.get(0));
				return true;
			} catch (Exception e) {
				return false;
			}
			
		} else {
			// Only the last segment is removed; intermediate nodes on the path remain even if they
			// end up with no children.
			boolean result = deleteNode(foundNode, subloc); //recursive, go deeper	
			return result;
		}  
	
	}	


	// =================================================== 
	
	
	public String arrayMultiMatchToString(ArrayMultiMatch matches) {
		// Same JSON pattern as attrToString: "{}" for null input, when error is set, or on a
		// serialization failure.
		String res = "{}";
		if (this.error) {return res;}
		if (this.logg==null) this.logg= new LogUtil(ident);
		if (matches==null) {return res;}	
		
		try {
			res = this.objectMapper.writeValueAsString(matches);
	    } catch(Exception e) {
			logg.error("AttrUtil.arrayMultiMatchToString", "ERROR", e);
		    return "{}";
	    }
	    
		return res;
	}

	
	/**
	 * Same fallbacks as stringToAttr: null, "", "{}", the error flag and parse failures all give a
	 * new empty ArrayMultiMatch.
	 */
	public ArrayMultiMatch stringToArrayMultiMatch(String s) {
		ArrayMultiMatch matches = new ArrayMultiMatch();
		if (this.error) {return matches;}
		if (this.logg==null) this.logg= new LogUtil(ident);
		if (s==null||s.equals("")||s.equals("{}")) {return matches;}
		
		try {
			matches = this.objectMapper.readValue(s, ArrayMultiMatch.class);
	    } catch(Exception e) {
	    	logg.error("stringToArrayMultiMatch", "ERROR", e);
		    matches = new ArrayMultiMatch();
		    return matches;
	    }

		return matches;
	}	

	
	/**
	 * Deep copy by a JSON round trip; a serialization failure yields an empty ArrayMultiMatch
	 * rather than null.
	 */
	public ArrayMultiMatch deepCopyArrayMultiMatch(ArrayMultiMatch sam) {
		if (sam==null) return new ArrayMultiMatch();
		return stringToArrayMultiMatch(arrayMultiMatchToString(sam));
	}
	
	// =================================================== 
	
	public ArrayList<String> getNodeList(Attr attr) {
		// return all node paths, sorted
		ArrayList<String> ret = new ArrayList<String>();
		// Collects every path below attr, intermediate ones included, in String order: children
		// "a" holding "b" and "c", plus a leaf "d", give ["a", "a.b", "a.c", "d"]. The root itself
		// has no path and is not listed.
		ArrayList<String> sub = new ArrayList<String>();
		String key = "";
		Attr value = null;
		
		if (this.error) {return ret;}
		if (this.logg==null) this.logg= new LogUtil(ident);
		if (attr==null) return ret;
		
		if (attr.getNodes()==null) return ret;
		if (attr.getNodes().size()==0) return ret;
		if (attr.getNodes().entrySet()==null) return ret;
		Iterator<Map.Entry<String, Attr>> it = attr.getNodes().entrySet().iterator();
		if (it==null) return ret;
		while (it.hasNext()) {
			Map.Entry<String, Attr> pair = it.next();
			if (pair==null) continue;
			// An empty key is not listed, and the check on the same key further down also leaves
			// out all of that child's descendants.
			if (pair.getKey()!=null && pair.getKey() instanceof String) {
				key = pair.getKey();
				if (key!=null && !key.equals("")) {
					ret.add(key);	
				}				
			}
			if (pair.getValue()!=null && pair.getValue() instanceof Attr) {
				value = pair.getValue();
				if (value != null) {
					// Each child's own paths come back relative to it and get the child's key as
					// prefix, which builds full paths one level per recursion.
					sub = getNodeList(value);
					if (sub!=null&&!sub.isEmpty()) {
						for (String entry : sub) {
							if (key!=null && !key.equals("")) {
								ret.add(key+"."+entry);
							}
						}
					}
				}
				
			}
		}
		
		try {
			// Sort errors are swallowed, leaving the list in map iteration order.
			Collections.sort(ret);
		} catch (Exception se) {}
		
		return ret;
	}	
	
	// =================================================== 

	public AttrJsp convertAttrToAttrJsp(String parentid, String name, Attr attr) {
		  // Builds the AttrJsp view of an Attr tree, where each id is the node's full dot path.
		  // For example, parentid "a" and name "b" give id "a.b", and parentid "" with name "b"
		  // gives id "b". Only the call with both parentid and name empty, which is the root,
		  // starts with showsubs true, so the first level is shown and deeper levels start
		  // collapsed. Null arguments return a blank AttrJsp.
		  AttrJsp ret = new AttrJsp();
		  String key = "";
		  String pid = "";
		  String nm = "";
		  Attr value = new Attr();
		  
			if (this.error) {return ret;}
			if (this.logg==null) this.logg= new LogUtil(ident);
		
			logg.attr("convertAttrToAttrJsp: ************************************************");
			logg.attr("convertAttrToAttrJsp: start pid = "+parentid+", name = "+name);
			if (parentid==null) return ret;
			if (name==null) return ret;
			if (attr==null) return ret;
		  
		  ret.setName(name);
		  ret.setValue((attr.getValue()==null)?"":attr.getValue());
		  if (parentid.equals("")) {
			  ret.setId(name);
		  } else {
			  ret.setId(parentid+"."+name);
		  }
		  if (parentid.equals("")&&name.equals("")) {
				ret.setShowsubs(true);
		  } else {
				ret.setShowsubs(false);  
		  }
		  
		  logg.attr("convertAttrToAttrJsp: creating subnodes");
		  
		  ArrayList<AttrJsp> nodes = new ArrayList<AttrJsp>();
		  if (attr.getNodes()!=null && attr.getNodes().entrySet()!=null) {
			    Iterator<Map.Entry<String, Attr>> it = attr.getNodes().entrySet().iterator();
				if (it!=null) {
					while (it.hasNext()) {
						Map.Entry<String, Attr> pair = it.next();
						if (pair==null) continue;
						if (pair.getKey()!=null && pair.getKey() instanceof String) {
							key = pair.getKey();
						} else {
							key = "";
						}
						if (pair.getValue()!=null && pair.getValue() instanceof Attr) {
							value = pair.getValue();
						} else {
							value = emptyAttr();
						}
						// Picks the prefix for children: under the root they get pid "" so their
						// ids are bare keys; under a first-level node "x" they get pid "x";
						// deeper, they get "parent.name". Root to "a" to "b" thus yields ids "a"
						// and "a.b".
						if (parentid.equals("")&&name.equals("")) {
							pid = "";
							nm = key;
						}
						if (parentid.equals("")&&!name.equals("")) {
							pid = name;
							nm = key;
						}
						if (!parentid.equals("")&&!name.equals("")) {
							pid = parentid+"."+name;
							nm = key;
						}	
						if (value != null) {
							AttrJsp node = convertAttrToAttrJsp(pid, nm, value); //recursive
							nodes.add(node);
						}
						
					}
				}
		  }  
		  try {
				// Children are ordered with AttrJsp's own compareTo; if sorting throws, the map
				// iteration order is kept.
				Collections.sort(nodes);
			} catch (Exception se) {}
		  ret.setNodes(nodes);
		  
		  logg.attr("convertAttrToAttrJsp: created RuleMain:");
		  logg.attr("convertAttrToAttrJsp: name = "+ret.getName());
		  logg.attr("convertAttrToAttrJsp: value = "+ret.getValue());
		  logg.attr("convertAttrToAttrJsp: id = "+ret.getId());
		  logg.attr("convertAttrToAttrJsp: subnodes = "+ret.getNodes().size());
		  logg.attr("convertAttrToAttrJsp: end");
		  logg.attr("convertAttrToAttrJsp: ************************************************");
		  return ret;
		}	
	
	
	/**
	 * Reverse of convertAttrToAttrJsp: ids and showsubs are dropped and children are keyed by
	 * name. Several AttrJsp children with the same name collapse into one entry, the last one put
	 * winning, and a null name is stored under "". Null nodes give a leaf whose node map stays
	 * unset.
	 */
	public Attr convertAttrJspToAttr(String value, ArrayList<AttrJsp> nodes) {
		Attr ret = emptyAttr();
		
		if (this.error) {return ret;}
		if (this.logg==null) this.logg= new LogUtil(ident);
		
		logg.attr("convertAttrJspToAttr: ************************************************");
		logg.attr("convertAttrJspToAttr: start");
		
		if (value==null) value = "";
		if (nodes==null) {
			ret.setValue(value);
			return ret;
		}
		logg.attr("convertAttrJspToAttr: value = "+value+", nodes: "+nodes.size());
		ret.setValue(value);
		for (AttrJsp node : nodes) {
			// Each subtree is converted first, then stored under its name in this node's map.
			Attr anode = convertAttrJspToAttr(node.getValue(), node.getNodes()); //recursive, go deeper
			//store the converted subnode under its name
			if (ret.getNodes() == null) ret.setNodes(new HashMap<String, Attr>());
			ret.getNodes().put((node.getName()==null)?"":node.getName(), (anode==null)?emptyAttr():anode);
		}
		logg.attr("convertAttrJspToAttr: end");
		logg.attr("convertAttrJspToAttr: ************************************************");
		return ret;
	}	
	
	
	/**
	 * Copies through an Attr round trip, so the result is rooted with name "" and id "", ids below
	 * are rebuilt from names, and showsubs is reset: true at the root, false below. The source
	 * root's own name, id and flags do not carry over.
	 */
	public AttrJsp deepcopyAttrJsp(AttrJsp source) {
		if (source==null) return new AttrJsp();
		String pid = "";
		String name ="";
		return convertAttrToAttrJsp(pid, name, convertAttrJspToAttr(source.getValue(), source.getNodes() ));
	}	
	
	// ===== GENERAL AJSP PROCESSING METHODS ==============================================================================
	
	public boolean isAttrJspInitial(AttrJsp ajsp) {
		// Any null part counts as initial, and so does a node whose value and name are both "" and
		// which has no children.
		if (ajsp==null||ajsp.getValue()==null||ajsp.getName()==null||ajsp.getNodes()==null) return true; //safe
		if (ajsp.getValue().equals("")&&ajsp.getName().equals("")&&ajsp.getNodes().size()==0) {
		 	return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * The control is marked initial when the tree has no children at the top level, including when
	 * ajsp is null.
	 */
	public AttrJspControl ajspGetInitialAttrJspControl(AttrJsp ajsp) {
		AttrJspControl ret = new AttrJspControl();
		if (this.error) {return ret;}
		if (this.logg==null) this.logg= new LogUtil(ident);
		logg.attr("ajspGetInitialAttrJspControl: start");
		if (ajsp==null) {
			logg.attr("ajspGetInitialAttrJspControl: attribute ajsp == null");
			ret.setAttrisinitial(true);
			return ret;
		}
		if (ajsp.getNodes()==null||ajsp.getNodes().size()==0) {
			ret.setAttrisinitial(true);
		} else {
			ret.setAttrisinitial(false);
		}	
		return ret;
	}

	
	public AttrJspForm ajspGetInitialAttrJspForm() {
		AttrJspForm ret = new AttrJspForm();
		if (this.error) {return ret;}
		if (this.logg==null) this.logg= new LogUtil(ident); 
		logg.attr("ajspGetInitialAttrJspForm: start");
		return ret; //ret is initialized to blank values
	}
	
	
	/**
	 * Finds the node at a path by matching child names. It returns the live node, so changes to it
	 * show in the tree. On a bad path it does not signal failure but returns the last node
	 * reached: "a.zz" yields node "a" when "a" has no child "zz". Every node returned has its
	 * children sorted in place first.
	 */
	public AttrJsp ajspGetNodeById(AttrJsp ajsp, String location) {
		if (logg==null) logg = new LogUtil(ident);
		if (ajsp==null) {logg.attr("ajspGetNodeById: attribute ajsp == null"); return new AttrJsp();}
		if (this.error) {return sortAjsp(ajsp);}
		 
		logg.attr("ajspGetNodeById: start, location: "+location);
		
		if (location==null||location.equals("")) {return sortAjsp(ajsp);} 
		
		
		ArrayList<String> parts = new ArrayList<String>();
		if (location.contains(".")) {
			try {
				logg.attr("ajspGetNodeById: location CONTAINS attrIdSeparator .");
				String[] pts = location.split("\\.", 2); //2 means at most 2 parts after split		
				logg.attr("ajspGetNodeById: pts.length =  "+pts.length);
				Collections.addAll(parts, pts);		
			} catch (Exception e) {
				return sortAjsp(ajsp);
			}
		} else {
			parts.add(location); //whole name goes to the 1st item	
		}
		
		logg.attr("ajspGetNodeById: parts.size =  "+parts.size());

		if (parts.size()==0) {
			logg.attr("ajspGetNodeById: location error: "+location);
			return sortAjsp(ajsp);
		}
		if (parts.size()>2) {
			logg.attr("ajspGetNodeById: error splitting location: "+location);
			return sortAjsp(ajsp); //location too long (has 3 or more parts after being split)
		}
		
		try {
			if (parts.get(0).equals("")) {
				logg.attr("ajspGetNodeById: location header error: "+location+" with header: "+parts.get(0));
				return sortAjsp(ajsp);
			}
		} catch (Exception e) {
			return sortAjsp(ajsp);
		}
		
		String subloc = "";
		if (parts.size()==2) {
			try {
				subloc = parts.get(1);
			} catch (Exception e) {
				subloc = "";
			}
		}
		if (subloc==null) subloc = "";
		
		
		AttrJsp foundNode = null;
		if (ajsp.getNodes()!=null && !ajsp.getNodes().isEmpty()) {
			// No break: if several children share the name, the last match in the list is the one
			// used.
			for (AttrJsp node : ajsp.getNodes()) {
				try {
					if (node.getName().equals(parts.get(0))) {
						foundNode = node;
					}
				} catch (Exception e) {}
			}
		}
		
		if (foundNode==null) {
			logg.attr("ajspGetNodeById: node not found: "+parts.get(0));
			return sortAjsp(ajsp);
		}
		
		if (subloc.equals("")) return sortAjsp(foundNode);
		
		return sortAjsp(ajspGetNodeById(foundNode, subloc)); //recursive, go deeper
	}	
	
	/**
	 * Sorts the node's children in place with AttrJsp's compareTo and returns the same object;
	 * sort failures leave the order unchanged.
	 */
	private AttrJsp sortAjsp(AttrJsp source) {
		if (source==null) return new AttrJsp();
		ArrayList<AttrJsp> nodes = source.getNodes();
		
		if (nodes!=null && !nodes.isEmpty()) {
			try {
				Collections.sort(nodes);
				source.setNodes(nodes);
			} catch (Exception e) {}
		}
		
		return source; 
	}
	

	/**
	 * Replaces the child at the path with the replacenode object itself, in its parent's list, and
	 * re-sorts that list. The root cannot be swapped out because callers keep a reference to it,
	 * so with allowRootReplace the root's fields are overwritten with replacenode's instead.
	 * Failures only log and return.
	 */
	public void ajspSetNodeById(AttrJsp main, AttrJsp replacenode, String location, boolean allowRootReplace) {
		// the node to be replaced in the tree is identified by location	
		
		if (this.error) {return;}
		if (this.logg==null) this.logg= new LogUtil(ident); 
		
		logg.attr("ajspSetNodeById: start, location: "+location);
		if (main==null) {logg.attr("ajspSetNodeById: attribute main == null"); return;}
		if (replacenode==null) {logg.attr("ajspSetNodeById: attribute node == null"); return;}
		if (location==null) {logg.attr("ajspSetNodeById: attribute location == null"); return;}
		if (allowRootReplace && location.equals("")) {
			//overwrite the object it makes no sense to transplant it to a new one!
			main.setName(replacenode.getName());
			main.setValue(replacenode.getValue());
			main.setId(replacenode.getId());
			main.setNodes(replacenode.getNodes());
			main.setShowsubs(replacenode.getShowsubs());
			return;
		}
		if (location.equals("")) {
			logg.attr("ajspSetNodeById: attribute location is empty, cannot replace main object");
			return;
		}
		
		ArrayList<String> parts = new ArrayList<String>();
		if (location.contains(".")) {
			try {
				String[] pts = location.split("\\.", 2); //2 means at most 2 parts after split		
				Collections.addAll(parts, pts);		
			} catch (Exception e) {
				logg.attr("ajspSetNodeById: cannot split location");
				return;
			}
		} else {
			parts.add(location); //whole name goes to the 1st item	
		}
		
		logg.attr("ajspSetNodeById: parts.size = "+parts.size());
		
		if (parts.size()==0) {
			logg.attr("ajspSetNodeById: location error: "+location);
			return;
		}
		if (parts.size()>2) {
			logg.attr("ajspSetNodeById: error splitting location: "+location);
			return;
		}
		
		try {
			logg.attr("ajspSetNodeById: parts(0) = "+parts.get(0));
		} catch (Exception e) {}
		
		try {
			if (parts.get(0).equals("")) {
				logg.attr("ajspSetNodeById: location header error: "+location+" with header: "+parts.get(0));
				return;
			}
		} catch (Exception e) {
			logg.attr("ajspSetNodeById: location error: "+location);
			return;
		}
		
		String subloc = "";
		if (parts.size()==2) {
			try {
				subloc = parts.get(1);
			} catch (Exception e) {
				subloc = "";
			}
		}
		if (subloc==null) subloc = "";
		logg.attr("ajspSetNodeById: parts(1) = "+subloc);
		
		// As in ajspGetNodeById, the last child with a matching name is the one taken.
		AttrJsp foundNode = null;
		ArrayList<AttrJsp> nodes = main.getNodes();
		if (nodes!=null && !nodes.isEmpty()) {
			for (AttrJsp snode : nodes) {
				try {
					if (snode.getName().equals(parts.get(0))) {
						foundNode = snode;
					}
				} catch (Exception e) {}
			}
		}
		
		if (foundNode==null) {
			try {
				logg.attr("ajspSetNodeById: node not found: "+parts.get(0));
			} catch (Exception e) {}
			return;
		}
		
		if (subloc.equals("")) {
			//this is the node we need to replace
			if (nodes!=null && !nodes.isEmpty()) {
				// indexOf locates the slot of the first element equal to the found node, and the
				// new object is put into that slot.
				int idx = nodes.indexOf(foundNode);
				nodes.set(idx, replacenode);  
				try {
					Collections.sort(nodes);
				} catch (Exception e) {}
				main.setNodes(nodes);
				return;
			}
			return;
		}
		
		ajspSetNodeById(foundNode, replacenode, subloc, false); //recursive, go deeper
		
	}	
	
	
	public void ajspFlipShowSubsById(AttrJsp ajsp, String location) {
		// the node to be flipped in the tree is identified by location	
		
		if (this.error) {return;}
		if (this.logg==null) this.logg= new LogUtil(ident);
		
		// The node from ajspGetNodeById is live, so the flip already changes the tree; the set
		// call afterwards only stores the same object again. A bad path resolves to the last node
		// reached, so that ancestor is flipped instead. For "", the root is flipped in place, and
		// ajspSetNodeById then returns early because root replacement is not allowed.
		if (ajsp==null) {logg.attr("ajspFlipShowSubsById: attribute ajsp == null"); return;}
		if (location==null) {logg.attr("ajspFlipShowSubsById: attribute location == null"); return;}
		logg.attr("ajspFlipShowSubsById: start, location: "+location);
		AttrJsp node = ajspGetNodeById(ajsp, location);
		if (node==null) {logg.attr("flipShowSubsById: node to flip is null"); return;}
		
		if (node.getShowsubs()) {
			node.setShowsubs(false);
		} else {
			node.setShowsubs(true);
		}
		ajspSetNodeById(ajsp, node, location, false);
	}
	
	
	/**
	 * Fills the edit form from the node at the path. The template field is "" for a leaf and "NO
	 * PLEASE" for a node with children; ajspInsertTemplate rejects both values, so a template must
	 * be chosen by the user before insertion is accepted.
	 */
	public AttrJspForm ajspFillFormById(AttrJsp ajsp, String location) {
		AttrJspForm ret = new AttrJspForm();
		if (this.error) {return ajspGetInitialAttrJspForm();}
		if (this.logg==null) this.logg= new LogUtil(ident); 
		
		if (ajsp==null) {logg.attr("ajspFillFormById: attribute ajsp == null"); return ajspGetInitialAttrJspForm();}
		if (location==null) {logg.attr("ajspFillFormById: attribute location == null"); return ajspGetInitialAttrJspForm();}
		logg.attr("ajspFillFormById: start, location: "+location);
		
		AttrJsp node = ajspGetNodeById(ajsp, location);
		if (node==null) {logg.attr("ajspFillFormById: node to fill the form with is null"); return ajspGetInitialAttrJspForm();}
	
		ret.setName(node.getName());
		ret.setValue(node.getValue());
		if (node.getNodes().size()==0) {
			ret.setTemplate("");
		} else {
			ret.setTemplate("NO PLEASE");
		}

		return ret;
	}
	
	
	/**
	 * Validates a rename of the node at the location and returns "" when it is acceptable,
	 * otherwise a message from TextUtil. The null checks run before the error flag. "" and "NEW"
	 * are rejected with the same message, since "NEW" is the name ajspInsertNode gives fresh
	 * nodes, and a dot is rejected because it separates path segments.
	 */
	public String ajspCheckNameValue(AttrJsp ajsp, String name, String value, String location) {
		if (ajsp==null) {return TextUtil.text("ATTREDITERR_AJSPNULL");}
		if (location==null) {return TextUtil.text("ATTREDITERR_LOCATIONNULL");}
		if (location.equals("")) {return TextUtil.text("ATTREDITERR_LOCATIONROOT");}
		if (name==null) {return TextUtil.text("ATTREDITERR_NAMENULL");}
		if (value==null) {return TextUtil.text("ATTREDITERR_VALUENULL");}
		if (this.error) {return TextUtil.text("FATAL_ERROR");}
		if (this.logg==null) this.logg= new LogUtil(ident); 
		
		logg.attr("ajspCheckNameValue: start, location: "+location+", name: "+name+", value: "+value);
		
		if (name.equals("")) return TextUtil.text("ATTREDITERR_NAMEEMPTY");
		if (name.equals("NEW")) return TextUtil.text("ATTREDITERR_NAMEEMPTY");
		if (name.contains(".")) return TextUtil.text("ATTREDITERR_NAMESEP");

		// Siblings are the children of the parent path: "a.b" checks the children of "a", and "b"
		// checks the children of the root.
		AttrJsp parent = ajspGetNodeById(ajsp, ajspGetParentLocation(location));
		if (parent==null) return TextUtil.text("ATTREDITERR_PARENTNULL");
		
		if (parent.getNodes()!=null && !parent.getNodes().isEmpty()) {
			for (AttrJsp snode : parent.getNodes()) {
				// The node being edited is skipped as the node at location, so keeping its own name
				// does not count as a duplicate, also when an ancestor was renamed.
				if (snode == ajspGetNodeById(ajsp, location)) continue; //the node we may be going to modify, skip
				// Name comparison is exact and case-sensitive.
				if (snode.getName().equals(name)) {
					return TextUtil.text("ATTREDITERR_NAMEDUP");
				}
			}
		}
		
		return "";
	}
	
	
	public void ajspSetNameValue(AttrJsp ajsp, String name, String value, String location) {
		if (this.error) {return;}
		if (this.logg==null) this.logg= new LogUtil(ident); 
	
		if (ajsp==null) {logg.attr("ajspSetNameValue: attribute ajsp == null"); return;}
		if (name==null) {logg.attr("ajspSetNameValue: attribute name == null"); return;}
		if (name.equals("")) {logg.attr("ajspSetNameValue: name cannot be empty"); return;}
		if (value==null) {logg.attr("ajspSetNameValue: attribute value == null"); return;}
		if (location==null) {logg.attr("ajspSetNameValue: attribute location == null"); return;} 
		if (location.equals("")) {logg.attr("ajspSetNameValue: cannot change root name and value"); return;}	
				
		logg.attr("ajspSetNameValue: start, location: "+location+", name: "+name+", value: "+value);
		
		// Applies the rename only when ajspCheckNameValue returns "", so an invalid name or value
		// leaves the tree unchanged.
		if (!ajspCheckNameValue(ajsp, name, value, location).equals("")) {logg.attr("ajspSetNameValue: new values check failed"); return;}
		
		AttrJsp node = ajspGetNodeById(ajsp, location);
		
		// The node is changed in place, so the tree holds the new name and value from here on,
		// whatever the later lookup does.
		node.setName(name); //do it
		node.setValue(value); //do it
		
		String oldId = node.getId();
		if (oldId==null) return; //this shouldn't happen
		//id is equal to the old location, replace it
		if (ajspGetParentLocation(location).equals("")) {
			node.setId(name);
		} else {
			node.setId(ajspGetParentLocation(location)+"."+name);
		}

		// The old id is used as the path, because an id equals the location the node was found at.
		ajspSetNodeById(ajsp, node, oldId, false);
	}
	
	
	/**
	 * Drops the last path segment: "a.b.c" gives "a.b", while "a", "" and null give "". Splitting
	 * without a limit discards trailing empty strings, so "a.b." also gives "a".
	 */
	public String ajspGetParentLocation(String location) {
		String ret = "";
		if (this.error) {return ret;}
		if (this.logg==null) this.logg= new LogUtil(ident); 
				
		if (location==null || location.equals("")) {
			return ret;
		}
		
		if (!location.contains(".")) {
			return ret;
			
		}
		
		String[] parts = null;
		try {
			parts = location.split("\\.");
		} catch (Exception e) {
			return ret;
		}
		if (parts==null) return ret;
		if (parts.length<2) return ret;
		
		for (int i = 0; i < parts.length-1; i++) { //last element excluded
			if (ret.equals("")) {
				ret = ret+parts[i];
			} else {
				ret = ret+"."+parts[i];
			}
		}
		
		return ret;
	}
	
	
	public void ajspSaveUndoInfo(AttrJspControl ajctrl, AttrJsp ajsp, AttrJspForm ajform) {
		if (this.error) {return;}
		if (this.logg==null) this.logg= new LogUtil(ident); 
		
		logg.attr("ajspSaveUndoInfo: start");
		
		if (ajsp==null) {logg.attr("ajspSaveUndoInfo: attribute ajsp == null"); return;}
		if (ajctrl==null) {logg.attr("ajspSaveUndoInfo: attribute ajctrl == null"); return;}
		if (ajform==null) {logg.attr("ajspSaveUndoInfo: attribute ajform == null"); return;}
		
		// A copy, as the tree itself is changed in place afterwards
		ajctrl.setPreviousajsp(SerializationUtils.clone(ajsp));
		// The form is kept by reference and the location is taken from the control, so undo can
		// restore the tree, form and location together. SerializationUtils.clone needs the whole
		// AttrJsp tree to be Serializable.
		ajctrl.setPreviousajform(ajform);
		ajctrl.setPreviouslocation(ajctrl.getLocation());
		
		ajctrl.setUndopossible(true);
	}	
	
	
	/**
	 * Deletes at the control's current location: "SUBS" clears that node's children, and "CURRENT"
	 * removes the node from its parent and moves the location and form to the parent. Invalid
	 * input returns "" just as success does; only an attempt to delete the root returns a message.
	 */
	@SuppressWarnings("unused")
	public String ajspDeleteNode(String level, AttrJspControl ajctrl, AttrJsp ajsp, AttrJspForm ajform) {
		String ret = "";
		
		if (this.error) {return ret;}
		if (this.logg==null) this.logg= new LogUtil(ident); 
		
		logg.attr("ajspDeleteNode: start");
		
		if (ajsp==null) {logg.attr("ajspDeleteNode: attribute ajsp == null"); return ret;}
		if (ajctrl==null) {logg.attr("ajspDeleteNode: attribute ajctrl == null"); return ret;}
		if (ajform==null) {logg.attr("ajspDeleteNode: attribute ajform == null"); return ret;}
		if (level==null) {logg.attr("ajspDeleteNode: attribute level == null"); return ret;}
		if (!level.equals("CURRENT")&&!level.equals("SUBS")) {logg.attr("ajspDeleteNode: attribute level "+level+" is incorrect."); return ret;}
		
		AttrJsp currnode = ajspGetNodeById(ajsp, ajctrl.getLocation());
		if (currnode==null) {logg.attr("ajspDeleteNode: current node not found."); return ret;}
		
		// The children are cleared on the live node; the set call stores it again, using root
		// replacement so that location "" also works.
		if (level.equals("SUBS")) {
			//simple: remove all subnodes, and change what is needed:
			currnode.setNodes(new ArrayList<AttrJsp>());
			
			if (ajctrl.getLocation()!=null) ajspSetNodeById(ajsp, currnode, ajctrl.getLocation(), true);
			
			// attrisinitial is recomputed from the top level, so the editor goes back to its
			// initial state once the root has no children left.
			if (ajsp.getNodes()==null||ajsp.getNodes().size()==0) {
				ajctrl.setAttrisinitial(true);
			} else {
				ajctrl.setAttrisinitial(false); //because some nodes exist
			}
			
			return "";
		} else { //level.equals("CURRENT") mode
			
			if (ajctrl.getLocation()==null || ajctrl.getLocation().equals("")) {
				return TextUtil.text("ATTREDITERR_DELROOT");  //cannot delete what is not there - the root with no name
			}
			
			//first get the parent
			String parentloc = ajspGetParentLocation(ajctrl.getLocation());
			if (parentloc==null) {logg.attr("ajspDeleteNode: parent location not found."); return ret;}

			//get the parent node
			AttrJsp parentnode = ajspGetNodeById(ajsp, parentloc);
			if (parentnode==null) {logg.attr("ajspDeleteNode: parent node not found."); return ret;}
			
			//remove currnode from parentsubnodes and save the parentnode with ajspSetNodeById
			ArrayList<AttrJsp> subnodes = parentnode.getNodes();
			if (subnodes==null||subnodes.isEmpty()) {
				//this shouldn't happen, do nothing, currnode has nowhere to be
			} else {
				// remove takes out the first child equal to the current node; the parent is then
				// stored back, with root replacement allowed for a parent at "".
				subnodes.remove(currnode);
				parentnode.setNodes(subnodes);
				ajspSetNodeById(ajsp, parentnode, parentloc, true);
			}
			
			//then do what is needed with the main
			ajctrl.setLocation(parentloc);
			// The form now shows the parent, with the template marker set as in ajspFillFormById.
			ajform.setName(parentnode.getName());
			ajform.setValue(parentnode.getValue());
			if (parentnode.getNodes()==null || parentnode.getNodes().size()==0) {
				ajform.setTemplate("");
			} else {
				ajform.setTemplate("NO PLEASE");
			}
			
			if (ajsp.getNodes()==null||ajsp.getNodes().size()==0) {
				ajctrl.setAttrisinitial(true);
			} else {
				ajctrl.setAttrisinitial(false); //because some nodes exist
			}
			
			return "";
		}
	}	

	
	/**
	 * Adds a child named "NEW" either under the current node ("SUBS") or next to it ("CURRENT"),
	 * then moves the location and form to it so it is edited next. From location "a.b", "SUBS"
	 * creates "a.b.NEW" and "CURRENT" creates "a.NEW". Since ajspCheckNameValue rejects "NEW", the
	 * user has to rename the node before saving it.
	 */
	public String ajspInsertNode(String level, AttrJspControl ajctrl, AttrJsp ajsp, AttrJspForm ajform) {
		String ret = "";
		
		if (this.error) {return ret;}
		if (this.logg==null) this.logg= new LogUtil(ident); 
		
		logg.attr("ajspInsertNode: start");
		
		if (ajsp==null) {logg.attr("ajspInsertNode: attribute ajsp == null"); return ret;}
		if (ajctrl==null) {logg.attr("ajspInsertNode: attribute ajctrl == null"); return ret;}
		if (ajform==null) {logg.attr("ajspInsertNode: attribute ajform == null"); return ret;}
		if (level==null) {logg.attr("ajspInsertNode: attribute level == null"); return ret;}
		if (!level.equals("CURRENT")&&!level.equals("SUBS")) {logg.attr("ajspInsertNode: attribute level "+level+" is incorrect."); return ret;}
		
		AttrJsp currnode = null;
		// A null location is skipped here, so currnode stays null and the call ends at the next
		// check.
		if (ajctrl.getLocation()!=null) currnode = ajspGetNodeById(ajsp, ajctrl.getLocation());
		if (currnode==null) {logg.attr("ajspInsertNode: current node not found."); return ret;}
		
		if (level.equals("SUBS")) {
			
			ArrayList<AttrJsp> subnodes = currnode.getNodes();
			if (subnodes==null) subnodes = new ArrayList<AttrJsp>();
			
			//create the location for the new node
			AttrJsp newnode = new AttrJsp();
			newnode.setName("NEW");
			String newlocation = "";
			if (ajctrl.getLocation()!=null) {
				if (ajctrl.getLocation().equals("")) {
					newlocation = "NEW";
				} else {
					newlocation = ajctrl.getLocation()+"."+"NEW";
				}
			} else {
				newlocation = "NEW";
			}
			newnode.setId(newlocation);
			
			// The list is sorted after adding, so the new node's position follows AttrJsp's order
			// rather than being at the end.
			subnodes.add(newnode);
			try {
				Collections.sort(subnodes);
			} catch (Exception e) {}
			currnode.setNodes(subnodes);
			
			ajspSetNodeById(ajsp, currnode, ajctrl.getLocation(), true);
			
			ajctrl.setLocation(newlocation);
			ajform.setName(newnode.getName());
			ajform.setValue(newnode.getValue());
			ajform.setTemplate("");
			
			ajctrl.setAttrisinitial(false); //because some nodes exist
			
			return "";
		} else { //level.equals("CURRENT") mode
			

			// A sibling cannot be added next to the root, which has no parent.
			if (ajctrl.getLocation().equals("")) {
				return TextUtil.text("ATTREDITERR_INSROOT");  //cannot insert near the root
			}
			
			//first get the parent
			String parentloc = null;
			if (ajctrl.getLocation()!=null) parentloc = ajspGetParentLocation(ajctrl.getLocation());
			if (parentloc==null) {logg.attr("ajspInsertNode: parent location not found."); return ret;}

			//get the parent node
			AttrJsp parentnode = ajspGetNodeById(ajsp, parentloc);
			if (parentnode==null) {logg.attr("ajspInsertNode: parent node not found."); return ret;}
			
			//create the location for the new node
			AttrJsp newnode = new AttrJsp();
			newnode.setName("NEW");
			String newlocation = "";
			if (!parentloc.equals("")) {
				newlocation = parentloc+"."+"NEW";
			} else {
				newlocation = "NEW";
			}
			newnode.setId(newlocation);
			
	
			
			//add newnode to parentsubnodes and save the parentnode with ajspSetNodeById
			ArrayList<AttrJsp> subnodes = parentnode.getNodes();
			if (subnodes==null) subnodes = new ArrayList<AttrJsp>();
			
			subnodes.add(newnode);
			try {
				Collections.sort(subnodes);
			} catch (Exception e) {}
			parentnode.setNodes(subnodes);
			// Root replacement is allowed, so a parent at "" is updated by copying its fields onto
			// the root.
			ajspSetNodeById(ajsp, parentnode, parentloc, true);
			
			//then do what is needed with the main
			ajctrl.setLocation(newlocation);
			ajform.setName(newnode.getName());
			ajform.setValue(newnode.getValue());
			ajform.setTemplate("");
			
			ajctrl.setAttrisinitial(false); //because some nodes exist
			
			return ret;
		}
	}	


	/**
	 * Loads the template with this id through the repository and converts it with an empty root,
	 * so the ids of its nodes are relative to the template. No match returns null, which
	 * ajspInsertTemplate reports as not found; the other failures return a blank AttrJsp.
	 */
	public AttrJsp ajspGetTemplate(String id) {
		if (this.error) {return new AttrJsp();}
		if (this.ident==null || this.ident.eru==null) return new AttrJsp();
		if (this.logg==null) this.logg= new LogUtil(ident); 
		
		if (id==null || id.equals("")) return new AttrJsp();
		
		EntityRepo er = this.ident.eru.getErStandard(Constants2.DBDEFAULTCONNECT);
		
		ArrayList<AttrTemplate> atl = er.readAttrTemplateBy("id", id);
		// The repository is released right after the single read, before the result list is
		// examined.
		er.destroy();
		
		if (atl==null||atl.isEmpty()) return null;
		
		AttrTemplate at = new AttrTemplate();
		try {
			at = atl.get(0);
		} catch (Exception e) {
			return new AttrJsp();
		}	
		if (at==null||at.getAttr()==null) return new AttrJsp();
		
		return convertAttrToAttrJsp("", "", at.getAttr());
	}
	
	
	/**
	 * Copies a template's top-level nodes under the current node. Only a node without children can
	 * receive a template; the undo state is saved just before the first change, and the node is
	 * expanded afterwards. A null location returns "" without doing anything.
	 */
	@SuppressWarnings("unused")
	public String ajspInsertTemplate(AttrJspControl ajctrl, AttrJsp ajsp, AttrJspForm ajform) {
		String ret = "";
		
		if (this.error) {return ret;}
		if (this.logg==null) this.logg= new LogUtil(ident); 
		
		logg.attr("ajspInsertTemplate: start");
		
		if (ajsp==null) {logg.attr("ajspInsertTemplate: attribute ajsp == null"); return ret;}
		if (ajctrl==null) {logg.attr("ajspInsertTemplate: attribute ajctrl == null"); return ret;}
		if (ajform==null) {logg.attr("ajspInsertTemplate: attribute ajform == null"); return ret;}
		
		String templateid = ajform.getTemplate();
		if (templateid==null) return TextUtil.text("ATTREDITERR_NOTEMPLATE");
		logg.attr("ajspInsertTemplate: template id = "+templateid); 
		if (templateid.equals("")) return TextUtil.text("ATTREDITERR_NOTEMPLATE");
		if (templateid.equals("NO PLEASE")) return TextUtil.text("ATTREDITERR_NOTEMPLATE");
		
		AttrJsp template = ajspGetTemplate(templateid);
		if (template==null) {logg.attr("ajspInsertTemplate: template "+templateid+" not found"); return TextUtil.text("ATTREDITERR_NOTEMPLATE");}
		
		AttrJsp currnode = null;
		
		if (ajctrl.getLocation()!=null) {

			currnode = ajspGetNodeById(ajsp, ajctrl.getLocation());
			if (currnode==null) {logg.attr("ajspInsertTemplate: current node not found."); return ret;}
			
			ArrayList<AttrJsp> subnodes = currnode.getNodes();
			if (subnodes==null) subnodes = new ArrayList<AttrJsp>();
			
			// Inserting into a non-empty node is refused, so a template never merges with existing
			// children.
			if (subnodes.size()>0) return TextUtil.text("ATTREDITERR_NOTEMPTY");
			
			ajspSaveUndoInfo(ajctrl, ajsp, ajform);
			
			if (template.getNodes()!=null && !template.getNodes().isEmpty()) {		
				for (AttrJsp node : template.getNodes()) {
					// Template ids come from an empty root and are therefore relative, so they get
					// the current location as prefix: location "a" turns id "x.y" into "a.x.y". At
					// the root the prefix is "" and the ids stay as they are.
					ajspAdjustId(ajctrl.getLocation(), node);
					subnodes.add(node);
				}
			}
					
			
			try {
				Collections.sort(subnodes);
			} catch (Exception e) {}
			
			currnode.setNodes(subnodes);
			// Expanded so that the inserted nodes are visible right away.
			currnode.setShowsubs(true);
			
			ajspSetNodeById(ajsp, currnode, ajctrl.getLocation(), true);
			
			if (currnode.getNodes().size()>0) {
				ajctrl.setAttrisinitial(false); //because some nodes exist
			}	
			
			return "";
			
		} else {
			return ret;
		}
		
	}	
	
	/**
	 * Prefixes this node's id and those of all its descendants. An empty prefix changes nothing,
	 * because ids below the root are already full paths; a node with a null id stops the descent,
	 * so its children keep their ids.
	 */
	public void ajspAdjustId(String prefix, AttrJsp ajsp) {
		if (prefix==null || prefix.equals("")) return;
		if (ajsp==null) return;
		if (ajsp.getId()==null) return;
		ajsp.setId(prefix+"."+ajsp.getId());
		if (ajsp.getNodes()==null || ajsp.getNodes().isEmpty()) return;
		for (AttrJsp aj : ajsp.getNodes()) {
			ajspAdjustId(prefix, aj);
		}
	}
	
}
