/*
 * Reads and writes ServerModel rows in the servers table through Room. Each write acquires a
 * shared prepared statement, binds its arguments, runs it inside a database transaction and then
 * releases the statement. Each read acquires a pooled RoomSQLiteQuery, walks its cursor and maps
 * rows with __toServerModel. The isSelected flag carries the selection: removeSelectedServers
 * writes one value to every row, selectServer writes it to the row with a given address, and
 * getSelectedServer returns the first row holding a given value. Because address is the primary
 * key, calling removeSelectedServers(false) and then selectServer(address, true) leaves only that
 * row selected.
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

import com.valtavo.smartagent.view.server.ServerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the `servers` table. The `filePath` column holds ServerModel's vpnFilePath, and
 * isSelected is stored as 1 or 0.
 */
public final class ServersDao_Impl implements ServersDao {
   /**
    * The database that every statement and transaction below runs against.
    */
   private final RoomDatabase __db;
   /**
    * Shared by both insert overloads. Its OR REPLACE clause makes a row whose address is already
    * stored replace the old row whole, including its isSelected and filePath.
    */
   private final EntityInsertionAdapter<ServerModel> __insertionAdapterOfServerModel;
   /**
    * Each SharedSQLiteStatement reuses one compiled statement across calls. Every acquire below is
    * paired with a release in a finally block.
    */
   private final SharedSQLiteStatement __preparedStmtOfRemoveSelectedServers;
   private final SharedSQLiteStatement __preparedStmtOfSetDownloadPath;
   private final SharedSQLiteStatement __preparedStmtOfSelectServer;

   public ServersDao_Impl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfServerModel = new EntityInsertionAdapter<ServerModel>(__db) {
         public String createQuery() {
            // bind() fills positions 1 to 6 in this column order.
            return "INSERT OR REPLACE INTO `servers` (`address`,`serverConfig`,`country`,`countryFa`,`isSelected`,`filePath`) VALUES (?,?,?,?,?,?)";
         }

         public void bind(SupportSQLiteStatement statement, ServerModel value) {
            // A null field is bound as SQL NULL. For address this violates the column's NOT NULL
            // constraint, and the insert throws.
            if (value.getAddress() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getAddress());
            }

            if (value.getServerConfig() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getServerConfig());
            }

