/*
 * Defines how Room opens, creates and checks the SQLite file that holds the user and servers
 * tables, and hands out their DAOs. Room calls createOpenHelper, whose RoomOpenHelper drives the
 * Delegate callbacks: createAllTables on a new file, onValidateSchema against an existing one,
 * then onOpen. onOpen records the opened database and starts the invalidation tracker. Each DAO is
 * built on first request and reused after that. clearAllTables empties both tables in one
 * transaction and then compacts the file.
 */
package com.valtavo.smartagent.repository;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.valtavo.smartagent.database.ServersDao;
import com.valtavo.smartagent.database.ServersDao_Impl;
import com.valtavo.smartagent.database.UserDao;
import com.valtavo.smartagent.database.UserDao_Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for the `user` and `servers` tables, schema version 1. Room.databaseBuilder finds
 * this class by the name AppDatabase_Impl.
 */
public final class AppDatabase_Impl extends AppDatabase {
   // Stored in room_master_table. RoomOpenHelper refuses to open a file whose stored hash differs,
   // so this must change whenever the CREATE statements below change.
   private static final String IDENTITY_HASH = "3f25a05013b4c28e280e6aac5143618a";
   /**
    * volatile, so a DAO published by one thread is fully visible to the unlocked null check in
    * another thread.
    */
   private volatile UserDao _userDao;
   private volatile ServersDao _serversDao;

   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // Version 1 is the schema version that this delegate creates and validates.
      SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
         public void createAllTables(SupportSQLiteDatabase _db) {
            // IF NOT EXISTS leaves tables already in the file untouched. username is the TEXT NOT
            // NULL primary key, and online_status is the only INTEGER column.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`username` TEXT NOT NULL, `password` TEXT, `msg` TEXT, `multiLogin` TEXT, `firstLogin` TEXT, `days` TEXT, `hours` TEXT, `minutes` TEXT, `seconds` TEXT, `online_status` INTEGER, `expDateMilady` TEXT, `expDateJalali` TEXT, `relExpDate` TEXT, `expired` TEXT, `firstuse` TEXT, PRIMARY KEY(`username`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `servers` (`address` TEXT NOT NULL, `serverConfig` TEXT, `country` TEXT, `countryFa` TEXT, `isSelected` INTEGER, `filePath` TEXT, PRIMARY KEY(`address`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The fixed id makes INSERT OR REPLACE keep a single row holding the current hash.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(?, ?)", new Object[]{42, IDENTITY_HASH});
         }

