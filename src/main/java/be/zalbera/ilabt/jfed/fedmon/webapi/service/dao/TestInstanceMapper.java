/*
 * Builds a TestInstance, with no URI set, from one test_instance row.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.dao;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestDefinitionBuilder;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestInstance;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestInstanceBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/** The testDefinition of the instance is a link that holds only its id. */
public class TestInstanceMapper implements ResultSetMapper<TestInstance> {
    @Override
    public TestInstance map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // Only the foreign key is read, so the linked definition has a null type, duration and
        // URI; a NULL test_definition_id gives a definition whose id is null, not a null link.
        return new TestInstanceBuilder()
                .setId(r.getInt("id"))
                .setTestDefinition(new TestDefinitionBuilder().setId(r.getString("test_definition_id")).create())
                .create();
    }
}
