/*
 * Builds the main window on the Swing event thread and gives it a menu of two commands: a
 * connection test and an export of chosen job folders. Each menu action gathers its inputs into a
 * Commons Chain ContextBase and passes a Work subclass to run. run executes the worker on a new
 * named thread, which leaves the event thread free to paint the worker's progress dialog.
 * mainFrame is the shared owner that Work and GenePanelUtility use for their dialogs, and it stays
 * null until createMainFrame has run.
 */
package com.telvizo.framework.main;

import com.telvizo.framework.command.Work;
import com.telvizo.framework.worker.CartageniaTestConnectionWorker;
import com.telvizo.framework.worker.CartageniaUploadWorker;
import com.telvizo.genepanel.proxy.ProxyUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.util.CartageniaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ContextBase;

/**
 * The program's main window, with the Cartagenia commands in its menu.
 */
public class MainApp
{
    /** The owner of the program's dialogs. */
    public static JFrame mainFrame;

    public static void main(String[] args)
    {
        // All Swing construction goes through invokeLater, so mainFrame is assigned on the event
        // thread.
        SwingUtilities.invokeLater(MainApp::createMainFrame);
    }

    private static void createMainFrame()
    {
        mainFrame = new JFrame(Messages.getMessage(150000));
        // The component name lets GenePanelUtility.getDialogOwnerFrame find this frame by the name
        // "mainFrame".
        mainFrame.setName("mainFrame");
        JMenu menu = new JMenu("Cartagenia");
        JMenuItem testConnection = new JMenuItem("Test Connection");
        testConnection.addActionListener(e -> testConnection());
        menu.add(testConnection);
        JMenuItem export = new JMenuItem("Export to Cartagenia...");
        export.addActionListener(e -> exportToCartagenia());
        menu.add(export);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        mainFrame.setJMenuBar(menuBar);
        // Closing the window ends the JVM, including any worker thread that is still running.
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.setSize(800, 600);
        mainFrame.setLocationRelativeTo(null);
        mainFrame.setVisible(true);
    }

    private static void testConnection()
    {
        Properties properties = CartageniaUtil.getProperties();
        Context context = new ContextBase();
        // Copies these four settings into the context under their own keys, unchanged.
        for (String key : new String[] { "USERNAME", "CLIENT_KEY", "CLIENT_SECRET", "BENCH_AUTH_URL" })
        {
            context.put(key, properties.getProperty(key));
        }
        // The settings file keeps the password in encoded form, so it is decoded with
        // ProxyUtil.decryptPass before it goes into the context.
        context.put("PASSWORD", ProxyUtil.decryptPass(properties.getProperty("PASSWORD")));
        run(new CartageniaTestConnectionWorker(), context);
    }

    private static void exportToCartagenia()
    {
        // The chooser starts in the working directory and accepts only folders, several at once,
        // each one a job folder.
        JFileChooser chooser = new JFileChooser(new File("."));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        // Cancelling, or approving with nothing selected, returns here without starting a worker.
        if (chooser.showOpenDialog(mainFrame) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFiles().length == 0)
        {
            return;
        }
        ArrayList<String> jobFolders = new ArrayList<String>();
        for (File folder : chooser.getSelectedFiles())
        {
            // Paths are made absolute when the user selects them, so later code does not depend on
            // the working directory.
            jobFolders.add(folder.getAbsolutePath());
        }
        Context context = new ContextBase();
        context.put("PARENT", mainFrame);
        context.put("SELECTED_JOB_FOLDERS", jobFolders);
        run(new CartageniaUploadWorker(), context);
    }

    /** Runs the worker off the Swing event thread, so that its progress dialog shows. */
    private static void run(Work work, Context context)
    {
        // Exceptions from execute are only printed, so the user sees no error dialog from here;
        // Work's finally block still closes the progress dialog. The thread takes the worker's
        // class name.
        new Thread(() -> {
            try
            {
                work.execute(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }, work.getClass().getSimpleName()).start();
    }
}
