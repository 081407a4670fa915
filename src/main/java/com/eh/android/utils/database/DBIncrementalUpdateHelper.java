/*
 * Brings a SQLite database from one schema version up to another by running SQL patch scripts
 * shipped in the app assets. Each patch folder under database/patches is named with a version.
 * Only folders above the current version and at most the target version are kept, and they are
 * applied in ascending version order. Each folder's files run in one transaction, and the stored
 * version is saved after each patch commits, so a later failure leaves earlier patches applied and
 * recorded.
 */
package com.eh.android.utils.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.eh.android.utils.IOHelper;
import com.eh.android.utils.logger.Logger;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DBIncrementalUpdateHelper {

    private static final Logger LOG = Logger.getLogger(DBIncrementalUpdateHelper.class);

    public static void applyNewPatches(
            Context context,
            SQLiteDatabase db,
            int curVersion,
            int newVersion
    ) throws Exception {

        LOG.d("applyNewPatches(): start");
        AssetManager assets = context.getAssets();
        // Any entry here whose name does not start with JMDBPatch aborts the whole update in
        // parsePatches.
        String[] availablePatches = assets.list("database/patches");
        Map<Integer, String> patches = parsePatches(availablePatches, curVersion, newVersion);

        if (patches.isEmpty()) {
            LOG.d("applyNewPatches(): there are no patches to apply");
            return;
        }

        LOG.d("applyNewPatches(): %d patches ", patches.size());
        // TreeMap keys iterate in ascending order, so patches run from oldest to newest.
        for (int version : patches.keySet()) {
            applyPatch(context, db, version, patches.get(version));
        }
    }

    /**
     * Parses patch folders
     * Folder name must be: JMDBPatch_{{version}}
     * For ex: JMDBPatch_2.5, JMDBPatch_3.0
     */
    private static Map<Integer, String> parsePatches(String[] availablePatches,
                                                     int curVersion, int newVersion) throws DatabaseUpdateException {

        // read versions from folder names
        Map<Integer, String> patches = new TreeMap<>();
        for (String folderName : availablePatches) {
            try {
                if (folderName.startsWith("JMDBPatch")) {
                    int patchVersion = extractVersionFromPatchName(folderName);
                    // With current version 25 and target 30, versions 26 through 30 apply, and 25
                    // and below are skipped.
                    if (patchVersion > curVersion && patchVersion <= newVersion) {
                        LOG.d("parsePatches(): app patch to version %d - %s", patchVersion, folderName);
                        // If two folders give the same number, only the one listed later is kept.
                        patches.put(patchVersion, folderName);
                    } else {
                        LOG.w("parsePatches(): patch to version %d - %s not applicable", patchVersion, folderName);
                    }
                } else {
                    throw new IllegalArgumentException("Invalid patch folder name: " + folderName);
                }
            } catch (Exception e) {
                // Any parse failure, including a non-numeric version, is wrapped together with the
                // folder name.
                throw new DatabaseUpdateException("While parse patch version: " + folderName, e);
            }
        }

        LOG.d("parsePatches(): available patches " + patches);
        return patches;
    }

    private static int extractVersionFromPatchName(String patchName) {
        // Takes the text after the last underscore and drops the dots, so JMDBPatch_2.5 gives 25
        // and JMDBPatch_3.0 gives 30.
        String numbersString = patchName.substring(patchName.lastIndexOf("_") + 1)
                .replace(".", "");
        int versionNumber = Integer.parseInt(numbersString);
        return versionNumber;
    }

    private static void applyPatch(
            Context context,
            SQLiteDatabase db,
            int patchVersion,
            String patchFolder
    ) throws Exception {

        LOG.d("applyPatch(): version %d, %s", patchVersion, patchFolder);

        String patchFullPath = "database/patches/" + patchFolder;

        AssetManager assets = context.getAssets();
        // Chunks run in the order the asset listing returns them.
        String[] patchChunks = assets.list(patchFullPath);
        try {
            db.beginTransaction();
            for (String chunk : patchChunks) {
                LOG.d("applyPatch(): apply chunk - " + chunk);
                applyChunk(assets, db, patchFullPath + "/" + chunk);
            }
            // The transaction is marked successful only if every chunk ran; any exception ends
            // this patch's transaction rolled back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The version is saved only after the commit, so a failed patch is not recorded.
        DBManager.saveCurrentDatabaseVersion(context, patchVersion);
    }

    private static void applyChunk(
            AssetManager assets,
            SQLiteDatabase db,
            String chunkFullPath
    ) throws Exception {

        InputStream inputStream = null;
        try {
            long t = System.currentTimeMillis();
            inputStream = assets.open(chunkFullPath);
            // Each string in the list is executed as one statement.
            List<String> sqlCommands = IOHelper.inputStreamAsStringsList(inputStream);

            LOG.d("applyChunk() read %d commands from %s in %d mSecs",
                    sqlCommands.size(), chunkFullPath, System.currentTimeMillis() - t);
            for (String command : sqlCommands) {
                db.execSQL(command);
            }

            LOG.d("applyChunk() execute %d commands in %d mSecs",
                    sqlCommands.size(), System.currentTimeMillis() - t);
        } finally {
            // Closes the stream on success and on failure alike.
            IOHelper.closeQuaitly(inputStream);
        }
    }
}
