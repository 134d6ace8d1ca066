/*
 * Copies the prepopulated SQLite file user.db out of the app's assets to the database path on
 * first use, then reads and writes it for the rest of the app. The data covers stations, routes,
 * recent searches, notifications, offers, "do you know" cards, the user profile, saved addresses
 * and a metro map image. onCreate does nothing, so createDataBase must run before any query; until
 * then the tables the queries name exist only if the file was copied. Most methods open a
 * connection through the helper, run one statement and close it, so each call stands on its own.
 * The static dbPath, set by the constructor, is the state that checkDataBase and the asset copy
 * share.
 */
package com.talnovan.nexttometro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.talnovan.nexttometro.model.AddressEntry;
import com.talnovan.nexttometro.model.DoYouKnowCard;
import com.talnovan.nexttometro.model.MetroDetails;
import com.talnovan.nexttometro.model.NotificationItem;
import com.talnovan.nexttometro.model.OfferItem;
import com.talnovan.nexttometro.model.StringPair;
import com.talnovan.nexttometro.model.OfferRecord;
import com.talnovan.nexttometro.model.LocalUserProfile;
import com.talnovan.nexttometro.farecalculator.StationInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbController extends SQLiteOpenHelper {

    private SQLiteDatabase database;
    private final Context context;
    /**
     * Static, so every instance shares it and each constructor call overwrites it; checkDataBase,
     * copyDataBaseFromAssets and openDataBase open files at this path.
     */
    private static String dbPath = "";
    /**
     * Serves both as the asset file name that copyDataBaseFromAssets opens and as the database
     * name handed to the helper.
     */
    private static String dbName = "user.db";

    public DbController(Context context) {
        // Version 1 is fixed here; onUpgrade runs only when the version passed to this constructor
        // is higher than the one stored in the file.
        super(context, dbName, null, 1);
        this.context = context;
        // On API 28 and above the path is the context's database path. Nothing is opened, so no
        // empty user.db is created before checkDataBase looks for one.
        if (Build.VERSION.SDK_INT >= 28)
        {
            Log.d("DBController","Api 28 or greater ::: "+Build.VERSION.SDK_INT);
            dbPath = context.getDatabasePath(dbName).getPath();
        }
        else
        {
            // With the data directory at /data this gives
            // /data/data/com.talnovan.nexttometro/databases/user.db.
            dbPath = Environment.getDataDirectory() + "/data/com.talnovan.nexttometro/databases/";
            dbPath = dbPath + dbName;
        }
        Log.d("DBController","DB Paths is ::: "+dbPath);

    }

    /**
     * Because nothing is created here, a fresh file made by the helper has no tables until
     * copyDataBaseFromAssets overwrites it with the asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No need, db creation has been done externally
    }

    /**
     * Only logging happens here; no table is changed or dropped for any pair of versions, and
     * checkDataBase is called only to choose a log line.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("version", "old is " + oldVersion);
        Log.d("version", "new is " + newVersion);
        if (newVersion > oldVersion) {
            Log.d("version", "db changed");
            if (this.checkDataBase()) {
                Log.d("version", "db exists");
                Log.d("version", "old db deleted");
            }
        } else {
            Log.d("version", "db not changed");
        }


    }

    /**
     * Copies the asset database into place when no openable file exists at dbPath; an existing
     * file is kept as it is, so data written on earlier runs survives. A failed copy becomes an
     * Error, while an SQLiteException during the check or open is logged and swallowed, leaving
     * the caller with no signal.
     */
    public void createDataBase() throws IOException {

        /*
         * Creates a empty database on the system and rewrites it with your own
         * database.
         */

        try {

            Log.d("DBController","on createDataBase");
            // checkDataBase opens read-only, so this test never creates the file it is looking
            // for.
            boolean dbExist = this.checkDataBase();
            if (dbExist) {
                // Return and don't copy pre-populated db
                Log.d("DBController","dbExist");
            } else {

                Log.d("DBController","db not Exist");
                // Opening through the helper creates the database file and its parent directory at
                // the helper's path, so the FileOutputStream in copyDataBaseFromAssets has a
                // directory to write into; the asset bytes then replace this empty file.
                this.getReadableDatabase();

                this.copyDataBaseFromAssets();
            }

        } catch (IOException e) {
            Log.d("DBController","IN IOException");
            // An IOException is turned into an Error, which is unchecked, so the throws clause of
            // this method never actually delivers an IOException.
            throw new Error("Error copying database");

        } catch (SQLiteException e){
            // Swallowed after logging: the method returns normally, and the copy may not have
            // happened.
            Log.d("DBController","IN SQLiteException");
        }
    }

    /**
     * Each entry is Name, Latitude and Longitude joined by commas, so a station A at 1.5, 2.5
     * gives "A,1.5,2.5". The list is empty when the table has no rows.
     */
    public String[] getStationLocations() {
        this.getReadableDatabase();
        // The first getReadableDatabase call's result is discarded; this second call returns the
        // helper's already open connection, which db.close() then closes.
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT Name,Latitude,Longitude FROM dmrcStationInfo";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<String> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2));
            } while (cursor.moveToNext());
        }
        db.close();
        return result.toArray(new String[result.size()]);
    }

    /**
     * StationID values come back as text in the order SQLite returns them, since no ORDER BY is
     * given.
     */
    public ArrayList<String> getStationIds() {
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT StationID FROM dmrcStationInfo";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<String> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Same pattern as getStationIds, reading dmrcRouteInfoId from dmrcRouteInfo.
     */
    public ArrayList<String> getRouteIds() {
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT dmrcRouteInfoId FROM dmrcRouteInfo";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<String> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Builds a station name to StationID map for every row except ids 6000 and 6001. A name that
     * appears twice keeps the id of the row read last, because put replaces the earlier value. An
     * SQLException is rethrown, and any other exception yields null rather than a partial map.
     */
    public HashMap<String, Integer> getStationNameToIdMap() {
        HashMap<String, Integer> stationMap = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT StationID,Name FROM dmrcStationInfo";
        Cursor cursor;
        try{
            cursor = db.rawQuery(selectQuery, null);
            // With no rows the map stays empty and is still returned.
            if(cursor!=null && cursor.moveToFirst()){
                do {
                    // station ids 6000 and 6001 are left out of the map
                    if (cursor.getInt(0) != 6000 && cursor.getInt(0) != 6001) {
                        stationMap.put(cursor.getString(1), cursor.getInt(0));
                    }
                } while(cursor.moveToNext());
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
            return stationMap;
        } catch(SQLException e ){
            throw e;
        }
        catch(Exception e)
        {
            // Callers must allow for null here as well as an empty map.
            return null;
        }
    }

    /**
     * Returns the stations whose StationID is in stationIds, in the same order as the array.
     * stationIds must hold at least one id, because the closing parenthesis and the ORDER BY are
     * appended only while handling the last element. An SQLException is rethrown and any other
     * exception gives null.
     */
    public ArrayList<StationInfo> getStationsByIds(String[] stationIds) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String inClause = "";
        ArrayList<StationInfo> items = new ArrayList<>();
        // Every id is bound twice: the first half of the array fills the IN list and the second
        // half fills the WHEN placeholders of the ORDER BY CASE.
        String[] selectionArgs = new String[stationIds.length * 2];
        String selectQuery = "SELECT * FROM dmrcStationInfo WHERE StationID IN (";
        for(int i=0; i<stationIds.length; i++) {
            selectionArgs[i] = String.valueOf(stationIds[i]);
            // For a single id the query reads "... IN (?)ORDER BY CASE StationID", which SQLite
            // accepts without a space after the parenthesis.
            if (i == stationIds.length-1){
                inClause += "?)";
                selectQuery = selectQuery + inClause + "ORDER BY CASE StationID";
            } else {
                inClause += "?,";
            }
        }
        for(int i=0; i<stationIds.length; i++) {
            selectionArgs[stationIds.length + i] = String.valueOf(stationIds[i]);
            // i and 1 are appended as text, so the rank is i followed by the digit 1, giving 01,
            // 11, 21 for the first three ids. That equals 10*i+1, which rises with i, so rows come
            // back in the order of stationIds.
            selectQuery = selectQuery + " WHEN ? THEN " + i + 1;
        }
        selectQuery = selectQuery + " END";
        try{
            cursor = db.rawQuery(selectQuery, selectionArgs);
            if(cursor!=null && cursor.moveToFirst()){
                do {
                    StationInfo stationInfo = new StationInfo();
                    // Columns are found by name, so this mapping does not depend on column order
                    // in dmrcStationInfo; IsJunction feeds the stop type.
                    stationInfo.setStationCode(cursor.getInt(cursor.getColumnIndex("StationID")));
                    stationInfo.setLine(cursor.getInt(cursor.getColumnIndex("Line")));
                    stationInfo.setXCord(cursor.getInt(cursor.getColumnIndex("XCord")));
                    stationInfo.setYCord(cursor.getInt(cursor.getColumnIndex("YCord")));
                    stationInfo.setLongitude(cursor.getDouble(cursor.getColumnIndex("Longitude")));
                    stationInfo.setLatitude(cursor.getDouble(cursor.getColumnIndex("Latitude")));
                    stationInfo.setEnglishName(cursor.getString(cursor.getColumnIndex("Name")));
                    stationInfo.setHindiName(cursor.getString(cursor.getColumnIndex("HindiName")));
                    stationInfo.setIsUnderGround(cursor.getInt(cursor.getColumnIndex("IsUnderGround")));
                    stationInfo.setStopType(cursor.getInt(cursor.getColumnIndex("IsJunction")));
                    stationInfo.setConnectedLines(cursor.getString(cursor.getColumnIndex("ConnectedLines")));
                    items.add(stationInfo);
                } while(cursor.moveToNext());
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
            return items;
        } catch(SQLException e ){
            throw e;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Every userName in dmrcGlobal, duplicates included, in table order.
     */
    public ArrayList<String> getUserNames() {
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT userName FROM dmrcGlobal";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<String> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }


    /**
     * Returns every stored search, read or not, with no ordering, unlike getRecentSearches, which
     * filters on flag 0, and getLastRecentSearches, which sorts by searchId.
     */
    public String[] getRecentSearchValues() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT searchValue FROM recentHistory";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<String> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        db.close();
        return result.toArray(new String[result.size()]);
    }

    public ArrayList<String> getStationNames() {
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT Name FROM dmrcStationInfo";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<String> result = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    public ArrayList<String> getAddressNames() {
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT addName FROM dmrcSearchByAddress";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<String> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0)); 
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }


    /**
     * Each entry is the station name, a spaced dash and the line, so Name A on line B gives "A -
     * B".
     */
    public ArrayList<String> getStationNamesWithLines() {
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT Name,MetroLine FROM dmrcStationInfo";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<String> result = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0) + " - " + cursor.getString(1));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    // DB read from assets
    private void copyDataBaseFromAssets() throws IOException {

        /*
         * Copies your database from your local assets-folder to the just
         * created empty database in the system folder, from where it can be
         * accessed and handled. This is done by transferring ByteStream.
         */
        Log.d("DBController","copyDataBase db ");

        // Open your local db as the input stream
        InputStream myInput = context.getAssets().open(dbName);
        Log.d("DBController","db loc "+dbPath);
        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(dbPath);

        // transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // InputStream.read returns -1 at the end of the asset, which ends the loop; each pass
        // writes only the bytes just read, up to 1024.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Reports whether a file at dbPath can be opened as SQLite. It says nothing about which tables
     * the file holds; an open failure prints the stack trace and counts as absent.
     */
    public boolean checkDataBase() {

        /*
         * Check if the database already exist to avoid re-copying the file each
         * time you open the application.
         *
         * @return true if it exists, false if it doesn't
         */

        SQLiteDatabase checkDB = null;

        try {
            Log.d("DBController","checkDataBase b4 open DB Path is ::: " + dbPath);
            // OPEN_READONLY has no create flag, so a missing file raises SQLiteException instead
            // of being created empty.
            checkDB = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

            e.printStackTrace();

        }

        if (checkDB != null) {

            checkDB.close();

        }

        return checkDB != null ? true : false;
    }

    public void openDataBase() {
        Log.d("DBController","openDataBase db ");

        // Open the database
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.OPEN_READONLY);


    }

    @Override
    public synchronized void close() {

        if (database != null)
            database.close();
        super.close();
    }


    /* methods for the notification */
    public Boolean insertNotification (HashMap<String,String> notificationData) {

        // Returns true when SQLite gave back a row id and false when insert returned -1.
        Boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "select * from notificationTable";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // userId is the current row count, so an empty table gives 0 and a table with three rows
        // gives 3. After a delete, a new row can repeat a userId that is already stored.
        int currentRowCount = cursor.getCount();

        int notificationUserId = 0;
        if (currentRowCount > 0) {
            notificationUserId = currentRowCount;
        }

        ContentValues values = new ContentValues();
        values.put("userId", notificationUserId);
        values.put("subject", notificationData.get("notifSubject"));
        values.put("placeName", notificationData.get("notifPlaceName"));
        values.put("metroName", notificationData.get("notifMetroName"));
        values.put("content", notificationData.get("notificationMsg"));
        values.put("creationDate", notificationData.get("notificationCreationDate"));

        values.put("expiryDate", notificationData.get("notifEndDate"));
        values.put("uniqCode", notificationData.get("notifiID"));

        // The uniqCode stored here comes from notifiID and is the key that deleteNotification and
        // getNotificationUniqCodes work with.
        long newRowId = db.insert("notificationTable", null, values);

        if (newRowId != -1) {
            result = true;
        } else {
            result = false;
        }

        db.close();
        Log.d("notification", "new notification inserted");

        return result;
    }

    /**
     * Stores a pushed offer using the notification-style keys: notifiID becomes userId, the place
     * name becomes offerName and the subject becomes offer. deleteOffer later removes the row by
     * that userId. The row count read first plays no part in the values.
     */
    public void insertOffer (HashMap<String,String> notificationData) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "select * from dmrcOfferTable";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int currentRowCount = cursor.getCount();

        ContentValues values = new ContentValues();
        values.put("userId", notificationData.get("notifiID"));
        values.put("offerName", notificationData.get("notifPlaceName"));
        values.put("offer", notificationData.get("notifSubject"));
        values.put("metroName", notificationData.get("notifMetroName"));
        values.put("offerDetail", notificationData.get("notificationMsg"));
        values.put("creationDate", notificationData.get("notificationCreationDate"));

        values.put("expiryDate", notificationData.get("notifEndDate"));
        // Every offer stores the same literal text in uniqCode, so that column cannot tell offers
        // apart; userId does.
        values.put("uniqCode", "uniqCode");
        values.put("n2moffer", notificationData.get("n2moffer"));
        values.put("offerImage", notificationData.get("imageurl"));

        db.insert("dmrcOfferTable", null, values);
        db.close();
        Log.d("offer", "new offer inserted");

    }

    /**
     * Setting flag to 1 drops the search from getRecentSearches, which lists only flag 0, while
     * getRecentSearchValues and getLastRecentSearches still return it. Every row with this
     * searchValue is updated.
     */
    public void markRecentSearchRead(String searchValue) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("flag", 1);
        db.update("recentHistory", values, "searchValue=?", new String[] { searchValue });
        db.close();
    }

    public void deleteRecentSearch(String searchValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("recentHistory", "searchValue=?", new String[] { searchValue });
        db.close();
        Log.d("count","yes i deleted the recent");
    }

    /**
     * Removes every notification whose uniqCode equals id, which is the notifiID value given to
     * insertNotification.
     */
    public void deleteNotification(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("notificationTable", "uniqCode=?", new String[] { id });
        db.close();
        Log.d("count","yes i deleted the id");
    }

    public void deleteGlobal(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("dmrcGlobal", "dmrcId=?", new String[] { id });
        db.close();
    }

    public void deleteStation(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("dmrcStationInfo", "StationID=?", new String[] { id });
        db.close();
    }

    public void deleteRoute(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("dmrcRouteInfo", "dmrcRouteInfoId=?", new String[] { id });
        db.close();
    }

    /**
     * Matches on userId, which insertOffer fills from notifiID, so all offers sharing that id are
     * removed.
     */
    public void deleteOffer(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("dmrcOfferTable", "userId=?", new String[] { id });
        db.close();
        Log.d("offer","yes i deleted the existing offer id");
    }

    /**
     * Removes only the row whose userId is 0, the number insertUserProfile gives a profile in an
     * empty table.
     */
    public void deleteUserProfile() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("userProfile", "userId=?", new String[] { "0" });
        db.close();
    }

    public void deleteAddress(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("dmrcSearchByAddress", "addID=?", new String[] { id });
        db.close();
    }

    /**
     * Deletes user.db from the context's database directory. Afterwards checkDataBase finds no
     * file, so the next createDataBase copies the asset again.
     */
    public void deleteDatabaseFile() {
        context.deleteDatabase(dbName);
    }


    public void deleteDoYouKnow(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("doyouknow", "userId=?", new String[] { id });
        db.close();
        Log.d("doyouknow", "yes doyouknow deleted");
    }


    /**
     * Stores "1" as text; getUnreadDoYouKnow selects only rows where isRead is '0', so this card
     * leaves that list.
     */
    public void markDoYouKnowRead(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("isRead", "1");
        db.update("doyouknow", values, "userId=?", new String[] { id });
        db.close();
        Log.d("doyouknow", "One card read");
    }

    /**
     * fab is stored as given; only the value "1" makes the card appear in getFabDoYouKnow.
     */
    public void setDoYouKnowFab(String id, String fab) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("isFab", fab);
        db.update("doyouknow", values, "userId=?", new String[] { id });
        db.close();
        Log.d("doyouknow", "One card read");
    }

    /**
     * userId is the number of rows already present, so the first profile gets 0, the id
     * deleteUserProfile removes. Returns true when SQLite returned a row id and false on -1.
     */
    public Boolean insertUserProfile (String name, String mobile, String email, String metro) {

        Boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "select * from userProfile";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int currentRowCount = cursor.getCount();
        ContentValues values = new ContentValues();
        values.put("userId", currentRowCount);
        values.put("name", name);
        values.put("mobile", mobile);
        values.put("email", email);
        values.put("metro", metro);
        long newRowId = db.insert("userProfile", null, values);
        if (newRowId != -1) {
            result = true;
        } else {
            result = false;
        }
        db.close();
        Log.d("userProfile", "userProfile inserted");
        return result;
    }

    /**
     * Each dmrcStationInfo column takes the MetroDetails getter named beside it, for example
     * StationID from getName and Name from getStartDate. Changing either side means keeping these
     * pairings in step with what readers of the table expect.
     */
    public void insertStation(MetroDetails station) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put("StationID", station.getName());
        values.put("Name", station.getStartDate());
        values.put("MetroLine", station.getEndDate());
        values.put("Longitude", station.getPlaceName());
        values.put("Latitude", station.getMetroName());
        values.put("PhoneNo", station.getSubject());

        values.put("LandLine", station.getMessage());
        values.put("MetroTime1", station.getImageUrl());
        values.put("MetroTime2", station.getType());
        values.put("ParkingFacility",station.getCreationDate());
        values.put("FeederServices", station.getNotificationId());
        values.put("Toilet", station.getCategory());

        values.put("ATM", station.getLink());
        values.put("GateInfo", station.getDescription());

        db.insert("dmrcStationInfo", null, values);

        db.close();
        Log.d("dmrcStationInfo", "new METRO_INFO_TABLE inserted");

    }

    /**
     * OfferRecord getters fill the route columns. route2_Junctions is not written, so it keeps its
     * column default, and getRoute later reads it as column 7.
     */
    public void insertRoute(OfferRecord route) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("dmrcRouteInfoId", route.getId());
        values.put("Source", route.getTitle());
        values.put("Destination", route.getCreatedOn());
        values.put("Distance", route.getExpiresOn());

        values.put("Time", route.getShopName());
        values.put("Fare", route.getDiscount());
        values.put("switches", route.getCode());

        values.put("route1_Junctions", route.getImageUrl());

        long newRowId = db.insert("dmrcRouteInfo", null, values);
        if (newRowId == -1) {
            Log.d("dmrcRouteInfo", "new dmrcRouteInfo fails to get inserted");
        } else {
            Log.d("dmrcRouteInfo", "new dmrcRouteInfo inserted");
        }

        db.close();
    }


    /**
     * addID, addName and addLat are copied from their map keys. The outcome of the insert is only
     * reduced to a local code and logged, so the caller cannot tell whether the row was added.
     */
    public void insertAddress(HashMap<String,String> address) {

        int res = 0;
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put("addID", address.get("addID"));
        values.put("addName", address.get("addName"));
        values.put("addLat", address.get("addLat"));
        // The map key addLong goes into the column addltd, which getAddresses returns as the
        // fourth AddressEntry value.
        values.put("addltd", address.get("addLong"));

        long newRowId = db.insert("dmrcSearchByAddress", null, values);
        if (newRowId < -1) {
            res = -1;
        } else if (newRowId == -1) {
            res = 0;
        } else {
            res = 1;
        }

        db.close();

        Log.d("dmrcSearchByAddress", "new dmrcSearchByAddress inserted");


    }

    /**
     * Adds one dmrcGlobal row; the map key category is stored in categoryName.
     * getDmrcIdByUserName, getDmrcIdsToDelete and deleteGlobal read or match the dmrcId set here.
     */
    public void insertGlobal(HashMap<String,String> userDetails) {
        SQLiteDatabase db = this.getWritableDatabase();


        String selectQuery = "select * from dmrcGlobal";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int currentRowCount = cursor.getCount();
        ContentValues values = new ContentValues();
        values.put("userName", userDetails.get("userName"));
        values.put("categoryName", userDetails.get("category"));
        values.put("dmrcId",userDetails.get("dmrcId"));

        db.insert("dmrcGlobal", null, values);
        db.close();
    }

    /**
     * searchId is one above the highest stored searchId (0 in an empty table), so the newest
     * search is listed first even after a delete.
     */
    public void insertRecentSearch(String searchValue) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "select * from recentHistory";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int nextSearchId = 0;
        // Column 0 is searchId, the first column in the recentHistory layout that
        // getNotificationUniqCodes creates. For stored ids 0, 1 and 4 the loop ends at 5.
        while (cursor.moveToNext()) {
            nextSearchId = Math.max(nextSearchId, cursor.getInt(0) + 1);
        }

        ContentValues values = new ContentValues();
        values.put("searchId", nextSearchId);
        values.put("searchValue", searchValue);
        values.put("flag", 0);

        db.insert("recentHistory", null, values);
        db.close();
    }

    /**
     * table_name is joined into the SQL text rather than bound, so it must be an exact table name;
     * every row of that table is deleted.
     */
    public void clearTable(String table_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + table_name);
        // VACUUM rebuilds the file to give back the space freed by the delete; SQLite refuses it
        // inside a transaction, so this must not be called from within one.
        db.execSQL("VACUUM");
        db.close();
    }

    /**
     * An empty where clause deletes every row of n2mmetromap. Exceptions are printed and
     * swallowed, so a failure leaves the old map in place without telling the caller.
     */
    public void clearMetroMap() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("n2mmetromap","",null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads column s<sourceStationId> of the row whose StationID is destinationStationId. For
     * sourceStationId = 12 and destinationStationId = 34 the query is SELECT s12 FROM n2mRouteInfo
     * WHERE StationID= '34'. It returns null when there is no such row. A missing column raises
     * SQLiteException, a subclass of SQLException, which is rethrown.
     */
    public String getRouteValue(int sourceStationId, int destinationStationId) {
        String value = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT s"+sourceStationId+ " FROM n2mRouteInfo WHERE StationID= '" + destinationStationId + "'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            } else {
                if (cursor.isClosed()) {
                } else {
                    cursor.close();
                }
                return null;
            }
            
        } catch(SQLException e ){
            throw e;
        } catch(Exception e) { }
        return value;
    }

    /**
     * Same lookup as getRouteValue but against n2mRouteInfoTemp. It returns column
     * s<sourceStationId> of the row with StationID destinationStationId, or null when there is no
     * such row, and rethrows an SQLException such as a missing column.
     */
    public String getTempRouteValue(int sourceStationId, int destinationStationId) {
        String value = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT s"+sourceStationId+ " FROM n2mRouteInfoTemp WHERE StationID= '" + destinationStationId + "'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            } else {
                if (cursor.isClosed()) {
                } else {
                    cursor.close();
                }
                return null;
            }
            
        } catch(SQLException e ){
            throw e;
        } catch(Exception e) { }
        return value;
    }

    /**
     * Stores image as a blob with an id one above the current row count; exceptions are printed
     * and swallowed, and the connection is closed in every case.
     */
    public void insertMetroMap(byte[] image) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selectQuery = "select * from n2mmetromap";
            Cursor cursor = db.rawQuery(selectQuery, null);
            int currentRowCount = cursor.getCount();

            int mapId = 0;
            // On an empty table the id is 1, which is the only id getMetroMap reads. Calling
            // clearMetroMap before each insert therefore keeps the newest map readable.
            mapId = currentRowCount + 1;

            ContentValues values = new ContentValues();
            values.put("id", mapId);
            values.put("metromap", image);

            long newRowId = db.insert("n2mmetromap", null, values);

            if (newRowId != -1) {
                Log.d("n2mmetromap", "new METRO_MAP_TABLE inserted");
            } else {
                Log.d("n2mmetromap", "new METRO_MAP_TABLE fails to get inserted");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns the map stored under id 1, or null when that row is missing. BitmapFactory also
     * returns null when the stored bytes cannot be decoded.
     */
    public Bitmap getMetroMap() {
        Bitmap bitmap = null;
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT metromap FROM n2mmetromap where id=1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            byte[] data = cursor.getBlob(0);
            cursor.close();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }
        return bitmap;
    }


    /**
     * NOCASE makes the match ignore ASCII case; when several rows match, the last one read wins,
     * and null means none did.
     */
    public String getStationNameById(String stationId) {
        String result = null;
        String selectQuery = "SELECT Name FROM dmrcStationInfo WHERE StationID= ? COLLATE NOCASE";
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf binds a null stationId as the text "null" rather than as SQL NULL.
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(stationId) });
        if (cursor.moveToFirst()) {
            do {
                result = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Reverse of getStationNameById: matching by Name ignores ASCII case, the last matching row
     * wins, and null means no match.
     */
    public String getStationIdByName(String stationName) {
        String result = null;
        String selectQuery = "SELECT StationID FROM dmrcStationInfo WHERE Name= ? COLLATE NOCASE";
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(stationName) });
        if (cursor.moveToFirst()) {
            do {
                result = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Exact, case-sensitive match on userName; the last matching row wins and null means no match.
     */
    public String getDmrcIdByUserName(String userName) {
        String result = null;
        String selectQuery = "SELECT dmrcId FROM dmrcGlobal where userName= ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(userName) });
        if (cursor.moveToFirst()) {
            do {
                result = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * searchId of the recent search stored with this searchValue; the last matching row wins, and
     * null is returned when none match.
     */
    public String getSearchId(String searchValue) {
        String result = null;
        String selectQuery = "SELECT searchId FROM recentHistory where searchValue= ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { searchValue });
        if (cursor.moveToFirst()) {
            do {
                result = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Builds MetroDetails from the first 14 columns of dmrcStationInfo by position, so the table's
     * column order must line up with the constructor's parameters. The last matching row wins and
     * null means no match.
     */
    public MetroDetails getStationByName(String stationName) {
        MetroDetails station = null;
        String selectQuery = "SELECT * FROM dmrcStationInfo WHERE Name= ? COLLATE NOCASE";
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(stationName) });
        if (cursor.moveToFirst()) {
            do {

                station = new MetroDetails(
                        cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getString(10), cursor.getString(11),
                        cursor.getString(12), cursor.getString(13));

            } while (cursor.moveToNext());
        }
        db.close();
        return station;
    }

    /**
     * Both endpoints match regardless of ASCII case; the nine selected columns are passed to
     * OfferRecord in the order listed in the query. The last matching row wins and null means no
     * route.
     */
    public OfferRecord getRoute(String source, String destination) {
        OfferRecord result = null;
        String selectQuery = "SELECT dmrcRouteInfoId,  Source,  Destination,  Distance,  Time,  Fare, route1_Junctions,  route2_Junctions,switches FROM dmrcRouteInfo WHERE Source= ? COLLATE NOCASE and Destination= ? COLLATE NOCASE";
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(source), String.valueOf(destination) });
        if (cursor.moveToFirst()) {
            do {
                result = new OfferRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Only rows whose flag is 0, that is searches not marked by markRecentSearchRead, are
     * returned; LIKE compares the flag as text against "0".
     */
    public ArrayList<StringPair> getRecentSearches() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("recentHistory", new String[]
                        { "searchValue, flag" },
                "flag LIKE ?", new String[] { "0" }, null, null, null);
        ArrayList<StringPair> searches = new ArrayList<StringPair>();
        if (cursor.moveToFirst()) {
            do {
                // Column 1 is flag and column 0 is searchValue, so each pair holds the flag first
                // and the search text second.
                searches.add(new StringPair(cursor.getString(1), cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        db.close();
        return searches;
    }


    /**
     * The inner query keeps the 10 rows with the highest searchId and the outer one returns them
     * newest first; column 1 is searchValue. For searchIds 0 to 14 the result runs from id 14 down
     * to id 5.
     */
    public ArrayList<String> getLastRecentSearches() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from (select * from recentHistory order by searchId DESC limit 10) order by searchId DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<String> searches = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                searches.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        db.close();
        return searches;
    }

    /**
     * New cards start with isRead and isFab both "0", which puts them in getUnreadDoYouKnow and
     * keeps them out of getFabDoYouKnow.
     */
    public void insertDoYouKnow(HashMap<String,String> map) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", map.get("userId"));
        values.put("dStartDt", map.get("dStartDt"));
        values.put("dEndDt", map.get("dEndDt"));
        values.put("timeStamp", map.get("timeStamp"));
        values.put("dTitle", map.get("dTitle"));
        values.put("dDesc", map.get("dDesc"));
        values.put("isRead", "0");
        values.put("isFab", "0");
        db.insert("doyouknow", null, values);
        db.close();
        Log.d("doyouknow", "new doyouknow inserted");
    }

    /**
     * Takes the five unread cards with the highest timeStamp and returns them newest first. Only
     * the first four selected columns reach each card.
     */
    public ArrayList<DoYouKnowCard> getUnreadDoYouKnow() {
        ArrayList<DoYouKnowCard> cards = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT userId, dTitle, dDesc, dEndDt,dStartDt, isRead, timeStamp FROM (select userId, dTitle, dDesc, dEndDt,dStartDt, isRead, timeStamp from doyouknow where isRead='0' order by timeStamp desc limit 5)  order by timeStamp DESC", null);
        if (cursor.moveToFirst()) {
            do {
                cards.add(new DoYouKnowCard(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return cards;
    }

    /**
     * Returns every card whose isFab is '1', newest first, passing isFab as the fifth constructor
     * value.
     */
    public ArrayList<DoYouKnowCard> getFabDoYouKnow() {
        ArrayList<DoYouKnowCard> cards = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT userId, dTitle, dDesc, dEndDt,isFab, timeStamp FROM doyouknow where isFab='1' order by timeStamp DESC", null);
        if (cursor.moveToFirst()) {
            do {
                cards.add(new DoYouKnowCard(cursor.getString(0), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return cards;
    }

    /**
     * Like getFabDoYouKnow but with no filter, so each card carries its own isFab value.
     */
    public ArrayList<DoYouKnowCard> getDoYouKnowWithFab() {
        ArrayList<DoYouKnowCard> cards = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT userId, dTitle, dDesc, dEndDt,isFab, timeStamp FROM doyouknow order by timeStamp DESC", null);
        if (cursor.moveToFirst()) {
            do {
                cards.add(new DoYouKnowCard(cursor.getString(0), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return cards;
    }

    /**
     * The five cards with the highest timeStamp whether read or not, newest first, each built from
     * four values.
     */
    public ArrayList<DoYouKnowCard> getRecentDoYouKnow() {
        ArrayList<DoYouKnowCard> cards = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT userId, dTitle, dDesc, dEndDt,dStartDt, isRead, timeStamp FROM (select userId, dTitle, dDesc, dEndDt,dStartDt, isRead, timeStamp from doyouknow order by timeStamp desc limit 5)  order by timeStamp DESC", null);
        if (cursor.moveToFirst()) {
            do {
                cards.add(new DoYouKnowCard(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return cards;
    }

    /**
     * All cards newest first; timeStamp is selected for the sort but each card is built from the
     * first four columns only.
     */
    public ArrayList<DoYouKnowCard> getDoYouKnowList() {
        ArrayList<DoYouKnowCard> cards = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT userId, dTitle, dDesc, dEndDt, timeStamp FROM doyouknow order by timeStamp DESC", null);
        if (cursor.moveToFirst()) {
            do {
                cards.add(new DoYouKnowCard(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return cards;
    }

    /**
     * Every notification ordered by the stored creationDate value, highest first, with all eight
     * selected columns passed to NotificationItem in query order.
     */
    public List<NotificationItem> getNotifications() {
        List<NotificationItem> all = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT userId, subject, placeName, metroName, content, creationDate, expiryDate, uniqCode FROM notificationTable order by creationDate DESC", null);
        if (cursor.moveToFirst()) {
            do {
                all.add(new NotificationItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return all;
    }

    /**
     * Pairs each offer's userId with its expiryDate, in no set order.
     */
    public List<OfferItem> getOfferExpiries() {
        List<OfferItem> all = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT userId, expiryDate FROM dmrcOfferTable", null);
        if (cursor.moveToFirst()) {
            do {
                all.add(new OfferItem(cursor.getString(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return all;
    }

    /**
     * The ninth OfferItem value is the literal "1" for every offer; column 8, n2moffer, is
     * selected but not read. Offers come back ordered by creationDate, highest first.
     */
    public List<OfferItem> getOffers() {
        List<OfferItem> all = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT userId, offerName, offer, offerDetail, creationDate, expiryDate, offerImage, metroName, n2moffer FROM dmrcOfferTable order by creationDate DESC", null);
        if (cursor.moveToFirst()) {
            do {
                all.add(new OfferItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), "1"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return all;
    }

    public List<OfferItem> getOffersByMetro(String metroName) {
        List<OfferItem> all = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // LIKE lets metroName carry % or _ wildcards, and without them it matches ASCII text
        // regardless of case. The column list is a single comma-separated string, which the query
        // builder places as is.
        Cursor cursor = db.query("dmrcOfferTable", new String[]{"userId, offerName, offer, offerDetail, creationDate, expiryDate, offerImage, metroName, n2moffer"}, "metroName LIKE ?", new String[]{metroName}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                all.add(new OfferItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), "1"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return all;
    }

    /**
     * Same as getOffersByMetro but matches offerName with LIKE.
     */
    public List<OfferItem> getOffersByName(String offerName) {
        List<OfferItem> all = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("dmrcOfferTable", new String[]{"userId, offerName, offer, offerDetail, creationDate, expiryDate, offerImage, metroName, n2moffer"}, "offerName LIKE ?", new String[]{offerName}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                all.add(new OfferItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), "1"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return all;
    }

    /**
     * Every saved address, with addltd, the longitude written by insertAddress, as the fourth
     * value.
     */
    public List<AddressEntry> getAddresses() {
        String selectQuery = "SELECT addID, addName, addLat, addltd FROM dmrcSearchByAddress";
        this.getReadableDatabase();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<AddressEntry> addresses = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                addresses.add(new AddressEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            } while (cursor.moveToNext());
        }
        db.close();
        return addresses;
    }

    /**
     * Reads every profile row and keeps the last one, so null means the table is empty.
     */
    public LocalUserProfile getUserProfile() {
        LocalUserProfile user = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT name, mobile, email, metro FROM userProfile", null);
        if (cursor.moveToFirst()) {
            do {
                user = new LocalUserProfile(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return user;
    }

    /**
     * Returns every dmrcId in dmrcGlobal; each one can be passed to deleteGlobal to remove its
     * row.
     */
    public String[] getDmrcIdsToDelete() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT dmrcId FROM dmrcGlobal";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<String> result = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        db.close();
        return result.toArray(new String[result.size()]);
    }

    /**
     * Looks the table up in sqlite_master, so it reports existence without touching
     * notificationTable itself.
     */
    public boolean notificationTableExists() {
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor cursor = db
                .rawQuery(
                        "SELECT name FROM sqlite_master WHERE type='table' AND name='notificationTable';",
                        null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                Log.d("notificationTable", "table exists");
                return true;

            }
            cursor.close();
        }
        Log.d("notificationTable", "table notttttt exists");

        return false;
    }

    // Method to get notification uniq codes
    public String[] getNotificationUniqCodes() {
        // null is returned only when an exception is caught; an existing but empty table gives an
        // empty array.
        String[] result = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // When notificationTable is missing, it is created and recentHistory is dropped and
            // rebuilt, which discards every stored recent search. The rebuilt order searchId,
            // searchValue, flag is the one insertRecentSearch and getLastRecentSearches read by
            // index.
            if (!this.notificationTableExists()) {
                // create the notification table and recreate the recent history table
                String createTableStmt = "CREATE TABLE IF NOT EXISTS notificationTable "
                        + "(userId INTEGER, " + "subject TEXT, " + "placeName TEXT, "
                        + "metroName TEXT, " + "content TEXT, " + "creationDate TEXT, "
                        + "expiryDate TEXT, " + "lastUpdateDate TEXT, "
                        + "uniqCode TEXT"+")";

                System.out.println("Create Table Stmt : " + createTableStmt);
                Log.d("notificationTable", "Create Table Stmt :" + createTableStmt);
                db.execSQL(createTableStmt);
                String drop = "DROP TABLE IF EXISTS recentHistory";
                db.execSQL(drop);
                Log.d("notificationTable", "Search table drop");

                String createTableStmtRecentHistory = "CREATE TABLE recentHistory "
                        + "( searchId INTEGER, " + "searchValue TEXT, " + "flag INTEGER"
                        + ")";
                db.execSQL(createTableStmtRecentHistory);

                Log.d("notificationTable", "new table creating:"
                        + createTableStmtRecentHistory);

                // The connection is closed after the schema changes, and the query below opens a
                // fresh one through the helper.
                db.close();
            }
            SQLiteDatabase queryDb = this.getWritableDatabase();
            String selectQuery = "SELECT uniqCode FROM notificationTable";

            Cursor cursor = queryDb.rawQuery(selectQuery, null);

            ArrayList<String> ids = new ArrayList<String>();

            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            queryDb.close();
            result = ids.toArray(new String[ids.size()]);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Callers must handle null as well as an empty array.
        return result;
    }

}
