/*
 * Runs a unit of work while a small progress dialog shows over the main window. execute builds and
 * shows an indeterminate progress dialog titled with the concrete class's simple name, runs the
 * subclass's doJob with the chain Context, and disposes the dialog in a finally block, so the
 * dialog closes even when doJob throws. Show and hide are synchronized on the instance and share
 * the single progressDialog field.
 */
package com.telvizo.framework.command;

import com.telvizo.framework.main.MainApp;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * The base of the program's workers. execute shows a small progress dialog over the main window
 * while doJob runs.
 */
public abstract class Work implements Command
{
    /**
     * Set by showProgressDialog and cleared by hideProgressDialog, so it is non-null only while a
     * dialog is up.
     */
    private JDialog progressDialog;

    @Override
    public boolean execute(Context context) throws Exception
    {
        showProgressDialog();
        try
        {
            // doJob's result becomes execute's result; in Commons Chain, true means processing of
            // the chain is complete.
            return doJob(context);
        }
        finally
        {
            hideProgressDialog();
        }
    }

    public abstract boolean doJob(Context context);

    private synchronized void showProgressDialog()
    {
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Please wait..."), BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        // The owner is MainApp.mainFrame, which is null until the main window exists. The title is
        // the subclass's simple name, such as CartageniaUploadWorker.
        progressDialog = new JDialog(MainApp.mainFrame, getClass().getSimpleName());
        progressDialog.getContentPane().add(panel);
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(MainApp.mainFrame);
        // A JDialog built with this constructor is modeless, so setVisible returns at once and
        // execute goes on to doJob while the dialog shows.
        progressDialog.setVisible(true);
    }

    /** Hides the progress dialog; does nothing when none is shown. */
    public synchronized void hideProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dispose();
            progressDialog = null;
        }
    }
}
