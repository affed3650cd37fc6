/*
 * Declares the one write operation that DAOs from GPREntityDaoFactory offer, in which callers pick
 * a statement by name and supply its positional values.
 */
package com.telvizo.genepanel.entities.dao;

import java.sql.Connection;

public interface IGPREntityDao
{

    /**
     * Runs the named SQL with values as its parameters and returns the count of rows it changed.
     * A null connection makes the DAO open, and close, one of its own; entity is the object the
     * update concerns, which named SQL does not need.
     */
    int updateEntityData(Connection connection, String queryName, Object[] values, Object entity);
}
