/*
 * Holds two process-wide shared objects: a DAO factory created when the class loads, and a
 * UserInfo built on first request and cached afterwards. getUserInfo is synchronized, so
 * concurrent first calls still build a single UserInfo.
 */
package com.telvizo.genepanel.bean.utils;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.entities.dao.GPREntityDaoFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The program's shared objects. Sign-in is not part of this program, so the user is the
 * operating-system account, with this host's name as domain.
 */
public class MostUsedBeans
{
    private static final GPREntityDaoFactory daoFactory = new GPREntityDaoFactory();
    private static UserInfo userInfo;

    public static synchronized UserInfo getUserInfo()
    {
        if (userInfo == null)
        {
            String host;
            try
            {
                host = InetAddress.getLocalHost().getHostName();
            }
            catch (UnknownHostException e)
            {
                // When the local host name cannot be resolved, the domain becomes the literal text
                // localhost.
                host = "localhost";
            }
            String user = System.getProperty("user.name");
            // The account name serves as both id and user name. For example, user.name analyst on
            // host ws1 gives id analyst, domain ws1 and user name analyst.
            userInfo = new UserInfo(user, host, user);
        }
        return userInfo;
    }

    public static GPREntityDaoFactory getIgprFactoryInstance()
    {
        return daoFactory;
    }
}
