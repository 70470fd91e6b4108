/*
 * Builds a TestDefinition from the id, type and max_test_duration_ms columns of one row, leaving
 * its URI unset.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.dao;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestDefinition;
import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestDefinitionBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class TestDefinitionMapper implements ResultSetMapper<TestDefinition> {
    @Override
    public TestDefinition map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // The duration is read as a Long object, so a SQL NULL stays null instead of becoming 0.
        return new TestDefinitionBuilder()
                .setId(r.getString("id"))
                .setType(r.getString("type"))
                .setMaxTestDurationMs(r.getObject("max_test_duration_ms", Long.class))
                .create();
    }
}
