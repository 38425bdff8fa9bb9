/*
 * One BUNCH, one admin session and one MockMvc serving both the download controller and the link
 * controller are shared by two tests. An upload posts a multipart file, which leaves an
 * UploadSelectForm in the session as "usform". Posting checkbox fields to
 * mduploadselectform/newonly or /overwrite then saves the checked objects and leaves the saved
 * count in "INFO". Both tests write to the same configuration database; the second test uses its
 * own types, INVOICE and PAID, so it does not meet the first test's objects.
 */
package sygr.pots.app.controller.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

import sygr.pots.app.TestSystem;
import sygr.pots.app.model.form.UploadSelectForm;
import sygr.pots.app.model.trans.DownloadContent;
import sygr.pots.app.repository.EntityRepo;
import sygr.pots.app.util.Constants2;
import sygr.pots.app.util.Ident;
import sygr.pots.app.util.TextUtil;

/**
 * Master data on a BUNCH: upload of a file with its selection and the overwrite rule, the download
 * of one pot type, and the ball type - pot type links with their checks.
 */
public class MdDownloadControllerTest {

	private static final String SCHEMA = "pots_u9_test";
	/**
	 * Holds five objects: two pot types, one pot type to store type link and two ball types.
	 */
	private static final String FILE = "{\"pottypes\":[{\"id\":\"pt1\",\"type\":\"ORDER\",\"description\":\"Order\"},{\"id\":\"pt2\",\"type\":\"SHIPMENT\"}],"
			+ "\"ptstlinks\":[{\"pottype\":\"ORDER\",\"storetype\":\"ST1\"}],"
			+ "\"balltypes\":[{\"id\":\"bt1\",\"type\":\"CREATED\"},{\"id\":\"bt2\",\"type\":\"SHIPPED\"}]}";

	private static Ident ident;
	private static MockHttpSession session;
	private static MockMvc mvc;

	@BeforeAll
	static void bunch() throws Exception {
		ident = TestSystem.bunch(SCHEMA);
		session = TestSystem.login(ident, "admin", "secret");
		// Both controllers sit in one MockMvc so that the admin session reaches both.
		mvc = TestSystem.mvc(new MdDownloadController(ident), new MdBTPTLinkController(ident));
	}

	@AfterAll
	static void cleanup() throws Exception {
		ident.destroy();
		TestSystem.clean(SCHEMA);
	}

	// uploads the file and leaves its selection in the session
	private UploadSelectForm upload(String json) throws Exception {
		// The part must be named "file" for the controller to receive it; success redirects to the
		// selection page.
		mvc.perform(multipart("/reporter/mduploadfile").file(new MockMultipartFile("file", "md.json", "application/json", json.getBytes(StandardCharsets.UTF_8)))
				.session(session)).andExpect(redirectedUrl("/reporter/mduploadselect"));
		return (UploadSelectForm) session.getAttribute("usform");
	}

	private String save(String action, String checks) throws Exception {
		// The selection goes as a raw form body so that indexed names such as pottypes[0].selected
		// bind to the matching list entries.
		mvc.perform(post("/reporter/mduploadselectform/" + action).content(checks).contentType("application/x-www-form-urlencoded").session(session))
				.andExpect(redirectedUrl("/reporter/mddownloadstart"));
		// INFO is the UPLOADSUCCESS text followed by the number of objects saved.
		return (String) session.getAttribute("INFO");
	}

