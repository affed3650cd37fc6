/*
 * Loads a numbered message catalogue once, when the class is first used, from the classpath
 * resource messages.properties in this package, and looks messages up by number. applyPattern
 * fills MessageFormat placeholders such as {0} from the given strings.
 */
package com.telvizo.genepanel.utility;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The numbered message catalogue, messages.properties beside this class.
 */
public class Messages
{
    private static final Properties catalogue = new Properties();

    static
    {
        try (InputStream in = Messages.class.getResourceAsStream("messages.properties"))
        {
            catalogue.load(in);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /** Returns the message numbered number, or the number itself when the catalogue lacks it. */
    public static String getMessage(int number)
    {
        return catalogue.getProperty(String.valueOf(number), String.valueOf(number));
    }

    public static String applyPattern(int number, String[] arguments)
    {
        // For example, a message text Missing: {0} with argument x gives Missing: x. Single quotes
        // act as MessageFormat quoting, so a literal apostrophe in the catalogue must be doubled.
        return MessageFormat.format(getMessage(number), (Object[]) arguments);
    }
}
