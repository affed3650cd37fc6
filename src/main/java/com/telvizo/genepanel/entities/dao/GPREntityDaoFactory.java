/*
 * Maps a DAO name to a DAO instance. TriageDao is the only name it knows, and each call returns a
 * new TriageDao.
 */
package com.telvizo.genepanel.entities.dao;

/**
 * Hands out the program's DAOs by name.
 */
public class GPREntityDaoFactory
{

    /** Returns the DAO named name, or null for an unknown name. */
    public IGPREntityDao getGPREntityDao(String name)
    {
        return "TriageDao".equals(name) ? new TriageDao() : null;
    }
}
