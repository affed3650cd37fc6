package com.telvizo.framework.main;

import javax.swing.JFrame;

/**
 * The program's main window.
 */
public class MainApp
{
    /** The owner of the program's dialogs. */
    public static JFrame mainFrame;
}
