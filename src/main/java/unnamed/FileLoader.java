/*
 * Lists one folder for a FileBrowser on its own thread: "/" lists the file system roots, any other
 * path the folder's entries with "[..]" first. Folder names end in "/". The result replaces the
 * browser's list, unless the browser has moved to another folder meanwhile, and the list is
 * rebuilt at once when the browser is on top.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class FileLoader extends Thread {
    private final FileBrowser browser;

    FileLoader(FileBrowser browser) {
        this.browser = browser;
    }

    public final void run() {
        String path = browser.currentPath;
        Vector files = new Vector();
        try {
            if (path.equals("/")) {
                addEntries(files, FileSystemRegistry.listRoots(), "", path, true);
            } else {
                files.addElement(entry("[..]", path, path, true));
                FileConnection folder = (FileConnection) Connector.open("file://localhost/" + path, Connector.READ);
                try {
                    addEntries(files, folder.list(), path, path, false);
                } finally {
                    folder.close();
                }
            }
        } catch (Exception e) {
            Log.error("FileLoader: cannot list " + path, e);
        }
        if (!path.equals(browser.currentPath)) {
            return; // a later reload lists the new folder
        }
        FileBrowser.setFiles(browser, files);
        FileBrowser.setRootPath(browser, path);
        if (Navigator.peek() == browser) {
            browser.destroyItems();
            browser.onShow();
        }
    }

    // prefix + name is the entry's full path; roots are flagged as isRoot
    private static void addEntries(Vector files, Enumeration names, String prefix, String folder, boolean roots) {
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            PickerResult result = entry(name, prefix + name, folder, name.endsWith("/"));
            result.isRoot = roots;
            files.addElement(result);
        }
    }

    private static PickerResult entry(String name, String path, String folder, boolean isFolder) {
        PickerResult result = new PickerResult();
        result.name = name;
        result.path = path;
        result.altPath = folder;
        result.isSelectedFolder = isFolder;
        return result;
    }
}
