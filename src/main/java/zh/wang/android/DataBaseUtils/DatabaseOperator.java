/*
 * Keeps a game's per-stage progress (star count, score, lock flag) and per-stage reward flags in
 * one SQLite database, through a single shared instance. Each game mode has a normal and a hard
 * table keyed by stage number, chosen by getTableName, while reward flags live in one table keyed
 * by a number packed from mode, difficulty and stage. createDBandTable must run before the other
 * calls: it creates every table and, guided by first-run flags in the default SharedPreferences,
 * seeds each mode's 24 normal and 24 hard stages through createData. Every public method opens the
 * database, does its work and closes it again inside a lock on the instance, so calls from
 * different threads run one at a time.
 */
package zh.wang.android.DataBaseUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import zh.wang.android.game.BladeMaster.MainActivity;
import zh.wang.android.game.BladeMaster.StageInfoEntity;

public class DatabaseOperator
{

    /**
     * volatile so the double-checked lock in getInstance sees a fully built instance when another
     * thread reads it.
     */
    private static volatile DatabaseOperator sInstance = null;
    private String DB_NAME = "stage_info.db";
    private String TABLE_NAME_STAGE_BASIC_INFO = "STAGE_INFO";
    private String TABLE_NAME_STAGE_BASIC_HARD_INFO = "STAGE_HARD_INFO";
    private String TABLE_NAME_STAGE_BECAREFUL_INFO = "STAGE_BECAREFUL_INFO";
    private String TABLE_NAME_STAGE_BECAREFUL_HARD_INFO = "STAGE_BECAREFUL_HARD_INFO";
    private String TABLE_NAME_STAGE_IAIDO_INFO = "IAIDO_INFO";
    private String TABLE_NAME_STAGE_IAIDO_HARD_INFO = "IAIDO_HARD_INFO";
    private String TABLE_NAME_STAGE_ADVANCE_INFO = "ADVANCE_INFO";
    private String TABLE_NAME_STAGE_ADVANCE_HARD_INFO = "ADVANCE_HARD_INFO";
    private String TABLE_NAME_STAGE_MINDSEYE_HARD_INFO = "MINDSEYE_HARD_INFO";
    private String TABLE_NAME_STAGE_MINDSEYE_INFO = "MINDSEYE_INFO";
    private String TABLE_NAME_REWARD_STATUS = "REWARD_STATUS";

    /**
     * Column definitions shared by all ten stage tables; their order sets the positions the read
     * methods use: stage_no 0, star 1, score 2, is_locked 3.
     */
    private String[] TB_STAGE_INFO_COLUMN_CONSTRUCTOR = new String[]{
            "stage_no integer primary key",
            "star integer",
            "score integer",
            "is_locked integer"
    };

    /**
     * Column names in the same order as the definitions above; code picks them by index, so both
     * arrays must stay aligned.
     */
    private String[] TB_STAGE_INFO_COLUMN_NAME = new String[]{
            "stage_no",
            "star",
            "score",
            "is_locked"
    };

    /**
     * The reward table holds one row per packed key from getRewardTableKey; is_rewarded is read
     * back as a boolean, nonzero meaning true.
     */
    private String[] TB_REWARD_STATUS_COLUMN_CONSTRUCTOR = new String[]{
            "stage_type_and_no integer primary key",
            "is_rewarded integer"
    };

    private String[] TB_REWARD_STATUS_COLUMN_NAME = new String[]{
            "stage_type_and_no",
            "is_rewarded"
    };

    /**
     * Created once in the constructor; openDB and openDBReadOnly return null when it is absent,
     * and callers test for that.
     */
    DatabaseOpenHelper databaseOpenHelper;

    /**
     * The context from the first getInstance call; createDBandTable uses it to reach the default
     * SharedPreferences.
     */
    Context context;

