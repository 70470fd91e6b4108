/*
 * Maps the test_definition table to TestDefinition objects: lookups by id or of all rows, plus an
 * insert and an update that bind the object's getters by name.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.dao;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.TestDefinition;

import java.util.List;

import org.skife.jdbi.v2.sqlobject.Bind;
import org.skife.jdbi.v2.sqlobject.BindBean;
import org.skife.jdbi.v2.sqlobject.SqlQuery;
import org.skife.jdbi.v2.sqlobject.SqlUpdate;
import org.skife.jdbi.v2.sqlobject.customizers.RegisterMapper;

/** JDBI DAO for TestDefinition database.
 */
@RegisterMapper(TestDefinitionMapper.class)
public interface TestDefinitionDao {
    /** Returns null when no row has this id. */
    @SqlQuery("SELECT id,type,max_test_duration_ms FROM test_definition WHERE id=:id")
    TestDefinition findById(@Bind("id") String id);

    @SqlQuery("SELECT id,type,max_test_duration_ms FROM test_definition")
    List<TestDefinition> findAll();

    /**
     * The bean's getId, getType and getMaxTestDurationMs fill :id, :type and :maxTestDurationMs.
     */
    @SqlUpdate("INSERT INTO test_definition (id,type,max_test_duration_ms) VALUES (:id,:type,:maxTestDurationMs)")
    void insert(@BindBean TestDefinition testDefinition);

    /**
     * An id with no row updates nothing and raises no error; the id itself is never changed.
     */
    @SqlUpdate("UPDATE test_definition SET type=:type, max_test_duration_ms=:maxTestDurationMs WHERE id=:id")
    void update(@BindBean TestDefinition testDefinition);
}
