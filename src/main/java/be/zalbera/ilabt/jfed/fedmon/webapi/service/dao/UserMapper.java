/*
 * Builds a User from one row's id, username, user_authority_urn and pem columns.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.dao;

import be.zalbera.ilabt.jfed.fedmon.webapi.service.json.User;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class UserMapper implements ResultSetMapper<User> {
    @Override
    public User map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        // The constructor takes its values by position, so this order must match User's
        // parameters.
        return new User(r.getString("id"), r.getString("username"), r.getString("user_authority_urn"), r.getString("pem"));
    }
}
