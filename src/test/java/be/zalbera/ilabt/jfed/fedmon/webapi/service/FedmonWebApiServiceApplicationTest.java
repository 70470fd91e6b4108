/*
 * Runs the whole service on config.yml against a PostgreSQL test database, with random ports and
 * logging off, then checks it over HTTP. It covers glimpse upserts and formats, creating, changing
 * and reading definitions, and the status codes for bad, unknown or foreign requests; UserDao and
 * the test-instance cache are also used directly. The tables are emptied once before all tests,
 * not between them, so rows persist from test to test. Each test therefore uses its own ids, and
 * it asserts with contains where rows from other tests may also show up.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.ServerGlimpseDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.TestDefinitionDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.TestInstanceDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.dao.UserDao;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestInstance;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.User;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.resource.SharedResourceCache;

import com.fasterxml.jackson.databind.JsonNode;

import io.dropwizard.jdbi.DBIFactory;
import io.dropwizard.testing.ConfigOverride;
import io.dropwizard.testing.junit.DropwizardAppRule;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/** The service started on config.yml, against the database webapi_test, called over HTTP. */
public class FedmonWebApiServiceApplicationTest {
    /**
     * Port 0 lets the server pick free ports, which are read back with getLocalPort.
     */
    @ClassRule
    public static final DropwizardAppRule<FedmonWebApiServiceConfiguration> RULE = new DropwizardAppRule<>(
            FedmonWebApiServiceApplication.class, "config.yml",
            ConfigOverride.config("database.url", "jdbc:postgresql://localhost:5432/webapi_test"),
            ConfigOverride.config("server.applicationConnectors[0].port", "0"),
            ConfigOverride.config("server.adminConnectors[0].port", "0"),
            ConfigOverride.config("logging.level", "OFF"));

    private static DBI dbi;

    @BeforeClass
    public static void emptyTables() {
        // A second DBI on the same data source, for setting up and checking rows behind the
        // service's back.
        dbi = new DBIFactory().build(RULE.getEnvironment(), RULE.getConfiguration().getDatabase(), "test");
        try (Handle handle = dbi.open()) {
            // The class rule has already started the service, whose schema script made these
            // tables, so they exist here to be emptied.
            handle.execute("TRUNCATE sfa_user, test_instance, test_definition, server_glimpse");
        }
    }

    private static Invocation.Builder request(String path) {
        return RULE.client().target("http://127.0.0.1:" + RULE.getLocalPort()).path(path).request();
    }

    private static JsonNode put(String path, String json) {
        return request(path).put(Entity.json(json), JsonNode.class);
    }

    private static JsonNode post(String json) {
        return request("testdefinition").post(Entity.json(json), JsonNode.class);
    }

