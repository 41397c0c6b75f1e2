/*
 * Stores and reads UserModel rows in the `user` table through one RoomDatabase handle. Writes go
 * through an insertion adapter or one of two shared prepared DELETE statements, and each write
 * runs in its own transaction. Reads build a one-off RoomSQLiteQuery, run it through DBUtil.query
 * and copy every column of each cursor row into a new UserModel. The constructor builds the three
 * reusable statement holders that the write methods share, so it must run before any call. Every
 * column maps to a nullable String except online_status, which is stored and read as an integer.
 */
package com.valtavo.smartagent.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valtavo.smartagent.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Each DAO method maps to exactly one SQL statement. Apart from the database and the three cached
 * statement wrappers, the instance keeps no state between calls.
 */
public final class UserDao_Impl implements UserDao {
   /**
    * This is the database that every statement runs against. Every write method begins and ends a
    * transaction on it.
    */
   private final RoomDatabase __db;
   /**
    * Binds a UserModel to the fifteen-placeholder INSERT OR REPLACE. Under SQLite's REPLACE rule,
    * a new row that clashes with an existing one on a unique or primary-key constraint replaces
    * that row instead of failing.
    */
   private final EntityInsertionAdapter<UserModel> __insertionAdapterOfUserModel;
   /**
    * This is a reusable compiled DELETE. Every acquire() must be paired with release() so that
    * later calls can reuse the same statement.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteUser;
   /**
    * This holder follows the same acquire/release rule as the one above. It has no parameters, so
    * nothing is bound between acquire and execution.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

   /**
    * No SQL runs here. Each holder only supplies its query text through createQuery when a
    * statement is first needed.
    */
   public UserDao_Impl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfUserModel = new EntityInsertionAdapter<UserModel>(__db) {
         public String createQuery() {
            // The column order in this list fixes the placeholder numbers that bind uses: username
            // is 1, password is 2, and so on up to firstuse at 15. Adding or reordering a column
            // means changing both this list and every index in bind.
            return "INSERT OR REPLACE INTO `user` (`username`,`password`,`msg`,`multiLogin`,`firstLogin`,`days`,`hours`,`minutes`,`seconds`,`online_status`,`expDateMilady`,`expDateJalali`,`relExpDate`,`expired`,`firstuse`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Each getter's value goes into its placeholder. A null getter result is bound as SQL
         // NULL, so bindString is never given null and the column stays NULL rather than holding
         // text.
         public void bind(SupportSQLiteStatement statement, UserModel value) {
            if (value.getUsername() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getUsername());
            }

            if (value.getPassword() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getPassword());
            }

            if (value.getMsg() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, value.getMsg());
            }

