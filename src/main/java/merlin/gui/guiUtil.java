package merlin.gui;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.prefs.Preferences;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.filechooser.FileFilter;

import merlin.Intl;
import merlin.MerlinPrefs;

public class guiUtil {

    /**
     * Shows an open-file chooser with the given filters, starting in the folder stored under
     * prefKey.
     *
     * @return the chosen file, after its folder is stored under prefKey, or null if the user cancelled
     */
    public static File getOpenFile(Component parent, String prefKey, FileFilter[] filters) {
        final Preferences prefs = Preferences.userNodeForPackage(MerlinPrefs.class);
        final String lastDir = prefs.get(prefKey,null);
        final JFileChooser chooser = new JFileChooser(lastDir);
        for(FileFilter filter : filters)chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filters[0]);
        if(chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)return null;
        final File file = chooser.getSelectedFile();
        prefs.put(prefKey,file.getAbsoluteFile().getParent());
        return file;
    }

    /**
     * Shows the HTML in a message dialog. Its links open their target through java.awt.Desktop.
     */
    public static void showHTMLMessageDialog(Component parent, String title, String html) {
        final JEditorPane pane = new JEditorPane("text/html",html);
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.addHyperlinkListener(e -> {
            if(e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null)return;
            try {
                Desktop.getDesktop().browse(e.getURL().toURI());
            } catch (IOException | URISyntaxException | UnsupportedOperationException ex) {
                showError(pane,Intl.intl("The link could not be opened."),title,ex);
            }
        });
        JOptionPane.showMessageDialog(parent,pane,title,JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows an error dialog with the message and the exception's own message.
     */
    public static void showError(Component parent, String message, String title, Exception e) {
        JOptionPane.showMessageDialog(parent,message + "\n" + e.getMessage(),title,JOptionPane.ERROR_MESSAGE);
    }
}
