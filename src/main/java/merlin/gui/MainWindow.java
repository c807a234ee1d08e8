/*
 * Starts the desktop window on the Swing event thread. Its one menu holds an item for each avatar
 * type, and each item runs the import for that type with the frame as the parent of its dialogs.
 */
package merlin.gui;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import merlin.Intl;
import merlin.data.egress.agents.AvatarImportUtil;
import merlin.data.egress.agents.ResourceAvatar;

/**
 * The desktop program's start: a window whose menu imports an avatar model of each type.
 */
public class MainWindow {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            final JFrame frame = new JFrame("Merlin");
            final JMenu menu = new JMenu(Intl.intl("Import Avatar Model"));
            // Items are labelled with the enum constant's name, which is not translated.
            for(ResourceAvatar.Type type : ResourceAvatar.Type.values()){
                final JMenuItem item = new JMenuItem(type.name());
                // The import's true/false result is ignored here.
                item.addActionListener(e -> AvatarImportUtil.importFBXModel(frame,type));
                menu.add(item);
            }
            final JMenuBar menuBar = new JMenuBar();
            menuBar.add(menu);
            frame.setJMenuBar(menuBar);
            // Closing the window ends the program.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(480,320);
            frame.setVisible(true);
        });
    }
}