	@Test
	void uploadMarksExistingObjectsAndOverwritesOnlyWhenAsked() throws Exception {
		String all = "pottypes[0].selected=true&pottypes[1].selected=true&ptsts[0].selected=true&balltypes[0].selected=true&balltypes[1].selected=true";
		UploadSelectForm usform = upload(FILE);
		// An entry's text is the type, a space and the description.
		assertEquals("ORDER Order", usform.getPottypes().get(0).getText());
		// All five objects are new and checked: 2 pot types + 1 link + 2 ball types = 5.
		assertEquals(TextUtil.text("UPLOADSUCCESS") + "5", save("newonly", all));

		// The same file again: every object is marked, and only overwrite saves the checked ones.
		usform = upload(FILE.replace("\"Order\"", "\"Order v2\""));
		// The changed description still marks ORDER with "(!) " as existing, so existence does not
		// depend on the description.
		assertEquals("(!) ORDER Order v2", usform.getPottypes().get(0).getText());
		assertTrue(usform.getBalltypes().get(1).getExists() && usform.getPtsts().get(0).getText().startsWith("(!) "));
		// Every object exists already, so newonly saves 0 of the five checked.
		assertEquals(TextUtil.text("UPLOADSUCCESS") + "0", save("newonly", all));
		upload(FILE.replace("\"Order\"", "\"Order v2\""));
		// Only the first pot type is checked, so overwrite saves exactly 1.
		assertEquals(TextUtil.text("UPLOADSUCCESS") + "1", save("overwrite", "pottypes[0].selected=true"));
		EntityRepo er = ident.eru.getErConfig(Constants2.DBDEFAULTCONNECT);
		assertEquals("Order v2", er.readPotTypeBy("pottype", "ORDER").get(0).getDescription());
		er.destroy();

		// A download filtered to one pot type holds that pot type and nothing else.
		byte[] file = mvc.perform(post("/reporter/mddownloadform").param("pottypename", "SHIPMENT").session(session)).andReturn().getResponse().getContentAsByteArray();
		DownloadContent dc = TestSystem.mapper().readValue(file, DownloadContent.class);
		assertEquals(1, dc.getPottypes().size());
		assertEquals("pt2", dc.getPottypes().get(0).getId());
		// Filtering by pot type leaves out ball types and links, even the link whose pot type is
		// ORDER.
		assertTrue(dc.getBalltypes().isEmpty() && dc.getPtstlinks().isEmpty());
	}

	@Test
	void linksAreCheckedSavedAndDeleted() throws Exception {
		// Creates the pot type and the ball type first so that the link below refers to types that
		// exist.
		upload("{\"pottypes\":[{\"id\":\"pt9\",\"type\":\"INVOICE\"}],\"balltypes\":[{\"id\":\"bt9\",\"type\":\"PAID\"}]}");
		save("newonly", "pottypes[0].selected=true&balltypes[0].selected=true");

		mvc.perform(get("/reporter/mdbplist/new/dummy/dummy").session(session)).andExpect(redirectedUrl("/reporter/mdbpeditstart"));
		// An empty ball type is refused with MDBPEDITERR_NOBT, and the edit page stays open.
		mvc.perform(post("/reporter/mdbpeditinput/ok").param("balltype", "").param("pottype", "INVOICE").session(session)).andExpect(redirectedUrl("/reporter/mdbpeditstart"));
		assertEquals(TextUtil.text("MDBPEDITERR_NOBT"), session.getAttribute("ERROR"));
		mvc.perform(post("/reporter/mdbpeditinput/ok").param("balltype", "PAID").param("pottype", "INVOICE").session(session)).andExpect(redirectedUrl("/reporter/mdbpliststart"));
		assertEquals(1, links());

		// Created anew, it is refused as a duplicate; deleted, it is gone from the list.
		mvc.perform(get("/reporter/mdbplist/new/dummy/dummy").session(session));
		// The same ball type and pot type pair already exists, so it is refused as
		// MDBPEDITERR_DUPL.
		mvc.perform(post("/reporter/mdbpeditinput/ok").param("balltype", "PAID").param("pottype", "INVOICE").session(session)).andExpect(redirectedUrl("/reporter/mdbpeditstart"));
		assertEquals(TextUtil.text("MDBPEDITERR_DUPL"), session.getAttribute("ERROR"));
		// A link is deleted by its ball type and pot type in the path.
		mvc.perform(get("/reporter/mdbplist/delete/PAID/INVOICE").session(session)).andExpect(redirectedUrl("/reporter/mdbpliststart"));
		assertEquals(0, links());
	}

	// the number of rows of the link list page, filtered to the pot type INVOICE
	private int links() throws Exception {
		// The list filter is set through its form first, because the list page reads it when it
		// builds "bplist".
		mvc.perform(post("/reporter/mdbplistselform/ok").param("pottype", "INVOICE").session(session));
		return ((List<?>) mvc.perform(get("/reporter/mdbpliststart").session(session)).andReturn().getModelAndView().getModel().get("bplist")).size();
	}
}
