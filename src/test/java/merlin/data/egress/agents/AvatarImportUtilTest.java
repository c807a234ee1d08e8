/*
 * Drives AvatarImportUtil.importFBXModel through its real Swing dialogs. The import runs on the
 * event thread while the test thread finds each dialog as it appears and answers it there. With
 * user.home pointed at a temporary folder, the tests check what an accepted import copies and
 * writes for each type, that a cancelled chooser creates no folder, and that a failed copy ends in
 * an error dialog.
 */
package merlin.data.egress.agents;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (xvfb-run): it answers the real dialogs.
 */
class AvatarImportUtilTest {
    @TempDir
    File d_home;

    @BeforeEach
    void pointHomeAtTempDir() {
        // getAvatarDirs reads user.home on every call, so each import lands in this test's own
        // folder.
        System.setProperty("user.home", d_home.getPath());
    }

    /** Starts the import on the event thread, answers the chooser, then each dialog that follows. */
    @SafeVarargs
    private static boolean importAnswering(ResourceAvatar.Type type, Consumer<JFileChooser> chooser,
            Consumer<JOptionPane>... dialogs) throws Exception {
        final CompletableFuture<Boolean> result = new CompletableFuture<>();
        // The import is queued rather than called directly, so the test thread stays free to
        // answer the modal dialogs it opens.
        SwingUtilities.invokeLater(() -> result.complete(AvatarImportUtil.importFBXModel(null, type)));
        answer(JFileChooser.class, chooser);
        for (Consumer<JOptionPane> dialog : dialogs) {
            answer(JOptionPane.class, dialog);
        }
        // Waits up to 10 s for the import to return once every answer has been given.
        return result.get(10, TimeUnit.SECONDS);
    }

    private static <T extends Component> void answer(Class<T> type, Consumer<T> answer) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 s), before failing.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // Hidden windows, such as a dialog already answered, are skipped.
                final T found = window.isShowing() ? find(window, type) : null;
                if (found != null) {
                    // The answer runs on the event thread, as Swing requires. invokeAndWait lets
                    // it finish before the next dialog is looked for.
                    SwingUtilities.invokeAndWait(() -> answer.accept(found));
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " was shown");
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            // Depth-first search: a component of the type is returned, otherwise its children are
            // searched, and the first match wins.
            final T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void importCopiesModelBeaAndPreview() throws Exception {
        // The name has two dots; the expected folder man.v2 and the file man.v2.bea drop only the
        // last extension.
        final File model = new File(d_home, "man.v2.fbx");
        Files.writeString(model.toPath(), "model bytes");
        for (ResourceAvatar.Type type : ResourceAvatar.Type.values()) {
            final String[] message = new String[1];
            assertTrue(importAnswering(type, chooser -> {
                chooser.setSelectedFile(model);
                chooser.approveSelection();
            }, pane -> {
                // The confirmation's HTML is kept to check that it names the new folder.
                message[0] = find(pane, JEditorPane.class).getText();
                pane.setValue(JOptionPane.OK_OPTION);
            }));

            // The user's folder is the first one getAvatarDirs returns; passing false keeps the
            // lookup from creating it.
            final File dir = new File(ResourceAvatar.getAvatarDirs(false, type).get(0), "man.v2");
            assertTrue(dir.getPath().startsWith(d_home.getPath()), dir.getPath());
            assertTrue(message[0].contains(dir.getCanonicalPath()), message[0]);
            assertEquals("model bytes", Files.readString(new File(dir, "man.v2.fbx").toPath()));
            // defPreviewImg is a path relative to the working folder, so the test must run where
            // the shipped avatars folder is.
            assertArrayEquals(Files.readAllBytes(type.defPreviewImg.toPath()), Files.readAllBytes(new File(dir, "preview.png").toPath()));
            final String bea = Files.readString(new File(dir, "man.v2.bea").toPath());
            // The .bea file opens with a MESH block naming the copied model, followed by an
            // ANIMATIONS block.
            assertTrue(bea.startsWith("MESH {\n    \"man.v2.fbx\" 1.0\n}\nANIMATIONS {\n"), bea);
            // Occupant models get animations, MOVEFORWARD among them; props get an empty
            // ANIMATIONS block.
            assertEquals(type == ResourceAvatar.Type.OCCUPANT, bea.contains("MOVEFORWARD {"), bea);
            assertEquals(type == ResourceAvatar.Type.OCCUPANT, !bea.endsWith("ANIMATIONS {\n}\n"), bea);
        }
    }

    @Test
    void cancelledChooserImportsNothing() throws Exception {
        assertFalse(importAnswering(ResourceAvatar.Type.OCCUPANT, JFileChooser::cancelSelection));
        // A cancelled chooser creates nothing under the home folder.
        assertFalse(new File(d_home, "merlin").exists());
    }

    @Test
    void ioFailureShowsErrorDialog() throws Exception {
        // A file where the user's avatar folder should go makes the copy fail.
        final File model = new File(d_home, "man.fbx");
        Files.writeString(model.toPath(), "model bytes");
        Files.writeString(new File(d_home, "merlin").toPath(), "not a folder");
        final int[] messageType = new int[1];
        assertFalse(importAnswering(ResourceAvatar.Type.PROP, chooser -> {
            chooser.setSelectedFile(model);
            chooser.approveSelection();
        }, pane -> {
            messageType[0] = pane.getMessageType();
            pane.setValue(JOptionPane.OK_OPTION);
        }));
        // The only dialog shown after the chooser is an error dialog, and the import reports
        // failure.
        assertEquals(JOptionPane.ERROR_MESSAGE, messageType[0]);
    }
}
