/*
 * Closes every option dialog the program shows and keeps its message text, so a test never blocks
 * on a modal window. From construction until close, a Swing timer fires every 50 ms on the event
 * dispatch thread and searches each showing window for a JOptionPane. If it finds one, it joins
 * the pane's message into one entry of texts and disposes the window. The test thread reads texts
 * through await, so the list is shared between two threads. takeStatusRows runs separately on
 * demand and disposes the dialogs it reads.
 */
package com.telvizo.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Timer;

/** Closes the option dialogs the code opens, keeping their text, and reads the upload status table. */
public class Dialogs implements AutoCloseable
{
    /**
     * Written by the timer and read or cleared by the test thread, hence the synchronized list;
     * each entry is one dialog's message parts joined by newlines and trimmed.
     */
    public final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
    private final Timer timer = new Timer(50, e -> closeOptionDialogs());

    public Dialogs()
    {
        timer.start();
    }

    private void closeOptionDialogs()
    {
        for (Window window : Window.getWindows())
        {
            JOptionPane pane = find(window, JOptionPane.class);
            // Window.getWindows can still list disposed dialogs, and isShowing keeps a dialog from
            // being recorded again on a later tick.
            if (window.isShowing() && pane != null)
            {
                Object message = pane.getMessage();
                StringBuilder text = new StringBuilder();
                // A message may be one object or an array; check boxes give their label, so
                // {"Failed", box "Retry"} yields "Failed\nRetry".
                for (Object part : message instanceof Object[] ? (Object[]) message : new Object[] { message })
                    text.append(part instanceof JCheckBox ? ((JCheckBox) part).getText() : part).append('\n');
                texts.add(text.toString().trim());
                window.dispose();
            }
        }
    }

    /**
     * Depth-first and the component itself first; gives the first match or null.
     */
    private static <T> T find(Component component, Class<T> type)
    {
        if (type.isInstance(component))
            return type.cast(component);
        if (component instanceof Container)
            for (Component child : ((Container) component).getComponents())
            {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Waits up to 20 s until count texts are kept, and returns them. */
    public List<String> await(int count) throws InterruptedException
    {
        // At most 400 sleeps of 50 ms, 20 s; returns a copy of what arrived even if short, so the
        // caller's assertion shows it.
        for (int i = 0; i < 400 && texts.size() < count; i++)
            Thread.sleep(50);
        return new ArrayList<String>(texts);
    }

    /** The rows (sample, status) of the showing status tables, which are then closed. */
    public List<String> takeStatusRows(String title)
    {
        List<String> rows = new ArrayList<String>();
        for (Window window : Window.getWindows())
        {
            if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle()))
            {
                JTable table = find(window, JTable.class);
                // A dialog with the given title must hold a JTable; columns 1 and 2 become "jobM:
                // Done" for values jobM and Done.
                for (int row = 0; row < table.getRowCount(); row++)
                    rows.add(table.getValueAt(row, 1).toString().trim() + ": " + table.getValueAt(row, 2).toString().trim());
                window.dispose();
            }
        }
        // Sorting makes the result independent of window and row order.
        Collections.sort(rows);
        return rows;
    }

    @Override
    public void close()
    {
        timer.stop();
    }
}
