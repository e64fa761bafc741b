/*
 * Watches a whole directory tree by keeping one FileObserver per directory, since each
 * FileObserver covers a single directory. watchRecursively walks the tree depth-first with an
 * explicit stack and starts an observer for each directory. On a create, an observer starts
 * another observer for the new directory, and it passes created or deleted paths to
 * MediaScanner.scanFile. The observer list is touched both by the caller and by the observers'
 * event threads, so it only changes under this object's lock. stopWatching2 stops and clears every
 * observer and ends any walk still running.
 */
package com.briribex.pdfreader.utils.fileobserver;

import android.os.FileObserver;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.utils.file.MediaScanner;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

public class FileObserverManager {

    private final ArrayList<SingleFileObserver> observers = new ArrayList<>();

    /**
     * Volatile so that a stopWatching2 call from another thread is seen by the loop in
     * watchRecursively, which checks it before each directory.
     */
    private volatile boolean stopRequested = false;

    public static FileObserverManager getInstance() {
        return FileObserverManagerHolder.instance;
    }

    public void watchRecursively(String path) {
        Stack<String> dirStack = new Stack<>();
        dirStack.push(path);

        // Reset at the start, so a walk begun after stopWatching2 runs normally.
        stopRequested = false;
        while (!dirStack.isEmpty() && !stopRequested) {
            try {
                String currentPath = dirStack.pop();

                // An observer is registered for every popped path before its type is checked, so
                // the starting path gets one even if it is not a directory.
                SingleFileObserver singleFileObserver = new SingleFileObserver(this, currentPath);
                if (addObserver(singleFileObserver)) {
                    singleFileObserver.startWatching();
                    Logger.t("SingleFileObserver").d(String.format("add observer success : %s", currentPath));
                } else {
                    Logger.t("SingleFileObserver").d(String.format("add observer <failed> : %s", currentPath));
                }

                File directory = new File(currentPath);
                boolean isDirectoryAndCanRead = directory.exists() && !directory.isHidden() && directory.isDirectory();

                if (isDirectoryAndCanRead) {
                    // listFiles is used here for its filter callback, which pushes each visible
                    // subdirectory; since the stack pops the last pushed entry first, the walk is
                    // depth-first.
                    directory.listFiles(fs -> pushIfSubdirectory(dirStack, fs));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean pushIfSubdirectory(Stack<String> dirStack, File file) {
        // Hidden entries are skipped, so a hidden folder and everything beneath it get no
        // observer.
        boolean isDirectoryAndCanRead = !file.isHidden() && !file.isFile() && file.isDirectory();
        if (isDirectoryAndCanRead) {
            String name = file.getName();
            if (!".".equals(name) && !"..".equals(name)) {
                try {
                    // Canonical paths resolve symbolic links, so a linked folder is pushed under
                    // its real path; if resolving fails, nothing is pushed but true is still
                    // returned.
                    dirStack.push(file.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }
        return false;
    }

    private synchronized boolean addObserver(SingleFileObserver observer) {
        return observers.add(observer);
    }

    public synchronized void stopWatching2() {
        try {
            stopRequested = true;

            for (int i = 0; i < observers.size(); i++) {
                SingleFileObserver observer = observers.get(i);
                observer.stopWatching();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            observers.clear();
        }
    }

    private static final class SingleFileObserver extends FileObserver {

        private FileObserverManager manager;

        protected String path;

        public SingleFileObserver(FileObserverManager manager, String path) {
            super(path, FileObserver.ALL_EVENTS);
            this.manager = manager;
            this.path = path;
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            File file = new File(this.path, path);

            // Masking drops any flag bits the system sets beside the event code, so the switch can
            // match the plain CREATE, DELETE or DELETE_SELF value; every other event falls through
            // and is ignored.
            int fileEvent = event & FileObserver.ALL_EVENTS;

            switch (fileEvent) {
                case FileObserver.CREATE:
                case FileObserver.DELETE:
                case FileObserver.DELETE_SELF:
                    // A newly created directory gets its own observer
                    if (fileEvent == FileObserver.CREATE && !file.isFile()) {
                        try {
                            // Anything that is not a regular file takes this path, including an
                            // entry that is already gone when the check runs.
                            SingleFileObserver singleFileObserver = new SingleFileObserver(this.manager, file.getCanonicalPath());
                            this.manager.addObserver(singleFileObserver);
                            singleFileObserver.startWatching();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    String mode;
                    switch (fileEvent) {
                        case FileObserver.CREATE:
                            mode = "CREATE";
                            break;
                        case FileObserver.DELETE:
                            mode = "DELETE";
                            break;
                        case FileObserver.DELETE_SELF:
                            mode = "DELETE_SELF";
                            break;
                        default:
                            mode = "";
                            break;
                    }
                    Logger.t("RecursiveFileObserver").d(String.format("mode: %s ;\n isFile: %s ;\n path01: %s ;\n path02: %s",
                            mode, file.isFile(), this.path, path));

                    // Runs for creates and deletes alike, directories included.
                    MediaScanner.scanFile(MyApplication.getAppContext(), file);
                    break;
            }
        }
    }

    private static final class FileObserverManagerHolder {
        private static final FileObserverManager instance = new FileObserverManager();
    }
}
