/*
 * Imports a user-chosen avatar model into the local avatar library so it can be loaded later.
 * importFBXModel drives the steps in order: pick a file, copy it into a new directory under the
 * first avatar directory for the type, write a .bea descriptor built by getBEAFileText, copy the
 * type's default preview image, then show a dialog linking to the directory. An IOException in any
 * step is reported in an error dialog and gives false. Files written by earlier steps are left in
 * place.
 */
package merlin.data.egress.agents;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import merlin.Intl;
import merlin.MerlinPrefs;
import merlin.gui.guiUtil;

import thunderheadeng.io.CopyFile;
import thunderheadeng.io.FilenameManager;

public class AvatarImportUtil {

    /**
     * Lets the user pick an avatar model file and copies it into a new sub-directory (named after
     * the file) of the first avatar directory for the given type.  A .bea file describing the
     * mesh (and, for occupants, its animations) and a default preview image are written next to it.
     *
     * @param parent       the parent component
     * @param avatarType   the avatar type, which decides the target directory and the .bea contents
     * @return true if the model was imported, false if the user cancelled or an error occurred
     */
    public static boolean importFBXModel(final Component parent, ResourceAvatar.Type avatarType) {
        File srcFile = guiUtil.getOpenFile(parent,MerlinPrefs.AVATAR_IMPORT_DIR_PREF,avatarType.fileFilters);
        // A cancelled file chooser yields null, which ends the import before anything is written.
        if(srcFile == null)return false;
        try {
            System.out.println("importing " + srcFile.getAbsolutePath());
            final String fileNameWithExtension = srcFile.getName(); //includes extension

            // Index 0 of the split is used both as the new directory's name and as the .bea file's
            // base name, so re-importing a model with the same name targets the same directory.
            final String toCopyfileName = FilenameManager.splitFilename(fileNameWithExtension)[0];
            final File importDir = ResourceAvatar.getAvatarDirs(true,avatarType).get(0);
            final File newFileDir = new File(importDir,toCopyfileName);
            final File targetFile = new File(newFileDir,fileNameWithExtension);
            // The directory must exist before the .bea file and preview are written into it, so
            // this copy runs first.
            copyAvatarFile(newFileDir,srcFile,targetFile);

            File newBeaFile = new File(newFileDir,toCopyfileName + ".bea");
            // The descriptor names the model by its bare file name, which works because both files
            // sit in the same directory.
            writeBEAFile(fileNameWithExtension,newBeaFile,avatarType);
            addPreviewImage(avatarType.defPreviewImg,newFileDir);

            // getCanonicalPath can throw IOException, which the catch below also reports.
            final String htmlFriendlyPath = "file:///" + newFileDir.getCanonicalPath(); //link target for the message dialog
            final String htmlStr = String.format("<p>Files copied to local <a href=%s>directory.</a></p>",htmlFriendlyPath);
            guiUtil.showHTMLMessageDialog(parent,Intl.intl("Import Successful"),htmlStr);
            return true;
        } catch (IOException e) {
            // Two different Intl classes supply the message and the title.
            guiUtil.showError(parent,Intl.intl("An error occurred while importing the model."),thunderheadeng.Intl.intl("Import Error"),e);
            return false;
        }
    }

    private static void copyAvatarFile(final File newDir, final File src, final File target) throws IOException {
        // mkdirs also creates a missing avatar directory above the new one.
        if(!newDir.exists())newDir.mkdirs();
        CopyFile.copy(src,target);
    }

    private static void writeBEAFile(final String avatarName, final File newBEATarget, ResourceAvatar.Type avatarType) throws IOException {
        final String beaFileContents = getBEAFileText(avatarName,avatarType);
        // Try-with-resources closes the writer and flushes its buffer. The explicit UTF-8 keeps
        // non-ASCII model names encoded the same on every platform.
        try(Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newBEATarget), "utf-8"))){
            writer.write(beaFileContents);
        }
    }

    private static String getBEAFileText(String fileNameWithExt, ResourceAvatar.Type avatarType) {
        StringBuilder sb = new StringBuilder();
        // The MESH block holds the quoted model file name followed by 1.0, and the ANIMATIONS
        // block is opened here for every type.
        sb.append("MESH {\n    \"").append(fileNameWithExt).append("\" 1.0\n").append("}\n")
                .append("ANIMATIONS {\n");
        // Only occupants get animation entries, each retargeted onto anims/base_mesh.md5mesh; any
        // other type gets an empty ANIMATIONS block.
        if(avatarType == ResourceAvatar.Type.OCCUPANT){
            sb.append("    IDLESTAND {\n        \"anims/idle.md5anim\" retarget_to \"anims/base_mesh.md5mesh\" \n    }\n")
                    .append("    IDLEWHEELCHAIR{\n        \"anims/wheelchair_idle.md5anim\" retarget_to \"anims/base_mesh.md5mesh\" \n    }\n")
                    .append("    IDLEINJURED{\n        \"anims/injured.md5anim\" retarget_to \"anims/base_mesh.md5mesh\" \n    }\n")
                    .append("    IDLEBEDFLAT{\n        \"anims/bed2.md5anim\" retarget_to \"anims/base_mesh.md5mesh\"\n    }\n")
                    .append("    IDLESEVERELYINJURED{\n        \"anims/injured_severe1a.md5anim\" retarget_to \"anims/base_mesh.md5mesh\" rotate 0 0 1 90\n        \"anims/injured_severe1b.md5anim\" retarget_to \"anims/base_mesh.md5mesh\"  rotate 0 0 1 -90\n        \"anims/injured_severe4a.md5anim\" retarget_to \"anims/base_mesh.md5mesh\"  rotate 0 0 1 90\n        \"anims/injured_severe4b.md5anim\" retarget_to \"anims/base_mesh.md5mesh\"  rotate 0 0 1 -90\n    }\n")
                    .append("    MOVEFORWARD {\n        \"anims/walk1.md5anim\" 13 .725 1.1 retarget_to \"anims/base_mesh.md5mesh\" \n        \"anims/walk3.md5anim\" 5 1.800 1.7 retarget_to \"anims/base_mesh.md5mesh\" \n        \"anims/maleRun.md5anim\"   4 3.170 1000 retarget_to \"anims/base_mesh.md5mesh\" \n    }\n")
                    .append("    MOVEFORWARDDOWNSTAIRS {\n        \"anims/stairsDown.md5anim\" 1 .530 1000 retarget_to \"anims/base_mesh.md5mesh\" \n    }\n")
                    .append("    MOVEFORWARDUPSTAIRS {\n        \"anims/stairsUp.md5anim\" 8 .480 1000 retarget_to \"anims/base_mesh.md5mesh\" \n    }\n")
                    .append("    MOVEFORWARDWHEELCHAIR{\n        \"anims/wheelchair.md5anim\" 0 2.5 1000 retarget_to \"anims/base_mesh.md5mesh\" \n    }\n");
        }
        // Closes the ANIMATIONS block on both branches.
        sb.append("}\n");
        return sb.toString();
    }

    private static void addPreviewImage(File defaultPreview, File targetDir) throws IOException {
        // The preview always gets the fixed name preview.png, whatever the default image's own
        // name is.
        File targetFile = new File(targetDir,"preview.png");
        CopyFile.copy(defaultPreview,targetFile);
    }

}
