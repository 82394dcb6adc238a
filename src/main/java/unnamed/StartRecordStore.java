/*
 * Reads and deletes rows of starttable in the database reached through CrashDbHelper, turning
 * column 1 of each row into a StartRecord typed "register". Every method is synchronized on the
 * store, so calls through one instance run one at a time. Each call gets a database from the
 * helper. Errors go to CrashHandler.reportException instead of being thrown.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 启动信息的数据库管理
 */
public class StartRecordStore {
    private CrashDbHelper dbHelper = null;
    private Context context;

    public StartRecordStore(Context context){
        this.context = context;
        ensureHelper();
    }

    /**
     * Creates the helper only once; the constructor calls this, so dbHelper is set before the
     * other methods run.
     */
    public synchronized void ensureHelper(){
        if(dbHelper==null){
            dbHelper=new CrashDbHelper(context, "CrashReporter.db", 14);
        }
    }

    public synchronized void deleteRecord(int id){
        SQLiteDatabase sqLiteDatabase =null;
        try{
            sqLiteDatabase = dbHelper.getWritableDatabase();
            String sql;
            // An id of -1 means the row with the largest _id; any other value deletes that exact
            // row, and an id with no row deletes nothing.
            if (id == -1) {
                sql = "Delete From starttable where _id" + "=(select max(_id) from starttable)";
            } else {
                sql = "Delete From starttable where _id" + "=" + id;
            }
            sqLiteDatabase.execSQL(sql);
        }catch(Exception e){
            CrashHandler.reportException(e);
        }finally{
            if(sqLiteDatabase !=null){
            	sqLiteDatabase.close();
            	sqLiteDatabase = null;
            }
        }
    }

    public synchronized StartRecord getLastRecord(){
        Cursor mCursor =null;
       StartRecord record = null;
       SQLiteDatabase mSqLiteDatabase = null;
       try{
           mSqLiteDatabase = dbHelper.getReadableDatabase();

           mCursor =mSqLiteDatabase.rawQuery("SELECT * FROM starttable",null);
           // With no ORDER BY, this is the last row the query returns; an empty table or an error
           // leaves record null.
           if(mCursor.getCount()>0){
               mCursor.moveToLast();
               record = new StartRecord();
               record.setType("register");
               record.setJson(mCursor.getString(1));
           }else{
           	record = null;
           }
       }catch(Exception e){
           CrashHandler.reportException(e);
       }finally{
           if(mCursor!=null){
               mCursor.close();
           }
           if(mSqLiteDatabase!=null){
               mSqLiteDatabase.close();
           }
       }
       return record;
    }

    public synchronized List<StartRecord> getAllRecords(){
        Cursor mCursor = null;
        List<StartRecord> recordList = new ArrayList<StartRecord>();
        SQLiteDatabase mSqLiteDatabase = null;  
        try{
            mSqLiteDatabase = dbHelper.getReadableDatabase();
            mCursor =mSqLiteDatabase.rawQuery("SELECT * FROM starttable",null);
            // An empty table, or an error before the loop, gives an empty list, never null; an
            // error inside the loop returns the rows read so far.
            if(mCursor.getCount()>0){
                mCursor.moveToFirst();
                do{
                    StartRecord record = new StartRecord();
                    record.setType("register");
                    record.setJson(mCursor.getString(1));
                    recordList.add(record);
                }while (mCursor.moveToNext());
            }
        }catch(Exception e){
            CrashHandler.reportException(e);
        }finally{
            if(mCursor!=null){
                mCursor.close();
            }
            if(mSqLiteDatabase!=null){
                mSqLiteDatabase.close();
            }
        }
        return recordList;
    }

    public synchronized void clearRecords(){
        try{
            SQLiteDatabase mSqLiteDatabase = dbHelper.getReadableDatabase();
            mSqLiteDatabase.execSQL("delete from starttable;");
            // Resetting sqlite_sequence makes the next AUTOINCREMENT _id start again at 1.
            mSqLiteDatabase.execSQL("update sqlite_sequence set seq=0 where name='starttable';");
        }catch (Exception e){
            CrashHandler.reportException(e);
        }
    }

    public synchronized void incrementAndPrune(){
        SQLiteDatabase mSqLiteDatabase = null;
        try{
            mSqLiteDatabase = dbHelper.getReadableDatabase();
            // Adds one to max_upload_num on every row, then drops rows that reached the limit:
            // with a limit of 3, a row at 2 becomes 3 and is deleted.
            mSqLiteDatabase.execSQL("update starttable set max_upload_num=max_upload_num+1");
            mSqLiteDatabase.execSQL("delete From starttable where max_upload_num>="+ ProcessInfo.getMaxCount(context));

        }catch (Exception e){
            CrashHandler.reportException(e);
        }finally{
            if(mSqLiteDatabase!=null){
                mSqLiteDatabase.close();
            }
        }
    }
}
