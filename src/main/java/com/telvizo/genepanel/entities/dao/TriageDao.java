/*
 * Runs named statements against the triage database over plain JDBC. QUERIES holds the only known
 * name, an insert into TRIAGE_AUDIT with seven positional parameters. A connection from the caller
 * is used as given and left open. A null connection makes the DAO open one from TRIAGE_DB_URL for
 * this single statement and close it afterwards. Any SQLException leaves the method unchecked,
 * wrapped in IllegalStateException.
 */
package com.telvizo.genepanel.entities.dao;

import com.telvizo.genepanel.utility.PipelineUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

/**
 * The triage database, at the JDBC URL the pipeline settings hold under TRIAGE_DB_URL.
 */
public class TriageDao implements IGPREntityDao
{
    /**
     * There are seven placeholders, so values must list job id, action, user id, description,
     * action time, comments and file name in that order.
     */
    private static final Map<String, String> QUERIES = Collections.singletonMap("INSERT_INTO_TRIAGE_AUDIT",
            "INSERT INTO TRIAGE_AUDIT (JOB_ID, ACTION, USER_ID, DESCRIPTION, ACTION_TIME, COMMENTS, FILE_NAME)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?)");

    @Override
    public int updateEntityData(Connection connection, String queryName, Object[] values, Object entity)
    {
        String sql = QUERIES.get(queryName);
        try
        {
            Connection db = connection != null ? connection : DriverManager.getConnection(PipelineUtil.getProperty("TRIAGE_DB_URL"));
            try (PreparedStatement statement = db.prepareStatement(sql))
            {
                for (int i = 0; i < values.length; i++)
                {
                    // JDBC numbers parameters from one, so values[0] binds parameter 1.
                    statement.setObject(i + 1, values[i]);
                }
                return statement.executeUpdate();
            }
            finally
            {
                // Only a connection opened here is closed; the caller keeps ownership of the one
                // it passed.
                if (connection == null)
                {
                    db.close();
                }
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