    /** Sends a request with no User-Agent, from the local address given; answers the status line and body. */
    private static String raw(String from, String method, String path, String json) throws IOException {
        // Binding the local end to from makes the server see that remote address, which is what
        // the access check reads; port 0 picks any free local port.
        try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), RULE.getLocalPort(), InetAddress.getByName(from), 0)) {
            // HTTP/1.0 with no keep-alive makes the server close after its answer, so readAllBytes
            // ends. Content-Length counts chars, which equals bytes only for ASCII bodies such as
            // the ones used here.
            socket.getOutputStream().write((method + " /" + path + " HTTP/1.0\r\nContent-Type: application/json\r\n"
                    + "Content-Length: " + json.length() + "\r\n\r\n" + json).getBytes(StandardCharsets.UTF_8));
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void upsertKeepsTheSectionNotSent() {
        // The first put stores only the advertisement section and the second only health; the
        // answer must still show nodeCount 10, so the second put left it in place.
        put("serverglimpse/3", "{\"serverId\":3,\"advertisementInfo\":{\"nodeCount\":10,\"availableNodeCount\":4}}");
        JsonNode res = put("serverglimpse/3", "{\"serverId\":3,\"healthInfo\":{\"status\":\"OK\",\"message\":\"fine\"}}");

        assertThat(res.get("@id").asText()).isEqualTo("http://localhost:8080/serverglimpse/3");
        assertThat(res.at("/advertisementInfo/nodeCount").asInt()).isEqualTo(10);
        assertThat(res.at("/healthInfo/status").asText()).isEqualTo("OK");
    }

    @Test
    public void getAllListsTheStoredGlimpses() {
        put("serverglimpse/21", "{\"serverId\":21}");
        put("serverglimpse/22", "{\"serverId\":22}");

        // contains, not containsExactly, because other tests store glimpses too.
        assertThat(request("serverglimpse").get(JsonNode.class).findValuesAsText("serverId")).contains("21", "22");
    }

    @Test
    public void glimpseFormatFollowsUserAgent() throws IOException {
        put("serverglimpse/5", "{\"serverId\":5,\"healthInfo\":{\"status\":\"DOWN\"}}");

        assertThat(request("serverglimpse/5").get(JsonNode.class).at("/healthInfo/status").asText()).isEqualTo("DOWN");
        // The Jersey client gets the nested form, while raw sends no User-Agent and is expected to
        // get the flat ServerGlimpse_v1 form, with healthStatus at the top level and no @id.
        assertThat(raw("127.0.0.1", "GET", "serverglimpse/5", ""))
                .startsWith("HTTP/1.1 200").contains("\"healthStatus\":\"DOWN\"").doesNotContain("@id");
    }

    @Test
    public void postStoresTheDefinition() {
        JsonNode res = post("{\"id\":\"ping\",\"type\":\"ping\",\"maxTestDurationMs\":1000}");

        assertThat(res.get("@id").asText()).isEqualTo("http://localhost:8080/testdefinition/ping");
        // Read back through a DAO of its own, so the row is checked in the database rather than in
        // the service's cache.
        assertThat(dbi.onDemand(TestDefinitionDao.class).findById("ping").getMaxTestDurationMs()).isEqualTo(1000L);
    }

    @Test
    public void putChangesTheDefinition() {
        post("{\"id\":\"ssh\",\"type\":\"ssh\",\"maxTestDurationMs\":1000}");
        // Loads ssh into the service's cache first, so the last get shows that the put also
        // replaced the cached value.
        request("testdefinition/ssh").get(JsonNode.class);
        put("testdefinition/ssh", "{\"id\":\"ssh\",\"type\":\"ssh2\",\"maxTestDurationMs\":2000}");

        assertThat(request("testdefinition/ssh").get(JsonNode.class).get("type").asText()).isEqualTo("ssh2");
    }

    @Test
    public void getReadsDefinitionsFromTheDatabase() {
        try (Handle handle = dbi.open()) {
            // Columns are given by position: id, type, max_test_duration_ms. The row bypasses the
            // service, so both gets must reach the database.
            handle.execute("INSERT INTO test_definition VALUES ('login', 'login', 5)");
        }

        assertThat(request("testdefinition").get(JsonNode.class).findValuesAsText("@id"))
                .contains("http://localhost:8080/testdefinition/login");
        assertThat(request("testdefinition/login").get(JsonNode.class).get("maxTestDurationMs").asLong()).isEqualTo(5);
    }

    @Test
    public void deleteIsNotImplemented() {
        // From the allowed address both deletes answer 501, whether or not the object exists.
        assertThat(request("serverglimpse/3").delete().getStatus()).isEqualTo(501);
        assertThat(request("testdefinition/ping").delete().getStatus()).isEqualTo(501);
    }

    @Test
    public void userDaoStoresUsers() {
        UserDao userDao = dbi.onDemand(UserDao.class);
        userDao.insert(new User("u1", "alice", "urn:a", "pem1"));
        // The update matches on id and replaces the other three fields.
        userDao.update(new User("u1", "alice2", "urn:b", "pem2"));

        User user = userDao.findById("u1");
        assertThat(user.getUsername()).isEqualTo("alice2");
        assertThat(user.getAuthorityUrn()).isEqualTo("urn:b");
        assertThat(user.getPrivateKeyAndCertPem()).isEqualTo("pem2");
        assertThat(userDao.findById("nobody")).isNull();
        // sfa_user is emptied before the class and only this test writes to it, so findAll must
        // hold u1 alone.
        assertThat(userDao.findAll()).extracting(User::getId).containsExactly("u1");
    }

    @Test
    public void testInstanceCacheReadsInstancesWithLinks() {
        int id;
        try (Handle handle = dbi.open()) {
            handle.execute("INSERT INTO test_definition VALUES ('fetch', 'fetch', 5)");
            id = handle.createQuery("INSERT INTO test_instance (test_definition_id) VALUES ('fetch') RETURNING id")
                    .mapTo(Integer.class).first();
        }
        // A fresh cache, so nothing cached by the running service affects it; the raw type makes
        // this an unchecked assignment.
        SharedResourceCache.SingleResourceCache<Integer, TestInstance> cache = new SharedResourceCache(RULE.getConfiguration(),
                dbi.onDemand(TestInstanceDao.class), dbi.onDemand(TestDefinitionDao.class), dbi.onDemand(ServerGlimpseDao.class))
                .getTestInstanceCache();

        TestInstance instance = cache.getById(id);
        assertThat(instance.getUri()).isEqualTo("http://localhost:8080/testinstance/" + id);
        assertThat(instance.getTestDefinition().getUri()).isEqualTo("http://localhost:8080/testdefinition/fetch");
        // Only the foreign key was read, so the linked definition has a URI but a null type.
        assertThat(instance.getTestDefinition().getType()).isNull();
        assertThat(cache.getAll()).extracting(TestInstance::getId).contains(id);
        // An unknown id surfaces as NotFoundException, not as null.
        assertThatThrownBy(() -> cache.getById(-1)).isInstanceOf(NotFoundException.class);
    }

    @Test
    public void badRequestsAnswer400() throws IOException {
        // Each body lacks one of id, type or maxTestDurationMs.
        for (String json : new String[]{"{\"type\":\"a\",\"maxTestDurationMs\":1}", "{\"id\":\"a\",\"maxTestDurationMs\":1}", "{\"id\":\"a\",\"type\":\"a\"}"})
            assertThat(request("testdefinition").post(Entity.json(json)).getStatus()).as(json).isEqualTo(400);
        // Definition b must exist so the puts below fail on their content: a missing id, an id
        // other than the path's, a missing type or a missing duration.
        post("{\"id\":\"b\",\"type\":\"b\",\"maxTestDurationMs\":1}");
        for (String json : new String[]{"{\"type\":\"b\",\"maxTestDurationMs\":1}", "{\"id\":\"c\",\"type\":\"b\",\"maxTestDurationMs\":1}",
                "{\"id\":\"b\",\"maxTestDurationMs\":1}", "{\"id\":\"b\",\"type\":\"b\"}"})
            assertThat(request("testdefinition/b").put(Entity.json(json)).getStatus()).as(json).isEqualTo(400);
        // A serverId other than the path's, and a body with no serverId, are both rejected.
        assertThat(request("serverglimpse/6").put(Entity.json("{\"serverId\":7}")).getStatus()).isEqualTo(400);
        assertThat(request("serverglimpse/6").put(Entity.json("{}")).getStatus()).isEqualTo(400);
        // An empty body sent without User-Agent is also rejected, on both resources.
        assertThat(raw("127.0.0.1", "PUT", "testdefinition/b", "")).startsWith("HTTP/1.1 400");
        assertThat(raw("127.0.0.1", "PUT", "serverglimpse/6", "")).startsWith("HTTP/1.1 400");
    }

    @Test
    public void unknownIdsAnswer404() {
        assertThat(request("serverglimpse/404").get().getStatus()).isEqualTo(404);
        assertThat(request("testdefinition/unknown").get().getStatus()).isEqualTo(404);
    }

    @Test
    public void otherClientAddressesAnswer403() throws IOException {
        // Access is checked before the body, which here would answer 400.
        assertThat(raw("127.0.0.2", "PUT", "serverglimpse/8", "{\"serverId\":9}")).startsWith("HTTP/1.1 403");
        assertThat(raw("127.0.0.2", "POST", "testdefinition", "{}")).startsWith("HTTP/1.1 403");
        assertThat(raw("127.0.0.2", "DELETE", "serverglimpse/8", "")).startsWith("HTTP/1.1 403");
    }
}
