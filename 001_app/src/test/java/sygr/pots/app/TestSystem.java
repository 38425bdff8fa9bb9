package sygr.pots.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import sygr.pots.app.controller.common.LoginController;
import sygr.pots.app.controller.common.SetupController;
import sygr.pots.app.util.ExternalClassUtil;
import sygr.pots.app.util.Ident;
import sygr.pots.extensions.PluginInterface;

/**
 * Test helpers: a system set up as BUNCH on a fresh MariaDB schema (account pots/pots) through the
 * setup and login controllers, the way a user sets it up, and requests on its controllers.
 */
public class TestSystem {

	public static final String DBURL = "jdbc:mariadb://localhost:3306/";

	/**
	 * Removes config.json, db.json and the schema, so the next Ident starts unconfigured.
	 */
	public static void clean(String schema) throws Exception {
		new File("config.json").delete();
		new File("db.json").delete();
		sql("DROP DATABASE IF EXISTS `" + schema + "`");
	}

	/**
	 * Runs one SQL statement on the MariaDB server, outside any schema.
	 */
	public static void sql(String s) throws Exception {
		try (Connection c = DriverManager.getConnection(DBURL, "pots", "pots"); Statement st = c.createStatement()) {
			st.execute(s);
		}
	}

	/**
	 * Compiles the sample plug-in of stubs/sampleplugin against the plug-in API into lib/ beside
	 * the classes folder, where the loader looks.
	 */
	public static void sampleJar() throws Exception {
		File jar = new File(new File(ExternalClassUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "lib/sampleplugin.jar");
		File dir = new File(System.getProperty("basedir"), "../stubs/sampleplugin/src/main/java/sygr/pots/sample");
		String api = new File(PluginInterface.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Path out = Files.createTempDirectory("sampleplugin");
		ArrayList<String> args = new ArrayList<>(List.of("-cp", api, "-d", out.toString()));
		for (File f : dir.listFiles()) args.add(f.getPath());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		jar.getParentFile().mkdirs();
		try (JarOutputStream jo = new JarOutputStream(new FileOutputStream(jar))) {
			for (File c : out.resolve("sygr/pots/sample").toFile().listFiles()) {
				jo.putNextEntry(new JarEntry("sygr/pots/sample/" + c.getName()));
				jo.write(Files.readAllBytes(c.toPath()));
				jo.closeEntry();
			}
		}
	}

	public static ObjectMapper mapper() {
		return new ObjectMapper().registerModule(new JavaTimeModule()).disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
	}

	/**
	 * MockMvc on the given controllers, with the views resolved as the application does.
	 */
	public static MockMvc mvc(Object... controllers) {
		InternalResourceViewResolver vr = new InternalResourceViewResolver("/WEB-INF/jsp/", ".jsp");
		return MockMvcBuilders.standaloneSetup(controllers).setViewResolvers(vr).build();
	}

	/**
	 * The setup form of a new BUNCH with its database on the schema.
	 */
	public static MockHttpServletRequestBuilder bunchSetup(String schema, String sysid) {
		return setup("bunch", schema, sysid);
	}

	/**
	 * The setup form of the decision (bunch, regio, join) with the database on the schema.
	 */
	public static MockHttpServletRequestBuilder setup(String decision, String schema, String sysid) {
		return post("/setup/input/" + decision + "/ok").param("sysid", sysid).param("sysname", sysid + " system").param("adminpw1", "secret")
				.param("adminpw2", "secret").param("url", "http://localhost:8080").param("app", "/app").param("dbname", "DB1")
				.param("dbtype", "SQLM").param("dburl", DBURL).param("dbschema", schema).param("dbuser", "pots").param("dbpassword", "pots")
				.param("setupdb", "true").param("servername", "localhost");
	}

	/**
	 * A new BUNCH (id B1, admin password "secret") on a fresh schema, set up through the setup
	 * controller; the caller destroys it.
	 */
	public static Ident bunch(String schema) throws Exception {
		clean(schema);
		Ident ident = new Ident(mapper());
		mvc(new SetupController(ident)).perform(bunchSetup(schema, "B1").session(new MockHttpSession()));
		return ident;
	}

	/**
	 * A session in which the user has signed in through the login controller.
	 */
	public static MockHttpSession login(Ident ident, String user, String password) throws Exception {
		MockHttpSession session = new MockHttpSession();
		mvc(new LoginController(ident)).perform(post("/logininput/ok").param("username", user).param("password", password).session(session));
		return session;
	}
}
