/*
 * Loads properties files from disk. readFile first looks up the file's path in the pipeline
 * settings, and read does the loading.
 */
package com.telvizo.genepanel.utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the program's properties files.
 */
public class PropertyFileReaderWriter
{

    /**
     * Loads the file whose path the pipeline settings hold under key.
     */
    public static Properties readFile(String key)
    {
        return read(PipelineUtil.getProperty(key));
    }

    /**
     * Loads a properties file; an absent or unreadable file gives empty Properties.
     */
    public static Properties read(String path)
    {
        Properties properties = new Properties();
        // A null path, such as an unset key passed through readFile, returns empty Properties
        // without touching the disk.
        if (path == null)
        {
            return properties;
        }
        try (InputStream in = new FileInputStream(path))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            // Read errors go only to standard output; the returned Properties may hold entries
            // loaded before the failure.
            System.out.println("Cannot read " + path + ": " + e.getMessage());
        }
        return properties;
    }
}