         // Runs when Room discards the schema during a destructive migration; registered callbacks
         // are told only after both tables are dropped.
         public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `user`");
            _db.execSQL("DROP TABLE IF EXISTS `servers`");
            if (AppDatabase_Impl.this.mCallbacks != null) {
               for (RoomDatabase.Callback _callback : AppDatabase_Impl.this.mCallbacks) {
                  _callback.onDestructiveMigration(_db);
               }
            }

         }

         public void onCreate(SupportSQLiteDatabase _db) {
            if (AppDatabase_Impl.this.mCallbacks != null) {
               for (RoomDatabase.Callback _callback : AppDatabase_Impl.this.mCallbacks) {
                  _callback.onCreate(_db);
               }
            }

         }

         // mDatabase must be set before the invalidation tracker starts, since the tracker works
         // on this database. User callbacks run last, on a fully opened database.
         public void onOpen(SupportSQLiteDatabase _db) {
            AppDatabase_Impl.this.mDatabase = _db;
            AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (AppDatabase_Impl.this.mCallbacks != null) {
               for (RoomDatabase.Callback _callback : AppDatabase_Impl.this.mCallbacks) {
                  _callback.onOpen(_db);
               }
            }

         }

         public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Removes the triggers Room uses to keep FTS tables in sync, before any migration
            // runs.
            DBUtil.dropFtsSyncTriggers(_db);
         }

         public void onPostMigrate(SupportSQLiteDatabase _db) {
         }

         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            // The user table is checked first, and a mismatch there is returned without looking at
            // servers.
            RoomOpenHelper.ValidationResult _result = AppDatabase_Impl.validateTable(_db, "user", "online_status", "username", "password", "msg", "multiLogin", "firstLogin", "days", "hours", "minutes", "seconds", "online_status", "expDateMilady", "expDateJalali", "relExpDate", "expired", "firstuse");
            if (!_result.isValid) {
               return _result;
            }

            return AppDatabase_Impl.validateTable(_db, "servers", "isSelected", "address", "serverConfig", "country", "countryFa", "isSelected", "filePath");
         }
      }, IDENTITY_HASH);
      // Combines the file name and the callback above into the configuration for the SQLite
      // open-helper factory that the configuration supplies.
      SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
      return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
   }

   // Compares a table on disk with the expected one. The first column is the TEXT NOT NULL primary
   // key, integerColumn is INTEGER and every other column is TEXT, matching createAllTables.
   private static RoomOpenHelper.ValidationResult validateTable(SupportSQLiteDatabase _db, String table, String integerColumn, String... columns) {
      HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(columns.length);
      for (int _i = 0; _i < columns.length; _i++) {
         String _type = columns[_i].equals(integerColumn) ? "INTEGER" : "TEXT";
         // For servers, columns[0] (address) gets TEXT, notNull true and primary-key position 1.
         // isSelected equals integerColumn, so it gets INTEGER, notNull false and position 0. The
         // other columns get TEXT, false and 0. Every default is expected to be null.
         _columns.put(columns[_i], new TableInfo.Column(columns[_i], _type, _i == 0, _i == 0 ? 1 : 0, null, TableInfo.CREATED_FROM_ENTITY));
      }

      // No foreign keys or indices are expected, so both sets are empty.
      TableInfo _info = new TableInfo(table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
      TableInfo _existing = TableInfo.read(_db, table);
      // TableInfo.read reads the live schema, so an extra, missing or differently typed column
      // fails this equality, and the message shows both forms.
      if (!_info.equals(_existing)) {
         return new RoomOpenHelper.ValidationResult(false, table + "\n Expected:\n" + _info + "\n Found:\n" + _existing);
      }

      return new RoomOpenHelper.ValidationResult(true, null);
   }

   protected InvalidationTracker createInvalidationTracker() {
      // Observers registered for either table are notified when a write touches it.
      return new InvalidationTracker(this, "user", "servers");
   }

   public void clearAllTables() {
      // Room's main-thread check; the builder's allowMainThreadQueries setting decides whether it
      // throws.
      super.assertNotMainThread();
      SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

      try {
         super.beginTransaction();
         // DELETE without WHERE removes every row. Both tables are cleared in one transaction, so
         // neither is emptied without the other.
         _db.execSQL("DELETE FROM `user`");
         _db.execSQL("DELETE FROM `servers`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // Outside the transaction: checkpoint the WAL and reclaim the freed pages.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
         // transaction is still open.
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }

   }

   // Neither DAO needs a type converter.
   protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
      _typeConvertersMap.put(UserDao.class, Collections.<Class<?>>emptyList());
      _typeConvertersMap.put(ServersDao.class, Collections.<Class<?>>emptyList());
      return _typeConvertersMap;
   }

   /**
    * This schema has no auto-migration specs and no auto-migrations.
    */
   public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      return new HashSet<Class<? extends AutoMigrationSpec>>();
   }

   public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
      return new ArrayList<Migration>();
   }

   /**
    * Double-checked locking: the fast path skips the lock once the DAO exists, and the second null
    * check under the lock stops two threads that both saw null from building two instances.
    */
   public UserDao userDao() {
      if (this._userDao != null) {
         return this._userDao;
      }

      synchronized(this) {
         if (this._userDao == null) {
            this._userDao = new UserDao_Impl(this);
         }

         return this._userDao;
      }
   }

   /**
    * Same pattern as userDao, guarded by the same lock on this database.
    */
   public ServersDao serversDao() {
      if (this._serversDao != null) {
         return this._serversDao;
      }

      synchronized(this) {
         if (this._serversDao == null) {
            this._serversDao = new ServersDao_Impl(this);
         }

         return this._serversDao;
      }
   }
}
