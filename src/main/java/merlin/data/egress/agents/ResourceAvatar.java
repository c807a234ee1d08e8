package merlin.data.egress.agents;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import merlin.Intl;

public class ResourceAvatar {

    public static enum Type {
        OCCUPANT("occupants"),
        PROP("props");

        /** The filters of the import file chooser. */
        public final FileFilter[] fileFilters = {new FileNameExtensionFilter(Intl.intl("FBX Model Files (*.fbx)"),"fbx")};
        /** The default preview image shipped with the program for this type. */
        public final File defPreviewImg;
        /** Shipped with the program, relative to the folder it runs from. */
        private final File d_shippedDir;

        private Type(String dirName) {
            d_shippedDir = new File("avatars",dirName);
            defPreviewImg = new File(d_shippedDir,"preview.png");
        }
    }

    /**
     * The folders that hold avatars of the given type: the user's own first (the shipped folder's
     * path under merlin in the user's home folder), then the one shipped with the program.
     *
     * @param create   whether to make the user's folder when it is missing
     */
    public static List<File> getAvatarDirs(boolean create, Type type) {
        final File userDir = new File(new File(System.getProperty("user.home"),"merlin"),type.d_shippedDir.getPath());
        if(create && !userDir.exists())userDir.mkdirs();
        return Arrays.asList(userDir,type.d_shippedDir);
    }
}
