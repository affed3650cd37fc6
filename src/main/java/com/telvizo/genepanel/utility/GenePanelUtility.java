/*
 * Finds an owner for dialogs among the application's frames by component name. It falls back to
 * MainApp.mainFrame, which is null before the main window exists.
 */
package com.telvizo.genepanel.utility;

import com.telvizo.framework.main.MainApp;

import java.awt.Frame;

public class GenePanelUtility
{

    /** The showing frame named name, else the main window. */
    public static Frame getDialogOwnerFrame(String name)
    {
        for (Frame frame : Frame.getFrames())
        {
            // Only showing frames count, and the first match in Frame.getFrames order wins.
            if (frame.isShowing() && frame.getName().equals(name))
            {
                return frame;
            }
        }
        return MainApp.mainFrame;
    }

    public static Frame getDialogOwnerFrameUploadStatus(String name)
    {
        return getDialogOwnerFrame(name);
    }
}
