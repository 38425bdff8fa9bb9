/*
 * One BUNCH is shared by two tests, and each test signs in with its own session. The template
 * editor keeps its working tree in the session attribute "atajsp" and its cursor in "atajctrl".
 * The node helper posts one edit action and expects a redirect back to the edit page, and names
 * flattens the tree so the result can be compared as one string. The business parameter test walks
 * through refused inputs, a save, a duplicate and a copy, reading each outcome from the session's
 * "ERROR" and "action".
 */
package sygr.pots.app.controller.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import sygr.pots.app.TestSystem;
import sygr.pots.app.model.trans.AttrJsp;
import sygr.pots.app.model.trans.AttrJspControl;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.TextUtil;

/**
 * The attribute template editor and the business parameter checks, driven through their
 * controllers on a BUNCH.
 */
public class MdAttrTemplateBusinessParamTest {

	private static final String SCHEMA = "pots_u10_test";
	private static Ident ident;

	@BeforeAll
	static void setup() throws Exception {
		ident = TestSystem.bunch(SCHEMA);
	}

	@AfterAll
	static void cleanup() throws Exception {
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	/**
	 * The tree as text, siblings by name (a rename leaves them unsorted until the next change).
	 */
	private static String names(AttrJsp node) {
		// Builds name=value(children) recursively, so a leaf ends in "()". For example, a with
		// children b (holding c) and d gives "a=1(b=2(c=3())d=4())".
		String s = "";
		for (AttrJsp n : new java.util.TreeSet<AttrJsp>(node.getNodes())) s += n.getName() + "=" + n.getValue() + "(" + names(n) + ")";
		return s;
	}

	@Test
	void templateTree() throws Exception {
		MockHttpSession session = TestSystem.login(ident, "admin", "secret");
		MockMvc mvc = TestSystem.mvc(new MdAttrTemplateController(ident));
		// "new" opens an empty template, with only a root, as the current edit; the last path
		// segment is a placeholder.
		mvc.perform(get("/reporter/mdatlist/new/dummy").session(session)).andExpect(redirectedUrl("/reporter/mdateditstart"));
		// a=1 ( b=2 ( c=3 ), d=4 ): each insert makes the new node the current one
		String[][] steps = { { "insertsub", "" }, { "set", "a&1" }, { "insertsub", "" }, { "set", "b&2" }, { "insertsub", "" }, { "set", "c&3" } };
		// Each insertsub adds a child under the current node and makes it current, and each set
		// then names it, so a, b and c form a chain.
		for (String[] s : steps) node(mvc, session, s[0], s[1]);
		// "_" is the root and dots separate names, so "_a" makes a current again and the next
		// insert puts d beside b rather than under c.
		mvc.perform(get("/reporter/mdatnode/select/_a").session(session));
		node(mvc, session, "insertsub", "");
		node(mvc, session, "set", "d&4");
		// Fetched once and checked again after later edits, which shows that the controller
		// changes this same tree object in place.
		AttrJsp ajsp = (AttrJsp) session.getAttribute("atajsp");
		assertEquals("a=1(b=2(c=3())d=4())", names(ajsp));

		// a sibling with the same name is refused, a new name is taken, and the tree is found under it
		mvc.perform(get("/reporter/mdatnode/select/_a.b").session(session));
		// a already has a child named d, so renaming b to d is refused.
		node(mvc, session, "set", "d&2");
		assertEquals(TextUtil.text("ATTREDITERR_NAMEDUP"), session.getAttribute("ERROR"));
		node(mvc, session, "set", "bb&22");
		// The cursor's location follows the rename from a.b to a.bb.
		assertEquals("a.bb", ((AttrJspControl) session.getAttribute("atajctrl")).getLocation());
		// a child of the renamed node keeps its own name
		session.removeAttribute("ERROR");
		mvc.perform(get("/reporter/mdatnode/select/_a.bb.c").session(session));
		// Setting c to its own name is not counted as a duplicate of itself.
		node(mvc, session, "set", "c&3");
		assertEquals(null, session.getAttribute("ERROR"));
		mvc.perform(get("/reporter/mdatnode/select/_a.d").session(session));
		node(mvc, session, "deletecur", "");
		assertEquals("a=1(bb=22(c=3()))", names(ajsp));
		// "_" alone selects the root, which cannot be deleted.
		mvc.perform(get("/reporter/mdatnode/select/_").session(session));
		node(mvc, session, "deletecur", "");
		assertEquals(TextUtil.text("ATTREDITERR_DELROOT"), session.getAttribute("ERROR"));

		// an empty id is refused; saved, the template reopens with its tree
		mvc.perform(post("/reporter/mdateditinput/ok").param("id", "").session(session)).andExpect(redirectedUrl("/reporter/mdateditstart"));
		assertEquals(TextUtil.text("MDATEDITERR_NOTYPE"), session.getAttribute("ERROR"));
		mvc.perform(post("/reporter/mdateditinput/ok").param("id", "T1").param("description", "First").session(session))
				.andExpect(redirectedUrl("/reporter/mdatliststart"));
		// Editing T1 from the list reloads the saved tree into "atajsp".
		mvc.perform(get("/reporter/mdatlist/edit/T1").session(session)).andExpect(redirectedUrl("/reporter/mdateditstart"));
		assertEquals("a=1(bb=22(c=3()))", names((AttrJsp) session.getAttribute("atajsp")));

		// T1 inserted into a new template's leaf
		mvc.perform(get("/reporter/mdatlist/new/dummy").session(session));
		node(mvc, session, "insertsub", "");
		node(mvc, session, "set", "z&0");
		// The template action copies T1's whole tree under the current node z, with T1's top node
		// a becoming z's child.
		mvc.perform(post("/reporter/mdatnodeinput/template").param("template", "T1").session(session));
		assertEquals("z=0(a=1(bb=22(c=3())))", names((AttrJsp) session.getAttribute("atajsp")));
	}

	private void node(MockMvc mvc, MockHttpSession session, String action, String namevalue) throws Exception {
		// Appending "& " ensures that split always gives at least two parts: "a&1" becomes
		// ["a","1"," "], and "" becomes [""," "], whose value trims to "".
		String[] nv = (namevalue + "& ").split("&");
		mvc.perform(post("/reporter/mdatnodeinput/" + action).param("name", nv[0]).param("value", nv[1].trim()).session(session))
				.andExpect(redirectedUrl("/reporter/mdateditstart"));
	}

	@Test
	void businessParamChecks() throws Exception {
		MockHttpSession session = TestSystem.login(ident, "admin", "secret");
		MockMvc mvc = TestSystem.mvc(new MdBusinessParamController(ident));
		mvc.perform(get("/reporter/mdbuplist/new/dummy").session(session)).andExpect(redirectedUrl("/reporter/mdbupeditstart"));
		// Pairs of application value and expected error text: an empty value and "NEW" both count
		// as an empty application, and ":XSP:S" is refused for lack of modification authority.
		String[][] refused = { { "", "BUPAPPEMPTY" }, { "NEW", "BUPAPPEMPTY" }, { ":XSP:S", "BUPNOMODAUTH" } };
		for (String[] r : refused) {
			mvc.perform(post("/reporter/mdbupeditinput/ok").param("application", r[0]).param("key0", "k").session(session))
					.andExpect(redirectedUrl("/reporter/mdbupeditstart"));
			assertEquals(TextUtil.text(r[1]), session.getAttribute("ERROR"));
		}
		mvc.perform(post("/reporter/mdbupeditinput/ok").param("application", "A").param("key0", "k").session(session))
				.andExpect(redirectedUrl("/reporter/mdbupliststart"));
		// the same keys again are a duplicate; the copy is a new parameter
		mvc.perform(get("/reporter/mdbuplist/new/dummy").session(session));
		// Application A with key0 k exists now, so this second new entry is refused as
		// BUPDUPLICATE.
		mvc.perform(post("/reporter/mdbupeditinput/ok").param("application", "A").param("key0", "k").session(session));
		assertEquals(TextUtil.text("BUPDUPLICATE"), session.getAttribute("ERROR"));
		mvc.perform(get("/reporter/mdbuplist/copy/A~0026k~0026~0026").session(session));
		// A copy opens in "new" mode, so saving it under a changed application creates a second
		// parameter instead of overwriting A.
		assertEquals("new", session.getAttribute("action"));
		mvc.perform(post("/reporter/mdbupeditinput/ok").param("application", "A - *** COPY ***").param("key0", "k").session(session))
				.andExpect(redirectedUrl("/reporter/mdbupliststart"));
	}
}
