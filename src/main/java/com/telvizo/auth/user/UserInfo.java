/*
 * Holds one user's id, domain and user name, set once in the constructor and never changed;
 * MostUsedBeans fills id and user name with the same operating-system account name.
 */
package com.telvizo.auth.user;

/**
 * The signed-in user.
 */
public class UserInfo
{
    private final String id;
    private final String domain;
    private final String userName;

    public UserInfo(String id, String domain, String userName)
    {
        this.id = id;
        this.domain = domain;
        this.userName = userName;
    }

    public String getId()
    {
        return id;
    }

    public String getDomain()
    {
        return domain;
    }

    public String getUserName()
    {
        return userName;
    }
}
