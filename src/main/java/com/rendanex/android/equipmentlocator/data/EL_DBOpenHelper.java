package com.rendanex.android.equipmentlocator.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Helper class for database interface
 */
public class EL_DBOpenHelper extends SQLiteOpenHelper
{
    /**
     * Holds one helper for the whole process, so every caller shares a single set of connections.
     */
    private static EL_DBOpenHelper instance;

    /**
     * Once the instance exists, the context passed in later calls is ignored.
     */
    public static EL_DBOpenHelper getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new EL_DBOpenHelper(context);
        }

        return instance;
    }

    /**
     * Set only by the constructor; checkDataBase, copyDataBase and openDataBase all depend on the
     * constructor having run first.
     */
    private static String DB_PATH;

    public static String getDatabasePath(Context context)
    {
        // Goes through the application context so that the path does not depend on which
        // component's context is passed.
        ContextWrapper wrapper = new ContextWrapper(context.getApplicationContext());

        return wrapper.getDatabasePath(DB_NAME).getAbsolutePath();
    }

    private static String DB_NAME = "equipmentlocator.db";

    private static SQLiteDatabase myDataBase;

    /**
     * Copies the asset only when the file can't be opened. An existing file is never replaced,
     * even when the asset changes.
     */
    public void createDataBase(Context context) throws IOException{

        boolean dbExist = checkDataBase();

        if(dbExist){
            //do nothing - database already exist
        }else{

            //By calling this method and empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
            this.getReadableDatabase();
            // Closed before the copy, so no connection or journal of the empty file outlives it.
            this.close();

            try {

                copyDataBase(context);

            } catch (IOException e) {

                // Wrapped as an Error, so callers that catch only Exception or IOException do not
                // catch it.
                throw new Error("Error copying database: " + e);

            }
        }


    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){

        SQLiteDatabase checkDB = null;

        try{
            // Any SQLiteException, from a missing file or from one that won't open, counts as
            // absent and leads to a fresh copy.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        }catch(SQLiteException e){

            //database doesn't exist yet.

        }

        if(checkDB != null){

            checkDB.close();

        }

        return checkDB != null ? true : false;
    }

    /**
     * Copies database from local assets-folder to newly created
     * empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase(Context context) throws IOException{

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public void openDataBase(Context context) throws SQLException {

        //Open the database
        String myPath = DB_PATH;
        // This connection is separate from the one SQLiteOpenHelper manages through
        // getReadableDatabase and getWritableDatabase; close() shuts both.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

    }

    @Override
    public synchronized void close() {

        // The field stays null until openDataBase has been called.
        if(myDataBase != null)
            myDataBase.close();

        super.close();

    }

    private EL_DBOpenHelper(Context context)
    {
        // With version 1 and an empty onCreate and onUpgrade, the schema comes only from the
        // asset. Raising the version would run the empty onUpgrade and leave the tables unchanged.
        super(context, DB_NAME, null, 1);


        DB_PATH = getDatabasePath(context);
    }

    /**
     * Returns two entries. Index 0 is the result cursor, or null when the query returns no rows or
     * fails. Index 1 is a one-row cursor with column "mesage" holding "Success" or the exception
     * text.
     */
    public ArrayList<Cursor> getData(String Query){
        //get writable database
        SQLiteDatabase sqlDB = this.getWritableDatabase();

        String[] columns = new String[] { "mesage" };
        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2= new MatrixCursor(columns);
        alc.add(null);
        alc.add(null);


        try{
            String maxQuery = Query ;
            //execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(maxQuery, null);


            //add value to cursor2
            Cursor2.addRow(new Object[] { "Success" });

            alc.set(1,Cursor2);
            // An empty result is not placed in index 0, so callers see null there both for no rows
            // and for an error; index 1 tells the two apart.
            if (null != c && c.getCount() > 0) {


                alc.set(0,c);
                // The result cursor is already on its first row when it is returned.
                c.moveToFirst();


                return alc ;
            }
            if (c != null) c.close();
            return alc;
        } catch(SQLException sqlEx){
            Log.d("printing exception", sqlEx.getMessage());
            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        } catch(Exception ex){

            Log.d("printing exception", ex.getMessage());
            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        }


    }

    /**
     * Intentionally empty, because createDataBase supplies the tables by copying the asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }


}