    private DatabaseOperator(Context context)
    {
        this.context = context;
        databaseOpenHelper = new DatabaseOpenHelper(context, DB_NAME);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances. The context
     * passed on later calls is ignored.
     */
    public static DatabaseOperator getInstance(Context context)
    {
        if (sInstance == null)
        {
            synchronized (DatabaseOperator.class)
            {
                if (sInstance == null)
                {
                    sInstance = new DatabaseOperator(context);
                }
            }
        }
        return sInstance;
    }

    public boolean createDBandTable()
    {
        // Locks the instance, the same monitor every other public method uses; createData takes it
        // again from inside this block, which works because Java monitors are reentrant.
        synchronized (DatabaseOperator.this)
        {
            SQLiteDatabase db = openDB();

            if (db != null)
            {
                // All eleven tables use one of two layouts: the reward layout here and the stage
                // layout for the ten tables that follow.
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_REWARD_STATUS, TB_REWARD_STATUS_COLUMN_CONSTRUCTOR);
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_STAGE_BASIC_INFO, TB_STAGE_INFO_COLUMN_CONSTRUCTOR);
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_STAGE_BASIC_HARD_INFO, TB_STAGE_INFO_COLUMN_CONSTRUCTOR);
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_STAGE_BECAREFUL_INFO, TB_STAGE_INFO_COLUMN_CONSTRUCTOR);
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_STAGE_BECAREFUL_HARD_INFO, TB_STAGE_INFO_COLUMN_CONSTRUCTOR);
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_STAGE_IAIDO_INFO, TB_STAGE_INFO_COLUMN_CONSTRUCTOR);
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_STAGE_IAIDO_HARD_INFO, TB_STAGE_INFO_COLUMN_CONSTRUCTOR);
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_STAGE_ADVANCE_INFO, TB_STAGE_INFO_COLUMN_CONSTRUCTOR);
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_STAGE_ADVANCE_HARD_INFO, TB_STAGE_INFO_COLUMN_CONSTRUCTOR);
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_STAGE_MINDSEYE_INFO, TB_STAGE_INFO_COLUMN_CONSTRUCTOR);
                DatabaseCommonOperationHelper.createTable(db, TABLE_NAME_STAGE_MINDSEYE_HARD_INFO, TB_STAGE_INFO_COLUMN_CONSTRUCTOR);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                //初次主数据初始
                String IS_FIRST_TIME = "IS_FIRST_TIME";
                // A missing key reads as 1, so a fresh install or cleared preferences counts as
                // the first run. The flag is committed as 0 before createData runs, so a later
                // call does not seed this mode again.
                int is_first_time = sharedPreferences.getInt(IS_FIRST_TIME, 1);
                if (is_first_time == 1)
                {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(IS_FIRST_TIME, 0);
                    editor.commit();
                    createData(MainActivity.GAMEMODE.BASIC);
                }

                //初次注意模式数据初始
                String IS_BECAREFUL_MODE_FIRST_TIME = "IS_BECAREFUL_MODE_FIRST_TIME";
                // Each mode has its own flag, so a mode whose flag is still absent gets seeded on
                // the next call while modes already seeded are left alone.
                if (sharedPreferences.getInt(IS_BECAREFUL_MODE_FIRST_TIME, 1) == 1)
                {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(IS_BECAREFUL_MODE_FIRST_TIME, 0);
                    editor.commit();
                    createData(MainActivity.GAMEMODE.BE_CAREFUL);
                }

                //初次居合模式数据初始
                String IS_IAIDO_MODE_FIRST_TIME = "IS_IAIDO_MODE_FIRST_TIME";
                if (sharedPreferences.getInt(IS_IAIDO_MODE_FIRST_TIME, 1) == 1)
                {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(IS_IAIDO_MODE_FIRST_TIME, 0);
                    editor.commit();
                    createData(MainActivity.GAMEMODE.IAIDO);
                }

                //初次截出模式数据初始
                String IS_ADVANCE_MODE_FIRST_TIME = "IS_ADVANCE_MODE_FIRST_TIME";
                if (sharedPreferences.getInt(IS_ADVANCE_MODE_FIRST_TIME, 1) == 1)
                {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(IS_ADVANCE_MODE_FIRST_TIME, 0);
                    editor.commit();
                    // CUT_OUT is seeded into the ADVANCE tables, the same pair getTableName
                    // returns for it.
                    createData(MainActivity.GAMEMODE.CUT_OUT);
                }

                //初次心眼模式数据初始
                String IS_MINDSEYE_MODE_FIRST_TIME = "IS_MINDSEYE_MODE_FIRST_TIME";
                if (sharedPreferences.getInt(IS_MINDSEYE_MODE_FIRST_TIME, 1) == 1)
                {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(IS_MINDSEYE_MODE_FIRST_TIME, 0);
                    editor.commit();
                    createData(MainActivity.GAMEMODE.MINDSEYE);
                }

                // The nested createData calls opened and closed their own connections; this closes
                // the one opened at the top. The method returns false only when openDB gave null.
                closeDB(db);
                return true;
            }
            return false;
        }
    }

    private SQLiteDatabase openDB()
    {
        // Gives null when there is no helper, so every caller checks the result before use.
        return databaseOpenHelper != null ? databaseOpenHelper.openDataBase() : null;
    }

    private SQLiteDatabase openDBReadOnly()
    {
        return databaseOpenHelper != null ? databaseOpenHelper.openDataBaseReadOnly() : null;
    }

    private void closeDB(SQLiteDatabase db)
    {
        // Accepts null or an already closed database, so callers can pass whatever openDB
        // returned.
        if (db != null && db.isOpen())
        {
            db.close();
        }
    }

    /**
     * Counts the rows in the mode's normal table and its hard table and adds them; after seeding
     * each holds 24, so the result is 24 + 24 = 48. Returns 0 when no database is available.
     */
    public int queryCount(MainActivity.GAMEMODE gameMode)
    {
        synchronized (DatabaseOperator.this)
        {
            SQLiteDatabase db = openDBReadOnly();
            if (db != null)
            {
                String tableName = getTableName(gameMode,false);
                // Table names cannot be bound as SQL arguments, so the name from getTableName is
                // concatenated into the statement.
                String sql = new StringBuilder().append("SELECT COUNT (*) FROM ").append(tableName).toString();
                Cursor c = db.rawQuery(sql, null);
                // COUNT(*) always yields exactly one row, so moving to the first row is enough
                // before reading column 0.
                c.moveToFirst();
                int res = c.getInt(0);
                c.close();

                tableName = getTableName(gameMode,true);
                sql = new StringBuilder().append("SELECT COUNT (*) FROM ").append(tableName).toString();
                c = db.rawQuery(sql, null);
                c.moveToFirst();
                res += c.getInt(0);
                c.close();

                closeDB(db);
                return res;
            }
            return 0;
        }
    }

    /**
     * Returns normal-stage rows followed by hard-stage rows in one list with no marker of which
     * table each came from, so a seeded mode gives 24 + 24 = 48 entries. Each entry takes columns
     * 0, 1 and 3 (stage_no, star, is_locked); score is not read. The result is an empty list when
     * no database is available and null when a query throws NullPointerException.
     */
    public ArrayList<StageInfoEntity> queryAllRecords(MainActivity.GAMEMODE gameMode)
    {
        synchronized (DatabaseOperator.this)
        {
            Cursor c = null;
            ArrayList<StageInfoEntity> res = new ArrayList<StageInfoEntity>();
            SQLiteDatabase db = openDBReadOnly();
            if (db != null)
            {
                try
                {
                    String tableName = getTableName(gameMode,false);
                    // All-null arguments select every column of every row with no filter or
                    // ordering, so the column positions come from
                    // TB_STAGE_INFO_COLUMN_CONSTRUCTOR.
                    c = db.query(tableName,
                            null,
                            null,
                            null,
                            null, null, null
                    );
                }
                catch (NullPointerException e)
                {
                    return null;
                }

                // On an empty table moveToFirst leaves the cursor past the last row, so the loop
                // body never runs and nothing is added.
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    res.add(new StageInfoEntity(c.getInt(0), c.getInt(1), c.getInt(3)));
                    c.moveToNext();
                }
                c.close();

                // The hard table is read second, so its rows come after all normal rows in the
                // list.
                try{
                    String tableName = getTableName(gameMode,true);
                    c = db.query(tableName,
                            null,
                            null,
                            null,
                            null, null, null
                    );
                }
                catch (NullPointerException e)
                {
                    return null;
                }

                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    res.add(new StageInfoEntity(c.getInt(0), c.getInt(1), c.getInt(3)));
                    c.moveToNext();
                }
                c.close();

                closeDB(db);
                return res;
            }
            return res;
        }
    }


    /**
     * Seeds stages 1 to 24 as locked with zero star and score in both the normal and the hard
     * table of the mode, then unlocks stage 1 of the normal table only; hard stage 1 stays locked.
     * stage_no is the primary key, so when rows already exist insert fails and returns -1 instead
     * of adding a duplicate, and their progress is kept, though the final update still resets
     * normal stage 1 to unlocked with zero star and score.
     */
    public void createData(MainActivity.GAMEMODE gameMode)
    {
        synchronized (DatabaseOperator.this)
        {
            SQLiteDatabase db = openDB();
            if (db != null)
            {
                //创建普通关卡
                String tableName = getTableName(gameMode,false);
                for (int i = 1; i <= 24; i++)
                {
                    ContentValues cv = new ContentValues();
                    cv.put(TB_STAGE_INFO_COLUMN_NAME[0], i);
                    cv.put(TB_STAGE_INFO_COLUMN_NAME[1], 0);
                    cv.put(TB_STAGE_INFO_COLUMN_NAME[2], 0);
                    cv.put(TB_STAGE_INFO_COLUMN_NAME[3], 1);
                    db.insert(tableName, null, cv);
                }

                //创建困难关卡
                 tableName = getTableName(gameMode,true);
                for (int i = 1; i <= 24; i++)
                {
                    ContentValues cv = new ContentValues();
                    cv.put(TB_STAGE_INFO_COLUMN_NAME[0], i);
                    cv.put(TB_STAGE_INFO_COLUMN_NAME[1], 0);
                    cv.put(TB_STAGE_INFO_COLUMN_NAME[2], 0);
                    cv.put(TB_STAGE_INFO_COLUMN_NAME[3], 1);
                    db.insert(tableName, null, cv);
                }

                tableName = getTableName(gameMode,false);
                //初始解锁第一关
                ContentValues cv = new ContentValues();
                cv.put(TB_STAGE_INFO_COLUMN_NAME[1], 0);
                cv.put(TB_STAGE_INFO_COLUMN_NAME[2], 0);
                cv.put(TB_STAGE_INFO_COLUMN_NAME[3], 0);
                // Runs after the inserts so the row for stage 1 exists; the where clause binds the
                // stage number as a string argument.
                db.update(tableName, cv, TB_STAGE_INFO_COLUMN_NAME[0] + " = ?", new String[]{String.valueOf(1)});

                closeDB(db);
            }
        }
    }

    //更新星数和锁定状态
    public void updateStageInfo(MainActivity.GAMEMODE gameMode, int stage_no, int star, int is_locked, boolean isHardMode)
    {
        // Writes star and lock flag for one stage and leaves score untouched. Rows are matched by
        // stage_no in the table for the mode and difficulty, so a stage with no row is not created
        // and nothing changes.
        synchronized (DatabaseOperator.this)
        {
            SQLiteDatabase db = openDB();
            String tableName = getTableName(gameMode,isHardMode);
            ContentValues cv = new ContentValues();
            cv.put(TB_STAGE_INFO_COLUMN_NAME[1], star);
            cv.put(TB_STAGE_INFO_COLUMN_NAME[3], is_locked);
            db.update(tableName, cv, TB_STAGE_INFO_COLUMN_NAME[0] + " = ?", new String[]{String.valueOf(stage_no)});
            closeDB(db);
        }
    }

    /**
     * Stores the reward flag for one stage as an upsert: update the row with the packed key, and
     * insert only when no row matched. Example: BASIC normal stage 3 gives key 1001 * 100 + 3 =
     * 100103; the first call inserts that row, later calls rewrite its is_rewarded.
     */
    public void updateStageInfoOnlyReward(MainActivity.GAMEMODE gameMode, int stage_no, boolean isHardMode, int isRewardShowed)
    {
        synchronized (DatabaseOperator.this)
        {
            SQLiteDatabase db = openDB();
            if (db != null)
            {
                int key = getRewardTableKey(gameMode,stage_no,isHardMode);
                //先更新，如果返回值为0（未更新）则插入新行
                ContentValues cv = new ContentValues();
                cv.put(TB_REWARD_STATUS_COLUMN_NAME[1], isRewardShowed);

                // update returns the number of rows changed; the key is the primary key, so the
                // count is 0 or 1.
                int affected = db.update( TABLE_NAME_REWARD_STATUS,
                                          cv,
                                          TB_REWARD_STATUS_COLUMN_NAME[0] + " = ?",
                                          new String[]{String.valueOf(key)}
                                        );

                if(affected == 0)
                {
                    ContentValues cv2 = new ContentValues();
                    cv2.put(TB_REWARD_STATUS_COLUMN_NAME[0], key);
                    cv2.put(TB_REWARD_STATUS_COLUMN_NAME[1], isRewardShowed);

                    db.insert(TABLE_NAME_REWARD_STATUS, null, cv2);
                }

                closeDB(db);
            }
        }
    }

    //广告是否完毕
    public boolean queryRewardVideoIsShowed(MainActivity.GAMEMODE gameMode,int stage_no,boolean isHardMode)
    {
        // Reads the reward flag for one stage; the answer is false when no database is available,
        // when no row exists for the key yet, or when the stored value is 0.
        synchronized (DatabaseOperator.this)
        {
            boolean res = false;
            SQLiteDatabase db = openDBReadOnly();
            if (db != null)
            {
                int key = getRewardTableKey(gameMode,stage_no,isHardMode);
                Cursor c = db.query(TABLE_NAME_REWARD_STATUS,
                        null,
                        TB_REWARD_STATUS_COLUMN_NAME[0] + " = ?",
                        new String[]{String.valueOf(key)},
                        null, null, null
                );
                if (c.getCount() != 0)
                {
                    c.moveToFirst();
                    res = c.getInt(1) != 0;
                }
                c.close();
                closeDB(db);
            }
            return res;
        }
    }

    //是否锁定
    public boolean queryStageIsLocked(MainActivity.GAMEMODE gameMode, int stage_no, boolean isHardMode)
    {
        // Starts at true so a missing database reports the stage as locked; once the table is
        // queried, a stage with no row counts as unlocked.
        synchronized (DatabaseOperator.this)
        {

            boolean res = true;
            SQLiteDatabase db = openDBReadOnly();
            if (db != null)
            {
                String tableName = getTableName(gameMode,isHardMode);
                res = false;
                Cursor c = db.query(tableName,
                        null,
                        TB_STAGE_INFO_COLUMN_NAME[0] + " = ?",
                        new String[]{String.valueOf(stage_no)},
                        null, null, null
                );
                if (c.getCount() != 0)
                {
                    c.moveToFirst();
                    // Only exactly 1 means locked. After seeding, normal stage 1 holds 0 and reads
                    // unlocked, while hard stage 1 holds 1 and reads locked.
                    res = c.getInt(3) == 1;
                }
                c.close();
                closeDB(db);
            }
            return res;
        }
    }

    //星星数
    public int queryStageStar(MainActivity.GAMEMODE gameMode, int stage_no, boolean isHardMode)
    {
        // Star count for one stage, or 0 when no database is available or the stage has no row,
        // the same value a freshly seeded stage holds.
        synchronized (DatabaseOperator.this)
        {
            int res = 0;
            SQLiteDatabase db = openDBReadOnly();
            if (db != null)
            {
                String tableName = getTableName(gameMode,isHardMode);
                Cursor c = db.query(tableName,
                        null,
                        TB_STAGE_INFO_COLUMN_NAME[0] + " = ?",
                        new String[]{String.valueOf(stage_no)},
                        null, null, null
                );
                if (c.getCount() != 0)
                {
                    c.moveToFirst();
                    res = c.getInt(1);
                }
                c.close();
                closeDB(db);
            }
            return res;
        }
    }

    //根据游戏模式、是否困难模式获得数据表名
    private String getTableName(MainActivity.GAMEMODE gameMode,boolean isHardMode)
    {
        // Maps a mode and difficulty to one of the ten stage tables; a mode without a case here
        // gives null, which the callers pass on to their queries.
        String tableName = null;
        switch (gameMode)
        {
            case BASIC:
                if (!isHardMode)
                    tableName = TABLE_NAME_STAGE_BASIC_INFO;
                else
                    tableName = TABLE_NAME_STAGE_BASIC_HARD_INFO;
                break;
            case BE_CAREFUL:
                if (!isHardMode)
                    tableName = TABLE_NAME_STAGE_BECAREFUL_INFO;
                else
                    tableName = TABLE_NAME_STAGE_BECAREFUL_HARD_INFO;
                break;
            case IAIDO:
                if (!isHardMode)
                    tableName = TABLE_NAME_STAGE_IAIDO_INFO;
                else
                    tableName = TABLE_NAME_STAGE_IAIDO_HARD_INFO;
                break;
            case CUT_OUT:
                if (!isHardMode)
                    tableName = TABLE_NAME_STAGE_ADVANCE_INFO;
                else
                    tableName = TABLE_NAME_STAGE_ADVANCE_HARD_INFO;
                break;
            case MINDSEYE:
                if (!isHardMode)
                    tableName = TABLE_NAME_STAGE_MINDSEYE_INFO;
                else
                    tableName = TABLE_NAME_STAGE_MINDSEYE_HARD_INFO;
                break;
        }
        return tableName;
    }

    //根据游戏模式、是否困难模式、关卡数获得奖励表的键值
    private int getRewardTableKey(MainActivity.GAMEMODE gameMode,int stage_no,boolean isHardMode)
    {
        // Packs mode, difficulty and stage into one key as index * 100 + stage_no, with indexes
        // 1001 to 1010 following the order of the stage tables. Example: IAIDO hard stage 7 gives
        // 1006 * 100 + 7 = 100607. Keys stay distinct while stage_no is 0 to 99; a mode without a
        // case keeps index 0, so its key is stage_no alone.
        int index = 0;
        switch (gameMode)
        {
            case BASIC:
                if (!isHardMode)
                    index = 1001;
                else
                    index = 1002;
                break;
            case BE_CAREFUL:
                if (!isHardMode)
                    index = 1003;
                else
                    index = 1004;
                break;
            case IAIDO:
                if (!isHardMode)
                    index = 1005;
                else
                    index = 1006;
                break;
            case CUT_OUT:
                if (!isHardMode)
                    index = 1007;
                else
                    index = 1008;
                break;
            case MINDSEYE:
                if (!isHardMode)
                    index = 1009;
                else
                    index = 1010;
                break;
        }

        return index * 100 + stage_no;
    }
}