            if (value.getMultiLogin() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, value.getMultiLogin());
            }

            if (value.getFirstLogin() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, value.getFirstLogin());
            }

            if (value.getDays() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, value.getDays());
            }

            if (value.getHours() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, value.getHours());
            }

            if (value.getMinutes() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, value.getMinutes());
            }

            if (value.getSeconds() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, value.getSeconds());
            }

            // online_status is the only non-text column. Its Integer is widened to long and stored
            // as an SQL integer, which is why the read methods fetch it with getInt.
            if (value.getOnline_status() == null) {
               statement.bindNull(10);
            } else {
               statement.bindLong(10, (long)value.getOnline_status());
            }

            if (value.getExpDateMilady() == null) {
               statement.bindNull(11);
            } else {
               statement.bindString(11, value.getExpDateMilady());
            }

            if (value.getExpDateJalali() == null) {
               statement.bindNull(12);
            } else {
               statement.bindString(12, value.getExpDateJalali());
            }

            if (value.getRelExpDate() == null) {
               statement.bindNull(13);
            } else {
               statement.bindString(13, value.getRelExpDate());
            }

            if (value.getExpired() == null) {
               statement.bindNull(14);
            } else {
               statement.bindString(14, value.getExpired());
            }

            // Index 15 is the last placeholder, and the binding count must stay equal to the
            // fifteen ? marks in createQuery.
            if (value.getFirstuse() == null) {
               statement.bindNull(15);
            } else {
               statement.bindString(15, value.getFirstuse());
            }

         }
      };
      // The username is bound per call in deleteUser. A null username binds NULL, and NULL = NULL
      // is not true in SQL, so that call deletes nothing.
      this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            String query = "DELETE FROM user WHERE username = ?";
            return query;
         }
      };
      this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            // The condition WHERE 1 is true for every row, so this statement empties the user
            // table.
            String query = "DELETE FROM user WHERE 1";
            return query;
         }
      };
   }

   /**
    * The single insert runs inside its own transaction. If the adapter throws,
    * setTransactionSuccessful is skipped and endTransaction in finally rolls the insert back.
    */
   public void insert(UserModel userModel) {
      // This throws if the caller is inside a suspending transaction. The method blocks the
      // current thread and must not run within one.
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         // The adapter acquires its own shared statement, fills it through bind above, executes it
         // and releases it.
         this.__insertionAdapterOfUserModel.insert(userModel);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   /**
    * The username is bound before the transaction opens, so the shared statement carries this
    * call's value when executeUpdateDelete runs.
    */
   public void deleteUser(String username) {
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteUser.acquire();
      if (username == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, username);
      }

      this.__db.beginTransaction();

      try {
         // The affected-row count is discarded, so callers cannot tell whether any row matched.
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // Release runs after endTransaction and also on failure. This lets the next acquire reuse
         // the same compiled statement instead of compiling a new one.
         this.__preparedStmtOfDeleteUser.release(_stmt);
      }

   }

   /**
    * This uses the same transaction and acquire/release order as deleteUser, with no parameter to
    * bind.
    */
   public void deleteAll() {
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteAll.release(_stmt);
      }

   }

   /**
    * Reads every row with no ORDER BY, so the list order is whatever SQLite returns. An empty
    * table yields an empty list, never null.
    */
   public List<UserModel> getUsers() {
      String _sql = "SELECT * FROM user";
      // The 0 is the number of bind arguments. The query object may come from a shared pool, and
      // release in finally returns it there.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      this.__db.assertNotSuspendingTransaction();
      // Passing false means the cursor is not copied into memory first. The null cancellation
      // signal means the query cannot be cancelled.
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      List<UserModel> _result;
      try {
         // Columns are looked up by name once, before the loop, so the column order of SELECT *
         // does not matter. A missing column makes getColumnIndexOrThrow throw
         // IllegalArgumentException here, before any row is read.
         int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
         int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
         int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
         int _cursorIndexOfMultiLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "multiLogin");
         int _cursorIndexOfFirstLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLogin");
         int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
         int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
         int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
         int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
         int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "online_status");
         int _cursorIndexOfExpDateMilady = CursorUtil.getColumnIndexOrThrow(_cursor, "expDateMilady");
         int _cursorIndexOfExpDateJalali = CursorUtil.getColumnIndexOrThrow(_cursor, "expDateJalali");
         int _cursorIndexOfRelExpDate = CursorUtil.getColumnIndexOrThrow(_cursor, "relExpDate");
         int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
         int _cursorIndexOfFirstuse = CursorUtil.getColumnIndexOrThrow(_cursor, "firstuse");
         // The list is sized from getCount up front. For a table of 3 users, it starts with
         // capacity 3 and ends with 3 items.
         _result = new ArrayList(_cursor.getCount());

         // The cursor starts before the first row, so the first moveToNext lands on row 0, and the
         // loop ends once moveToNext returns false after the last row.
         while(_cursor.moveToNext()) {
            UserModel _item = new UserModel();
            // _tmp is reused for every text column. Each branch assigns it before the matching
            // setter, so no value carries over from the previous column.
            String _tmp;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfUsername);
            }

            _item.setUsername(_tmp);
            if (_cursor.isNull(_cursorIndexOfPassword)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfPassword);
            }

            _item.setPassword(_tmp);
            if (_cursor.isNull(_cursorIndexOfMsg)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfMsg);
            }

            _item.setMsg(_tmp);
            if (_cursor.isNull(_cursorIndexOfMultiLogin)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfMultiLogin);
            }

            _item.setMultiLogin(_tmp);
            if (_cursor.isNull(_cursorIndexOfFirstLogin)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfFirstLogin);
            }

            _item.setFirstLogin(_tmp);
            if (_cursor.isNull(_cursorIndexOfDays)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfDays);
            }

            _item.setDays(_tmp);
            if (_cursor.isNull(_cursorIndexOfHours)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfHours);
            }

            _item.setHours(_tmp);
            if (_cursor.isNull(_cursorIndexOfMinutes)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfMinutes);
            }

            _item.setMinutes(_tmp);
            if (_cursor.isNull(_cursorIndexOfSeconds)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfSeconds);
            }

            _item.setSeconds(_tmp);
            // A separate Integer holder is needed because online_status is numeric. Checking
            // isNull first keeps a NULL column as null instead of whatever getInt returns for
            // NULL.
            Integer _tmpOnline_status;
            if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
               _tmpOnline_status = null;
            } else {
               _tmpOnline_status = _cursor.getInt(_cursorIndexOfOnlineStatus);
            }

            _item.setOnline_status(_tmpOnline_status);
            if (_cursor.isNull(_cursorIndexOfExpDateMilady)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfExpDateMilady);
            }

            _item.setExpDateMilady(_tmp);
            if (_cursor.isNull(_cursorIndexOfExpDateJalali)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfExpDateJalali);
            }

            _item.setExpDateJalali(_tmp);
            if (_cursor.isNull(_cursorIndexOfRelExpDate)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfRelExpDate);
            }

            _item.setRelExpDate(_tmp);
            if (_cursor.isNull(_cursorIndexOfExpired)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfExpired);
            }

            _item.setExpired(_tmp);
            if (_cursor.isNull(_cursorIndexOfFirstuse)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfFirstuse);
            }

            _item.setFirstuse(_tmp);
            // Each row becomes a new UserModel, so no object is shared between list entries.
            _result.add(_item);
         }
      } finally {
         // Closing the cursor and releasing the query run even when a column lookup throws, so
         // neither is leaked.
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * Looks up by username and maps only the first matching row. If several rows share the
    * username, the rest are ignored. If none match, it returns null.
    */
   public UserModel getUser(String id) {
      String _sql = "SELECT * FROM user WHERE username = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      // A null id binds NULL, which matches no row under =, so the method then returns null.
      if (id == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, id);
      }

      this.__db.assertNotSuspendingTransaction();
      // The same DBUtil.query settings as getUsers apply: no in-memory copy and no cancellation
      // signal.
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      UserModel _result;
      try {
         int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
         int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
         int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
         int _cursorIndexOfMultiLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "multiLogin");
         int _cursorIndexOfFirstLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLogin");
         int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
         int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
         int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
         int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
         int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "online_status");
         int _cursorIndexOfExpDateMilady = CursorUtil.getColumnIndexOrThrow(_cursor, "expDateMilady");
         int _cursorIndexOfExpDateJalali = CursorUtil.getColumnIndexOrThrow(_cursor, "expDateJalali");
         int _cursorIndexOfRelExpDate = CursorUtil.getColumnIndexOrThrow(_cursor, "relExpDate");
         int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
         int _cursorIndexOfFirstuse = CursorUtil.getColumnIndexOrThrow(_cursor, "firstuse");
         // moveToFirst returns false on an empty result, which selects the null branch below.
         // Otherwise only the first row is read and the cursor is not advanced further.
         if (_cursor.moveToFirst()) {
            _result = new UserModel();
            String _tmp;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfUsername);
            }

            _result.setUsername(_tmp);
            if (_cursor.isNull(_cursorIndexOfPassword)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfPassword);
            }

            _result.setPassword(_tmp);
            if (_cursor.isNull(_cursorIndexOfMsg)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfMsg);
            }

            _result.setMsg(_tmp);
            if (_cursor.isNull(_cursorIndexOfMultiLogin)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfMultiLogin);
            }

            _result.setMultiLogin(_tmp);
            if (_cursor.isNull(_cursorIndexOfFirstLogin)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfFirstLogin);
            }

            _result.setFirstLogin(_tmp);
            if (_cursor.isNull(_cursorIndexOfDays)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfDays);
            }

            _result.setDays(_tmp);
            if (_cursor.isNull(_cursorIndexOfHours)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfHours);
            }

            _result.setHours(_tmp);
            if (_cursor.isNull(_cursorIndexOfMinutes)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfMinutes);
            }

            _result.setMinutes(_tmp);
            if (_cursor.isNull(_cursorIndexOfSeconds)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfSeconds);
            }

            _result.setSeconds(_tmp);
            Integer _tmpOnline_status;
            // As in getUsers, isNull is checked first so that a NULL online_status becomes a null
            // Integer on the result.
            if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
               _tmpOnline_status = null;
            } else {
               _tmpOnline_status = _cursor.getInt(_cursorIndexOfOnlineStatus);
            }

            _result.setOnline_status(_tmpOnline_status);
            if (_cursor.isNull(_cursorIndexOfExpDateMilady)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfExpDateMilady);
            }

            _result.setExpDateMilady(_tmp);
            if (_cursor.isNull(_cursorIndexOfExpDateJalali)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfExpDateJalali);
            }

            _result.setExpDateJalali(_tmp);
            if (_cursor.isNull(_cursorIndexOfRelExpDate)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfRelExpDate);
            }

            _result.setRelExpDate(_tmp);
            if (_cursor.isNull(_cursorIndexOfExpired)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfExpired);
            }

            _result.setExpired(_tmp);
            if (_cursor.isNull(_cursorIndexOfFirstuse)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfFirstuse);
            }

            _result.setFirstuse(_tmp);
         } else {
            // No exception signals a missing user, so callers must test the returned value for
            // null.
            _result = null;
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * Returns every row whose username and password both equal the arguments under SQL =. An empty
    * list means no row matched. A null argument binds NULL and so matches nothing.
    */
   public List<UserModel> login(String username, String password) {
      String _sql = "SELECT * FROM user WHERE username = ? AND password = ?";
      // The 2 reserves two bind slots, filled in the order the ? marks appear: username into 1 and
      // password into 2.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      if (username == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, username);
      }

      if (password == null) {
         _statement.bindNull(2);
      } else {
         _statement.bindString(2, password);
      }

      this.__db.assertNotSuspendingTransaction();
      // The query runs outside any transaction, reading whatever the table holds at that moment,
      // like the other two read methods.
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      List<UserModel> _result;
      try {
         int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
         int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
         int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
         int _cursorIndexOfMultiLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "multiLogin");
         int _cursorIndexOfFirstLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLogin");
         int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
         int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
         int _cursorIndexOfMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minutes");
         int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
         int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "online_status");
         int _cursorIndexOfExpDateMilady = CursorUtil.getColumnIndexOrThrow(_cursor, "expDateMilady");
         int _cursorIndexOfExpDateJalali = CursorUtil.getColumnIndexOrThrow(_cursor, "expDateJalali");
         int _cursorIndexOfRelExpDate = CursorUtil.getColumnIndexOrThrow(_cursor, "relExpDate");
         int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
         int _cursorIndexOfFirstuse = CursorUtil.getColumnIndexOrThrow(_cursor, "firstuse");
         // A list is returned rather than a single object. A caller checking for a match should
         // test for a non-empty list, because duplicate username/password rows would produce more
         // than one entry.
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            UserModel _item = new UserModel();
            String _tmp;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfUsername);
            }

            _item.setUsername(_tmp);
            if (_cursor.isNull(_cursorIndexOfPassword)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfPassword);
            }

            _item.setPassword(_tmp);
            if (_cursor.isNull(_cursorIndexOfMsg)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfMsg);
            }

            _item.setMsg(_tmp);
            if (_cursor.isNull(_cursorIndexOfMultiLogin)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfMultiLogin);
            }

            _item.setMultiLogin(_tmp);
            if (_cursor.isNull(_cursorIndexOfFirstLogin)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfFirstLogin);
            }

            _item.setFirstLogin(_tmp);
            if (_cursor.isNull(_cursorIndexOfDays)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfDays);
            }

            _item.setDays(_tmp);
            if (_cursor.isNull(_cursorIndexOfHours)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfHours);
            }

            _item.setHours(_tmp);
            if (_cursor.isNull(_cursorIndexOfMinutes)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfMinutes);
            }

            _item.setMinutes(_tmp);
            if (_cursor.isNull(_cursorIndexOfSeconds)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfSeconds);
            }

            _item.setSeconds(_tmp);
            Integer _tmpOnline_status;
            if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
               _tmpOnline_status = null;
            } else {
               _tmpOnline_status = _cursor.getInt(_cursorIndexOfOnlineStatus);
            }

            _item.setOnline_status(_tmpOnline_status);
            if (_cursor.isNull(_cursorIndexOfExpDateMilady)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfExpDateMilady);
            }

            _item.setExpDateMilady(_tmp);
            if (_cursor.isNull(_cursorIndexOfExpDateJalali)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfExpDateJalali);
            }

            _item.setExpDateJalali(_tmp);
            if (_cursor.isNull(_cursorIndexOfRelExpDate)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfRelExpDate);
            }

            _item.setRelExpDate(_tmp);
            if (_cursor.isNull(_cursorIndexOfExpired)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfExpired);
            }

            _item.setExpired(_tmp);
            if (_cursor.isNull(_cursorIndexOfFirstuse)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(_cursorIndexOfFirstuse);
            }

            // firstuse is the last of the fifteen columns copied. A column added to the table
            // needs a matching lookup and setter here and in the other two read methods.
            _item.setFirstuse(_tmp);
            _result.add(_item);
         }
      } finally {
         // As in getUsers, cleanup runs on every path, including a throw from
         // getColumnIndexOrThrow before the loop starts.
         _cursor.close();
         _statement.release();
      }

      return _result;
   }
}
