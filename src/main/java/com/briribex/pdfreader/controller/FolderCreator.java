/*
 * Shows a dialog that creates a subfolder, prefilling a folder name that is not yet taken. On
 * confirm it checks that the parent is writable, creates the folder, posts "NewFolder" on the
 * event bus and shows a success or failure toast.
 */
package com.briribex.pdfreader.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.dialog.CreateFolderDialog;
import com.briribex.pdfreader.screen.dialog.DialogTipActivity;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils;

import java.io.File;

public class FolderCreator {

    /**
     * Picks the first free name from the base string, then base(1), base(2) and so on. Example: if
     * both base and base(1) exist, the prefill is base(2). Names are checked only when the dialog
     * opens.
     */
    public static void createFolderDialog(final Context context, final File parentFile) {
        String defaultFolder = MyApplication.getAppContext().getResources().getString(R.string.fileManager_folder);
        if (new File(parentFile, defaultFolder).exists()) {
            int i = 1;
            while (new File(parentFile, defaultFolder + "(" + i + ")").exists()) {
                i++;
            }
            defaultFolder = defaultFolder + "(" + i + ")";
        }
        final CreateFolderDialog createFolderDialog = new CreateFolderDialog(context, R.style.CreateFolderDialog);
        createFolderDialog.setInputText(defaultFolder);
        createFolderDialog.setPositiveButton(context.getString(R.string.createfolder_dialog_ok), (dialog, which) -> confirmCreate(context, parentFile, createFolderDialog, dialog, which));
        createFolderDialog.show();
    }

    private static void confirmCreate(Context context, File parentFolder, CreateFolderDialog dialog, DialogInterface dialogInterface, int which) {
        // Reads the input text at confirm time, so any edits the user made to the prefilled name
        // are applied.
        createFolder(context, parentFolder, dialog.getInputText());
    }

    private static void createFolder(Context context, File parentFolder, String newFolderName) {
        // When the parent is not writable, opens DialogTipActivity with title, content and ok
        // texts and stops. No folder is attempted and no toast is shown.
        if (!ensureWritable(context, parentFolder)) {
            return;
        }
        if (FileUtils.createFolder(parentFolder, newFolderName)) {
            // Posts true only after a successful creation.
            EventBusHelper.getInstance().post(new MessageEvent<>("NewFolder", true));
            ToastUtils.show(context, R.string.fileManager_createFolder_success);
        } else {
            ToastUtils.show(context, R.string.fileManager_createFolder_failed);
        }
    }

    private static boolean ensureWritable(Context context, File folder) {
        if (!FileUtils.canWrite(folder)) {
            Intent remindIntent = new Intent(context, DialogTipActivity.class);
            remindIntent.putExtra("title", context.getString(R.string.fileManager_error_tip));
            remindIntent.putExtra("content", context.getString(R.string.fileManager_error_tip_conent));
            remindIntent.putExtra("ok",context.getResources().getString(R.string.okay));
            context.startActivity(remindIntent);
            return false;
        }
        return true;
    }
}