            if (value.getCountry() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, value.getCountry());
            }

            if (value.getCountryFa() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, value.getCountryFa());
            }

            statement.bindLong(5, value.isSelected() ? 1L : 0L);
            if (value.getVpnFilePath() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, value.getVpnFilePath());
            }

         }
      };
      this.__preparedStmtOfRemoveSelectedServers = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            // There is no WHERE clause, so the one bound value is written to every row.
            String query = "UPDATE servers set isSelected =?";
            return query;
         }
      };
      this.__preparedStmtOfSetDownloadPath = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            String query = "UPDATE servers set filePath =? where address=?";
            return query;
         }
      };
      this.__preparedStmtOfSelectServer = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            String query = "UPDATE servers set isSelected =? where address=?";
            return query;
         }
      };
   }

   public void insert(ServerModel item) {
      // Room's check that this blocking call is not made from inside a suspending transaction.
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfServerModel.insert(item);
         // Marked successful only after the insert returns; if the insert throws, endTransaction
         // in the finally block rolls it back.
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   /**
    * An empty list commits a transaction that writes nothing.
    */
   public void insert(List<ServerModel> item) {
      this.__db.assertNotSuspendingTransaction();
      // One transaction for the whole list: either every row is written or none is.
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfServerModel.insert(item);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   /**
    * selected = false clears the flag on all rows; true marks all rows as selected.
    */
   public void removeSelectedServers(boolean selected) {
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfRemoveSelectedServers.acquire();
      _stmt.bindLong(1, selected ? 1L : 0L);
      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // Released after endTransaction on both success and failure, so the statement is back in
         // its holder for the next call.
         this.__preparedStmtOfRemoveSelectedServers.release(_stmt);
      }

   }

   /**
    * An address that matches no row changes nothing and raises no error.
    */
   public void setDownloadPath(String address, String vpnFilePath) {
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfSetDownloadPath.acquire();
      // The SQL names filePath first, so vpnFilePath is bound at 1 and address at 2.
      if (vpnFilePath == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, vpnFilePath);
      }

      if (address == null) {
         _stmt.bindNull(2);
      } else {
         _stmt.bindString(2, address);
      }

      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfSetDownloadPath.release(_stmt);
      }

   }

   /**
    * Address is the primary key, so at most one row changes.
    */
   public void selectServer(String address, boolean selected) {
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.__preparedStmtOfSelectServer.acquire();
      _stmt.bindLong(1, selected ? 1L : 0L);
      if (address == null) {
         _stmt.bindNull(2);
      } else {
         _stmt.bindString(2, address);
      }

      this.__db.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfSelectServer.release(_stmt);
      }

   }

   /**
    * When several rows hold the value, the query has no ORDER BY, so the row returned is whichever
    * SQLite yields first. When no row holds it, the result is null.
    */
   public ServerModel getSelectedServer(boolean selected) {
      String _sql = "Select * from servers where isSelected =?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      _statement.bindLong(1, selected ? 1L : 0L);
      return this.__queryFirst(_statement);
   }

   /**
    * Looks the row up by its primary key, so at most one row matches; the result is null when none
    * does.
    */
   public ServerModel getSelectedTileServer(String address) {
      String _sql = "Select * from servers where address =?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      if (address == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, address);
      }

      return this.__queryFirst(_statement);
   }

   public List<ServerModel> getServers() {
      String _sql = "Select * from servers";
      // The query has no arguments, so it is acquired with zero bind slots.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      this.__db.assertNotSuspendingTransaction();
      // maybeCopy false hands back the live cursor, and the null signal means the query cannot be
      // cancelled.
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      List<ServerModel> _result;
      try {
         // Column positions are looked up once per query rather than per row. A missing column
         // throws IllegalArgumentException before any row is read.
         int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
         int _cursorIndexOfServerConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "serverConfig");
         int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
         int _cursorIndexOfCountryFa = CursorUtil.getColumnIndexOrThrow(_cursor, "countryFa");
         int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
         int _cursorIndexOfVpnFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
         // getCount sizes the list up front; an empty table gives an empty list, never null.
         _result = new ArrayList<ServerModel>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            _result.add(this.__toServerModel(_cursor, _cursorIndexOfAddress, _cursorIndexOfServerConfig, _cursorIndexOfCountry, _cursorIndexOfCountryFa, _cursorIndexOfIsSelected, _cursorIndexOfVpnFilePath));
         }
      } finally {
         // The cursor is closed and the pooled query released even if mapping a row throws.
         // _statement must not be used after release.
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   // Runs a single-row query and releases it. Returns the first row, or null when there is none.
   private ServerModel __queryFirst(RoomSQLiteQuery _statement) {
      this.__db.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

      ServerModel _result;
      try {
         int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
         int _cursorIndexOfServerConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "serverConfig");
         int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
         int _cursorIndexOfCountryFa = CursorUtil.getColumnIndexOrThrow(_cursor, "countryFa");
         int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
         int _cursorIndexOfVpnFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
         // moveToFirst is false on an empty result, which is how callers get null.
         if (_cursor.moveToFirst()) {
            _result = this.__toServerModel(_cursor, _cursorIndexOfAddress, _cursorIndexOfServerConfig, _cursorIndexOfCountry, _cursorIndexOfCountryFa, _cursorIndexOfIsSelected, _cursorIndexOfVpnFilePath);
         } else {
            _result = null;
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   // The Kotlin constructor rejects null for address, serverConfig, country and countryFa, so a
   // NULL in one of those columns throws here.
   private ServerModel __toServerModel(Cursor _cursor, int _cursorIndexOfAddress, int _cursorIndexOfServerConfig, int _cursorIndexOfCountry, int _cursorIndexOfCountryFa, int _cursorIndexOfIsSelected, int _cursorIndexOfVpnFilePath) {
      String _tmpAddress;
      if (_cursor.isNull(_cursorIndexOfAddress)) {
         _tmpAddress = null;
      } else {
         _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
      }

      String _tmpServerConfig;
      if (_cursor.isNull(_cursorIndexOfServerConfig)) {
         _tmpServerConfig = null;
      } else {
         _tmpServerConfig = _cursor.getString(_cursorIndexOfServerConfig);
      }

      String _tmpCountry;
      if (_cursor.isNull(_cursorIndexOfCountry)) {
         _tmpCountry = null;
      } else {
         _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
      }

      String _tmpCountryFa;
      if (_cursor.isNull(_cursorIndexOfCountryFa)) {
         _tmpCountryFa = null;
      } else {
         _tmpCountryFa = _cursor.getString(_cursorIndexOfCountryFa);
      }

      // A NULL isSelected reads as 0 through getInt, so it maps to false; any nonzero value maps
      // to true.
      boolean _tmpIsSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0;
      String _tmpVpnFilePath;
      if (_cursor.isNull(_cursorIndexOfVpnFilePath)) {
         _tmpVpnFilePath = null;
      } else {
         _tmpVpnFilePath = _cursor.getString(_cursorIndexOfVpnFilePath);
      }

      // Values are passed in the same order as the insert query's columns, from address through
      // filePath.
      return new ServerModel(_tmpAddress, _tmpServerConfig, _tmpCountry, _tmpCountryFa, _tmpIsSelected, _tmpVpnFilePath);
   }
}
