/*
 * Keeps a local SQLite copy of one reseller account, its product catalog, operators, center
 * numbers, config formats, notifications, two chat logs and a grouped menu. Every read method runs
 * one query, walks the cursor from the first row with a do-while, maps each row to a model object
 * and closes the cursor in a finally block or a use block. Writes go through writableDatabase.
 * Methods named replace take an explicit id, so sending the same id again overwrites that row
 * rather than adding one. The reseller table name and key column names come from the companion
 * object, and the schema version passed to the helper decides whether onCreate or onUpgrade runs
 * on first open.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

/**
 * Second name for the same class, so either name can be used for this helper.
 */
typealias ResellerDatabase = LocalStore

/**
 * The helper opens the file lazily on the first readableDatabase or writableDatabase access. On
 * that first open it runs onCreate if the file is new, or onUpgrade if the stored version is below
 * 6. A null cursor factory means the default cursor type is used.
 */
class LocalStore(context: Context) : SQLiteOpenHelper(context, "arssatu.db", null, 6) {
    /**
     * Built from the companion values when an instance is constructed, so any change to those vars
     * must happen before construction to affect the schema. The table has no unique key besides
     * the autoincrement id, so several reseller rows can exist, and the read methods return or
     * loop over all of them.
     */
    val createResellerTable = "CREATE TABLE if not exists " + LocalStore.tableName + " (" + LocalStore.idColumn + " integer PRIMARY KEY autoincrement," + LocalStore.kodeResellerColumn + " text," +
            LocalStore.noHpColumn + " text," + LocalStore.pinColumn + " text," + LocalStore.imeiColumn + " text,nama_reseller text,alamat text,deposit NUMERIC,rebat NUMERIC,hutang NUMERIC,point NUMERIC,jml_downline NUMERIC,jml_trxs NUMERIC,jml_trxt NUMERIC,jml_trxg NUMERIC,upline text," +
            "myupdate NUMERIC,alamats text,slogan text," +
            "namaserver text,jml_trxsv NUMERIC,jml_trxtv NUMERIC,jml_trxgv NUMERIC,pwd text,pwdisi text,no_sms_center text,id_jabber text,pwd_jabber text,reg NUMERIC,tentang text,official text)"
    /**
     * The id is not left to autoincrement in practice, because replaceProduct always supplies it,
     * which lets a resync overwrite rows in place.
     */
    val createProdukTable =
        "CREATE TABLE if not exists TABLE_PRODUK (id integer PRIMARY KEY autoincrement,kode_produk text,nama_produk text,harga NUMERIC,operator text,status NUMERIC,type_nya text,kode_nya text)"
    val createCenterTable = "CREATE TABLE if not exists TABLE_CENTER (id integer PRIMARY KEY autoincrement,nomor text,opr text,status NUMERIC)";
    /**
     * The hlr column is matched by substring in getOperatorsByHlr, so it may hold several prefixes
     * in one text value.
     */
    val createOperatorTable = "CREATE TABLE if not exists TABLE_OPERATOR (id integer PRIMARY KEY autoincrement,nama text,hlr text)";
    val createConfigTable = "CREATE TABLE if not exists TABLE_CONFIG (id integer PRIMARY KEY autoincrement,nama text,format text)";
    val createPembukuanTable = "CREATE TABLE if not exists TABLE_PEMBUKUAN (id integer PRIMARY KEY autoincrement,induk text,uraian text,harga NUMERIC,status NUMERIC)";
    /**
     * status is written as "0" by insertNotification and set to "1" by markNotificationRead.
     * typenya is used together with status to filter the unread count.
     */
    val createNotifikasiTable = "CREATE TABLE if not exists TABLE_NOTIFIKASI (id integer PRIMARY KEY autoincrement,pesann text,tanggal datetime,status NUMERIC,typenya NUMERIC)";
    /**
     * TABLE_CHAT and TABLE_CHAT2 have the same columns. They are kept apart so the two logs can be
     * listed and cleared separately.
     */
    val createChatTable = "CREATE TABLE if not exists TABLE_CHAT (id integer PRIMARY KEY autoincrement,pesann text,tanggal datetime,typenya NUMERIC)";
    val createChat2Table = "CREATE TABLE if not exists TABLE_CHAT2 (id integer PRIMARY KEY autoincrement,pesann text,tanggal datetime,typenya NUMERIC)";
    /**
     * id_kelompok groups the items, urut orders the items inside a group, and urut_kelompok orders
     * the groups themselves. getMenus relies on all three.
     */
    val createMenuTable =
        "CREATE TABLE if not exists TABLE_MENU (id integer PRIMARY KEY autoincrement,nama text,status integer,type integer,kode_cek text,kode_bayar text,icon text,url text,urut integer,opr text,oprs text,id_kelompok integer,nm_kelompok text,status_kelompok integer,urut_kelompok integer)"


    /**
     * Removes the file under the same name the constructor gives the helper. The next open through
     * a helper creates the file again and runs onCreate, which makes every table empty.
     */
    fun deleteDatabase(ctx: Context) {
        ctx.deleteDatabase("arssatu.db");
    }

    /**
     * replace acts as INSERT OR REPLACE. Because id is the primary key, a row with the same id is
     * removed and the new one inserted. It returns the row id, or -1 if the write fails.
     */
    fun replaceOperator(id: Int, vNama: String, vHlr: String): Long {
        val values = ContentValues()
        values.put("id", id)
        values.put("nama", vNama)
        values.put("hlr", vHlr)

        return writableDatabase.replace("TABLE_OPERATOR", null, values)
    }

    /**
     * The id is assigned by autoincrement. status always starts as "0", so each new row counts as
     * unread until markNotificationRead is called with its id.
     */
    fun insertNotification(vPesann: String, vTanggal: String, typenya: Int): Long {
        val values = ContentValues()
        values.put("pesann", vPesann)
        values.put("tanggal", vTanggal)
        values.put("status", "0")
        values.put("typenya", typenya)

        return writableDatabase.insert("TABLE_NOTIFIKASI", null, values)
    }

    /**
     * Reading readableDatabase opens the database if it is not already open, so the handle is
     * never null by the time it is checked. The handle is closed first and then the helper's own
     * close runs. Synchronized so two threads cannot interleave the two closes.
     */
    @Synchronized override fun close() {
        val database = readableDatabase
        if (database != null) {
            database.close()
            super.close()
        }
    }

    /**
     * A null where clause deletes every row. The return value is the number of rows removed, and 0
     * for an empty table. The clear methods below follow the same rule for their tables.
     */
    fun clearConfig(): Int {
        return writableDatabase.delete("TABLE_CONFIG", null, null)
    }

    fun clearMenu(): Int {
        return writableDatabase.delete("TABLE_MENU", null, null)
    }

    fun clearNotifications(): Int {
        return writableDatabase.delete("TABLE_NOTIFIKASI", null, null)
    }

    fun clearOperators(): Int {
        return writableDatabase.delete("TABLE_OPERATOR", null, null)
    }

    fun clearPembukuan(): Int {
        return writableDatabase.delete("TABLE_PEMBUKUAN", null, null)
    }

    fun clearProducts(): Int {
        return writableDatabase.delete("TABLE_PRODUK", null, null)
    }

    /**
     * The literal table name matches the companion's default tableName. Both must stay the same
     * for this to empty the reseller table.
     */
    fun clearResellers(): Int {
        return writableDatabase.delete("TABLE_RS", null, null)
    }

    /**
     * Counts by stepping through the matching rows rather than with COUNT, and returns the total
     * as a decimal string. Example: three notifications with status "0", two of them with typenya
     * 1, gives "2". No match gives "0".
     */
    fun countUnreadNotifications(): String {
        val cv =
            readableDatabase.rawQuery("SELECT  * FROM TABLE_NOTIFIKASI WHERE status='0' and typenya='1'", null)
        var jm = 0
        try {
            // The outer check skips the loop on an empty result. moveToFirst then places the
            // cursor on row 0, and the do-while handles that row before moveToNext, so every row
            // is visited exactly once. The inner count check repeats the outer one.
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        jm++
                    } while (cv.moveToNext())
                }
            }
        } finally {
            // Runs even when a getter throws, so the cursor is released on every path.
            cv.close()
        }
        return jm.toString()
    }

    /**
     * Only the nomor column is read. There is no ORDER BY, so the list comes in whatever order
     * SQLite returns the rows.
     */
    fun getCenterNumbers(): List<CenterNumber> {
        val someObject = arrayListOf<CenterNumber>()
        val cv = readableDatabase.rawQuery("SELECT  * FROM TABLE_CENTER", null)
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        // getColumnIndex gives -1 for a column that is not in the result, and
                        // getString(-1) then throws. Column names here must match the create
                        // statements exactly.
                        val nomor = cv.getString(cv.getColumnIndex("nomor"))
                        someObject.add(CenterNumber(nomor))
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    fun getChats(): List<ComplaintMessage> {
        val someObject = arrayListOf<ComplaintMessage>()
        // Ascending id follows insertion order, because ids come from autoincrement and insertChat
        // never sets one.
        val cv = readableDatabase.rawQuery("SELECT  * FROM TABLE_CHAT ORDER BY id asc", null)
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val id = cv.getString(cv.getColumnIndex("id"))
                        val pesan = cv.getString(cv.getColumnIndex("pesann"))
                        val tanggal = cv.getString(cv.getColumnIndex("tanggal"))
                        val status = cv.getString(cv.getColumnIndex("typenya"))
                        val typenya = cv.getInt(cv.getColumnIndex("typenya"))
                        someObject.add(ComplaintMessage(id, pesan, tanggal, status, typenya))
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    fun getChat2s(): List<ComplaintMessage> {
        val someObject = arrayListOf<ComplaintMessage>()
        // Same walk and mapping as getChats, but over TABLE_CHAT2, which is filled by insertChat2
        // and emptied by clearChat2.
        val cv = readableDatabase.rawQuery("SELECT  * FROM TABLE_CHAT2 ORDER BY id asc", null)
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val id = cv.getString(cv.getColumnIndex("id"))
                        val pesan = cv.getString(cv.getColumnIndex("pesann"))
                        val tanggal = cv.getString(cv.getColumnIndex("tanggal"))
                        val status = cv.getString(cv.getColumnIndex("typenya"))
                        val typenya = cv.getInt(cv.getColumnIndex("typenya"))
                        someObject.add(ComplaintMessage(id, pesan, tanggal, status, typenya))
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    /**
     * Builds one Credentials per reseller row. Because only these five columns are selected, each
     * getColumnIndex below must use one of them. All other selection, grouping and ordering
     * arguments are null, so every row is returned in table order.
     */
    fun getJabberConfigs(): List<Credentials> {
        val someObject = arrayListOf<Credentials>()
        val cv = readableDatabase.query(
            LocalStore.tableName,
            arrayOf("pwd", "id_jabber", "pwd_jabber", "pwdisi", "no_sms_center"),
            null,
            null,
            null,
            null,
            null
        )
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val pwd = cv.getString(cv.getColumnIndex("pwd"))
                        val idJabber = cv.getString(cv.getColumnIndex("id_jabber"))
                        val pwdJabber = cv.getString(cv.getColumnIndex("pwd_jabber"))
                        val pwdi = cv.getString(cv.getColumnIndex("pwdisi"))
                        val noSmsCenter = cv.getString(cv.getColumnIndex("no_sms_center"))

                        someObject.add(Credentials(pwd, idJabber, pwdJabber, pwdi, noSmsCenter))
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }


    /**
     * Runs only when the file does not exist yet. The tables have no foreign keys, so their order
     * here does not matter, and "if not exists" keeps a repeated run from failing.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            db.execSQL(createResellerTable)
            db.execSQL(createProdukTable)
            db.execSQL(createOperatorTable)
            db.execSQL(createCenterTable)
            db.execSQL(createConfigTable)
            db.execSQL(createPembukuanTable)
            db.execSQL(createNotifikasiTable)
            db.execSQL(createMenuTable)
            db.execSQL(createChatTable)
            db.execSQL(createChat2Table)
        }

    }

    /**
     * Called when the stored version is lower than the 6 given to the constructor. The branch is
     * chosen from newVersion alone, so the same statements run whatever the old version was.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (db != null) {
            if (newVersion == 4) {
                db.execSQL(createMenuTable)
            } else if (newVersion == 6) {
                // The three statements share one try block, so the first SQLiteException skips the
                // rest. For example, if the tentang column already exists, official is not added.
                // The exception is only logged, so onUpgrade returns normally and the helper still
                // records version 6.
                try {
                    db.execSQL(createMenuTable)
                    db.execSQL("ALTER TABLE TABLE_RS ADD COLUMN tentang TEXT;")
                    db.execSQL("ALTER TABLE TABLE_RS ADD COLUMN official TEXT;")
                    Log.v("UPGRADE12", "Upgrade SQLITE " + LocalStore.tableName + " tanggal tarik")
                } catch (e: SQLiteException) {
                    Log.v("UPGRADE12ERROR", "Altering " + e.toString());
                }
            }

        }
    }

    /**
     * Reads 22 columns per reseller row, all through getString. NUMERIC values come back as their
     * text form; for example, a deposit written as "0" by insertReseller is stored as the integer
     * 0 and read back as "0".
     */
    fun getResellers(): List<ResellerInfo> {
        val someObject = arrayListOf<ResellerInfo>()
        val cv = readableDatabase.query(
            LocalStore.tableName,
            arrayOf(
                LocalStore.kodeResellerColumn,
                LocalStore.noHpColumn,
                LocalStore.pinColumn,
                LocalStore.imeiColumn,
                "nama_reseller",
                "alamat",
                "deposit",
                "rebat",
                "hutang",
                "point",
                "jml_downline",
                "jml_trxs",
                "jml_trxt",
                "jml_trxg",
                "upline",
                "myupdate",
                "alamats",
                "slogan",
                "namaserver",
                "jml_trxsv",
                "jml_trxtv",
                "jml_trxgv"
            ),
            null,
            null,
            null,
            null,
            null
        )
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val kode_reseller =
                            cv.getString(cv.getColumnIndex(LocalStore.kodeResellerColumn))
                        val no_hp = cv.getString(cv.getColumnIndex(LocalStore.noHpColumn))
                        val pin = cv.getString(cv.getColumnIndex(LocalStore.pinColumn))
                        val imei = cv.getString(cv.getColumnIndex(LocalStore.imeiColumn))
                        val nama_reseller = cv.getString(cv.getColumnIndex("nama_reseller"))
                        val alamat = cv.getString(cv.getColumnIndex("alamat"))
                        val deposit = cv.getString(cv.getColumnIndex("deposit"))
                        val rebat = cv.getString(cv.getColumnIndex("rebat"))
                        val hutang = cv.getString(cv.getColumnIndex("hutang"))
                        val point = cv.getString(cv.getColumnIndex("point"))
                        val jml_downline = cv.getString(cv.getColumnIndex("jml_downline"))
                        val jml_trxs = cv.getString(cv.getColumnIndex("jml_trxs"))
                        val jml_trxt = cv.getString(cv.getColumnIndex("jml_trxt"))
                        val jml_trxg = cv.getString(cv.getColumnIndex("jml_trxg"))
                        // These three are read here but passed last to ResellerInfo, after
                        // namaserver. The constructor is positional, so its argument order, not
                        // this read order, decides which field gets which value.
                        val jml_trxsv = cv.getString(cv.getColumnIndex("jml_trxsv"))
                        val jml_trxtv = cv.getString(cv.getColumnIndex("jml_trxtv"))
                        val jml_trxgv = cv.getString(cv.getColumnIndex("jml_trxgv"))
                        val upline = cv.getString(cv.getColumnIndex("upline"))
                        val myupdate = cv.getString(cv.getColumnIndex("myupdate"))
                        val alamats = cv.getString(cv.getColumnIndex("alamats"))
                        val slogan = cv.getString(cv.getColumnIndex("slogan"))
                        val namaserver = cv.getString(cv.getColumnIndex("namaserver"))
                        someObject.add(
                            ResellerInfo(
                                kode_reseller,
                                no_hp,
                                pin,
                                imei,
                                nama_reseller,
                                alamat,
                                deposit,
                                rebat,
                                hutang,
                                point,
                                jml_downline,
                                jml_trxs,
                                jml_trxt,
                                jml_trxg,
                                upline,
                                myupdate,
                                alamats,
                                slogan,
                                namaserver,
                                jml_trxsv,
                                jml_trxtv,
                                jml_trxgv
                            )
                        )
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    fun getNotifications(): List<ComplaintMessage> {
        val someObject = arrayListOf<ComplaintMessage>()
        // Newest first, by descending autoincrement id. Unlike the chat readers, the fourth
        // argument here comes from the status column, so it holds "0" or "1".
        val cv = readableDatabase.rawQuery("SELECT  * FROM TABLE_NOTIFIKASI ORDER BY id desc", null)
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val id = cv.getString(cv.getColumnIndex("id"))
                        val pesan = cv.getString(cv.getColumnIndex("pesann"))
                        val tanggal = cv.getString(cv.getColumnIndex("tanggal"))
                        val status = cv.getString(cv.getColumnIndex("status"))
                        val typenya = cv.getInt(cv.getColumnIndex("typenya"))
                        someObject.add(ComplaintMessage(id, pesan, tanggal, status, typenya))
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    /**
     * Only nama is mapped. The hlr column is used for filtering in getOperatorsByHlr but is not
     * returned by either method.
     */
    fun getOperators(): List<OperatorWrapper> {
        val someObject = arrayListOf<OperatorWrapper>()
        val cv = readableDatabase.rawQuery("SELECT  * FROM TABLE_OPERATOR", null)
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val nama = cv.getString(cv.getColumnIndex("nama"))
                        someObject.add(OperatorWrapper(nama))
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    /**
     * Mutable and shared by every instance. createResellerTable and the reseller queries read
     * these values. The literal "TABLE_RS" in clearResellers, getOfficial and getAbout, and
     * "KODE_RESELLER" in the update where clauses, only match while these keep their current
     * values.
     */
    companion object {
        var tableName = "TABLE_RS"
        var idColumn = "ID_"
        var kodeResellerColumn = "KODE_RESELLER"
        var noHpColumn = "NO_HP"
        var pinColumn = "PIN"
        var imeiColumn = "IMEI"
    }

    /**
     * Maps just the login-related columns plus id_jabber, one UserSession per reseller row, in
     * table order.
     */
    fun getResellerLogins(): List<UserSession> {
        val someObject = arrayListOf<UserSession>()
        val cv = readableDatabase.query(
            LocalStore.tableName,
            arrayOf(
                LocalStore.kodeResellerColumn,
                LocalStore.noHpColumn,
                LocalStore.pinColumn,
                LocalStore.imeiColumn,
                "id_jabber"
            ),
            null,
            null,
            null,
            null,
            null
        )
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val kode_reseller =
                            cv.getString(cv.getColumnIndex(LocalStore.kodeResellerColumn))
                        val no_hp = cv.getString(cv.getColumnIndex(LocalStore.noHpColumn))
                        val pin = cv.getString(cv.getColumnIndex(LocalStore.pinColumn))
                        val imei = cv.getString(cv.getColumnIndex(LocalStore.imeiColumn))
                        val id_jabber = cv.getString(cv.getColumnIndex("id_jabber"))

                        someObject.add(UserSession(kode_reseller, no_hp, pin, imei, id_jabber))
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    /**
     * With several reseller rows, the loop keeps the value of the last row read. With no rows, or
     * a row upgraded from before version 6 that has no value yet, it returns an empty string.
     */
    fun getOfficial(): String {
        // Selects every column, so the official column must exist. It does after onCreate or after
        // the version-6 upgrade has added it.
        val cv = readableDatabase.rawQuery("SELECT  * FROM TABLE_RS", null)
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    var official: String = ""
                    do {
                        official = cv.getString(cv.getColumnIndex("official")) ?: ""
                    } while (cv.moveToNext())
                    return official
                } else {
                    return ""
                }
            } else {
                return ""
            }
        } finally {
            cv.close()
        }
    }

    /**
     * Works like getOfficial but reads the tentang column. The last row read wins, and a NULL
     * value, a table without rows, or an empty result all give an empty string.
     */
    fun getAbout(): String {
        val cv = readableDatabase.rawQuery("SELECT  * FROM TABLE_RS", null)
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    var tentang: String = ""
                    do {
                        tentang = cv.getString(cv.getColumnIndex("tentang")) ?: ""
                    } while (cv.moveToNext())
                    return tentang
                } else {
                    return ""
                }
            } else {
                return ""
            }
        } finally {
            cv.close()
        }
    }

    /**
     * harga and status are stored as integers, so price sorting in getProductsByOperator is
     * numeric. Returns the row id, or -1 if the write fails.
     */
    fun replaceProduct(
        id: Int,
        vKode: String,
        vNama: String,
        harga: Int,
        vOperator: String,
        status: Int,
        vType_Nya: String,
        vKode_Nya: String
    ): Long {
        val values = ContentValues()
        values.put("id", id)
        values.put("kode_produk", vKode)
        values.put("nama_produk", vNama)
        values.put("harga", harga)
        values.put("operator", vOperator)
        values.put("status", status)
        values.put("type_nya", vType_Nya)
        values.put("kode_nya", vKode_Nya)

        return writableDatabase.replace("TABLE_PRODUK", null, values)
    }

    /**
     * The id is bound as an argument. The result is the number of rows deleted: 1 for an existing
     * id, 0 if none matched.
     */
    fun deleteNotificationById(vId: String): Int {
        return writableDatabase.delete("TABLE_NOTIFIKASI", "id=?", arrayOf(vId))
    }

    /**
     * The match is on the primary key, so the list has at most one entry. Only the format column
     * is read, wrapped in OperatorWrapper. An unknown id gives an empty list.
     */
    fun getConfigs(id: String): List<OperatorWrapper> {
        val someObject = arrayListOf<OperatorWrapper>()
        val cv = readableDatabase.rawQuery("SELECT  * FROM TABLE_CONFIG WHERE id=?", arrayOf(id))
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val format = cv.getString(cv.getColumnIndex("format"))
                        someObject.add(OperatorWrapper(format))
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    fun getProductsByOperator(opr: String): List<Product> {
        val someObject = arrayListOf<Product>()
        var sql = ""
        var args: Array<String>? = null
        // The literal option text selects every operator with no arguments. Any other value is an
        // exact match on operator. Rows sort by operator, then by numeric price. Example: prices
        // 10000 and 5000 for one operator come out as 5000 then 10000.
        if (opr == "Semua Operator") {
            sql = "SELECT  * FROM TABLE_PRODUK order by operator ASC, harga asc"
        } else {
            sql = "SELECT  * FROM TABLE_PRODUK WHERE operator = ? order by operator ASC, harga asc"
            args = arrayOf(opr)
        }
        val cv = readableDatabase.rawQuery(sql, args)
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {

                        val kode_produk = cv.getString(cv.getColumnIndex("kode_produk"))
                        val nama_produk = cv.getString(cv.getColumnIndex("nama_produk"))
                        val harga = cv.getString(cv.getColumnIndex("harga"))
                        val operator = cv.getString(cv.getColumnIndex("operator"))
                        val status = cv.getString(cv.getColumnIndex("status"))
                        val type_nya = cv.getString(cv.getColumnIndex("type_nya"))
                        val kode_nya = cv.getString(cv.getColumnIndex("kode_nya"))
                        someObject.add(
                            Product(
                                kode_produk,
                                nama_produk,
                                harga,
                                operator,
                                status,
                                type_nya,
                                kode_nya
                            )
                        )
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    fun getOperatorsByHlr(hlr: String): List<OperatorWrapper> {
        val someObject = arrayListOf<OperatorWrapper>()
        val cv: Cursor;
        // The first two branches compare the whole input for equality with fixed literals and then
        // filter on the operator name instead of hlr. Their order only matters for exact matches,
        // so other inputs that merely start with these digits fall through to the last branch.
        if (hlr == "08598" || hlr == "08591") {
            cv = readableDatabase.rawQuery(
                "SELECT  * FROM TABLE_OPERATOR WHERE nama like '%AXIS%' ORDER BY nama DESC ",
                null
            )
        } else if (hlr == "0859") {
            cv = readableDatabase.rawQuery(
                "SELECT  * FROM TABLE_OPERATOR WHERE nama like '%XL%' ORDER BY nama DESC ",
                null
            )
        } else {
            // Matches the input anywhere in the hlr text. For example, "0812" becomes "%0812%" and
            // matches a row whose hlr is "0811,0812". LIKE in SQLite is case-insensitive for ASCII
            // letters.
            cv = readableDatabase.rawQuery(
                "SELECT  * FROM TABLE_OPERATOR WHERE hlr like ? ORDER BY nama DESC ",
                arrayOf("%" + hlr + "%")
            )
        }

        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val nama = cv.getString(cv.getColumnIndex("nama"))
                        someObject.add(OperatorWrapper(nama))
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    /**
     * Same as insertChat but writes to TABLE_CHAT2. Returns the new row id, or -1 on failure.
     */
    fun insertChat2(vPesann: String, vTanggal: String, typenya: Int): Long {
        val values = ContentValues()
        values.put("pesann", vPesann)
        values.put("tanggal", vTanggal)
        values.put("typenya", typenya)
        return writableDatabase.insert("TABLE_CHAT2", null, values)
    }

    fun clearChat2(): Int {
        return writableDatabase.delete("TABLE_CHAT2", null, null)
    }

    /**
     * Deletes every notification with the given status, for example "1" clears all rows already
     * flagged by markNotificationRead.
     */
    fun deleteNotificationByStatus(vStatus: String): Int {
        return writableDatabase.delete("TABLE_NOTIFIKASI", "status=?", arrayOf(vStatus))
    }

    fun clearChat(): Int {
        return writableDatabase.delete("TABLE_CHAT", null, null)
    }

    /**
     * Overwrites any center row with the same id, like the other replace methods. The result is
     * the row id, or -1 if the write fails.
     */
    fun replaceCenter(id: Int, vNomor: String, vOpr: String, status: Int): Long {
        val values = ContentValues()
        values.put("id", id)
        values.put("nomor", vNomor)
        values.put("opr", vOpr)
        values.put("status", status)

        return writableDatabase.replace("TABLE_CENTER", null, values)
    }

    /**
     * Stored as "1" in a NUMERIC column, so it matches both the status='0' filter in
     * countUnreadNotifications and deleteNotificationByStatus("1"). Returns 0 if no row has that
     * id.
     */
    fun markNotificationRead(vId: String): Int {
        val values = ContentValues()
        values.put("status", "1")


        return writableDatabase.update("TABLE_NOTIFIKASI", values, "id=?", arrayOf(vId))
    }

    /**
     * id_jabber takes vIdJabber and pwd_jabber takes vPwdJabber. The row is chosen by vKode.
     */
    fun updateResellerJabber(vIdJabber: String, vKode: String, vPwdJabber: String): Int {
        val values = ContentValues()
        values.put("id_jabber", vIdJabber)
        values.put("pwd_jabber", vPwdJabber)

        // The where clause names the key column as a literal. Every row with that code is updated,
        // and the result is 0 when the code is unknown.
        return writableDatabase.update(
            LocalStore.tableName,
            values, "KODE_RESELLER=?", arrayOf(vKode)
        )
    }

    /**
     * Only the first space-separated word of opr is used, so "Alpha Beta" narrows to "Alpha" and a
     * value without spaces is used whole. No ORDER BY is given, so results come in table order.
     */
    fun searchProducts(myLike: String, opr: String): List<Product> {
        val someObject = arrayListOf<Product>()
        var sql = ""
        var args: Array<String>
        val db = readableDatabase
        var oprIndex0 = if (opr.split(" ").size > 1) opr.split(" ")[0] else opr

        // The fixed keyword leaves out any product whose name contains one of the six listed
        // words. Any other myLike is matched as a substring of the product name. In this branch
        // the operator word is trimmed before being wrapped in wildcards.
        if (myLike == "REGULER") {
            sql =
                "SELECT  * FROM TABLE_PRODUK WHERE  operator like ? AND " +
                        " nama_produk not like '%DATA%' AND " +
                        " nama_produk not like '%VOUCHER%' AND " +
                        " nama_produk not like '%SMS%' AND " +
                        " nama_produk not like '%TELEPON%' AND " +
                        " nama_produk not like '%VCR%' AND " +
                        " nama_produk not like '%TRANSFER%'"
            args = arrayOf("%" + oprIndex0.trim() + "%")
        } else {
            sql =
                "SELECT  * FROM TABLE_PRODUK WHERE nama_produk like ? " +
                        " AND operator like ?";
            args = arrayOf("%" + myLike + "%", "%" + oprIndex0 + "%")
        }
        // Logs only the SQL text; the bound arguments are not included.
        Log.v("CEKSELECT", sql);

        val cv = db.rawQuery(sql, args)
        try {
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val kode_produk = cv.getString(cv.getColumnIndex("kode_produk"))
                        val nama_produk = cv.getString(cv.getColumnIndex("nama_produk"))
                        val harga = cv.getString(cv.getColumnIndex("harga"))
                        val operator = cv.getString(cv.getColumnIndex("operator"))
                        val status = cv.getString(cv.getColumnIndex("status"))
                        val type_nya = cv.getString(cv.getColumnIndex("type_nya"))
                        val kode_nya = cv.getString(cv.getColumnIndex("kode_nya"))

                        someObject.add(
                            Product(
                                kode_produk,
                                nama_produk,
                                harga,
                                operator,
                                status,
                                type_nya,
                                kode_nya
                            )
                        )
                    } while (cv.moveToNext())
                }
            }
        } finally {
            cv.close()
        }
        return someObject
    }

    /**
     * As with the other replace methods, an existing config row with this id is replaced.
     * getConfigs later reads it back by the same id.
     */
    fun replaceConfig(id: Int, vNama: String, vFormat: String): Long {
        val values = ContentValues()
        values.put("id", id)
        values.put("nama", vNama)
        values.put("format", vFormat)

        return writableDatabase.replace("TABLE_CONFIG", null, values)
    }

    /**
     * Every column is written, including the group fields. Each menu row carries its own copy of
     * nm_kelompok, status_kelompok and urut_kelompok, and getMenus in mode 1 reads these from one
     * row per group.
     */
    fun replaceMenu(
        id: Int,
        nama: String,
        status: Int,
        type: Int,
        kode_cek: String,
        kode_bayar: String,
        icon: String,
        url: String,
        urut: Int,
        opr: String,
        oprs: String,
        id_kelompok: Int,
        nm_kelompok: String,
        status_kelompok: Int,
        urut_kelompok: Int
    ): Long {
        val values = ContentValues()
        values.put("id", id)
        values.put("nama", nama)
        values.put("status", status)
        values.put("type", type)
        values.put("kode_cek", kode_cek)
        values.put("kode_bayar", kode_bayar)
        values.put("icon", icon)
        values.put("url", url)
        values.put("urut", urut)
        values.put("opr", opr)
        values.put("oprs", oprs)
        values.put("id_kelompok", id_kelompok)
        values.put("nm_kelompok", nm_kelompok)
        values.put("status_kelompok", status_kelompok)
        values.put("urut_kelompok", urut_kelompok)

        return writableDatabase.replace("TABLE_MENU", null, values)
    }

    /**
     * Fills every column other than ID_. Text fields get "-" and numeric and credential fields get
     * "0", so the read methods find no NULLs in a fresh row. Nothing stops a second call with the
     * same code from adding a second row.
     */
    fun insertReseller(vKodeReseller: String, vNoHp: String, vPin: String, vImei: String): Long {
        val values = ContentValues()
        values.put(LocalStore.kodeResellerColumn, vKodeReseller)
        values.put(LocalStore.noHpColumn, vNoHp)
        values.put(LocalStore.pinColumn, vPin)
        values.put(LocalStore.imeiColumn, vImei)
        values.put("nama_reseller", "-")
        values.put("alamat", "-")
        values.put("deposit", "0")
        values.put("rebat", "0")
        values.put("hutang", "0")
        values.put("point", "0")
        values.put("jml_downline", "0")
        values.put("jml_trxs", "0")
        values.put("jml_trxt", "0")
        values.put("jml_trxg", "0")
        values.put("upline", "-")
        values.put("myupdate", "0")
        values.put("alamats", "-")
        values.put("slogan", "-")
        values.put("namaserver", "-")
        values.put("jml_trxsv", "0")
        values.put("jml_trxtv", "0")
        values.put("jml_trxgv", "0")
        values.put("pwd", "0")
        values.put("pwdisi", "0")
        values.put("no_sms_center", "0")
        values.put("id_jabber", "0")
        values.put("pwd_jabber", "0")
        values.put("reg", "0")
        values.put("tentang", "aplikasi")
        values.put("official", "http://vendor.example")

        return writableDatabase.insert(LocalStore.tableName, null, values)
    }

    fun insertChat(vPesann: String, vTanggal: String, typenya: Int): Long {
        val values = ContentValues()
        values.put("pesann", vPesann)
        values.put("tanggal", vTanggal)
        values.put("typenya", typenya)


        return writableDatabase.insert("TABLE_CHAT", null, values)
    }

    /**
     * An exact match on operator, unlike the substring match in searchProducts. Returns the number
     * of products removed.
     */
    fun deleteProductsByOperator(opr: String): Int {
        return writableDatabase.delete("TABLE_PRODUK", "operator=?", arrayOf(opr))
    }

    fun clearCenters(): Int {
        return writableDatabase.delete("TABLE_CENTER", null, null)
    }

    /**
     * Changes only the IMEI column of the rows with this code. The other login fields stay as they
     * are.
     */
    fun updateImei(vKode: String, vImei: String): Int {
        val values = ContentValues()
        values.put(LocalStore.imeiColumn, vImei)

        return writableDatabase.update(
            LocalStore.tableName,
            values, "KODE_RESELLER=?", arrayOf(vKode)
        )
    }

    /**
     * Writes an integer into the NUMERIC myupdate column. getResellers reads it back as text, for
     * example 3 as "3".
     */
    fun updateMyUpdate(vKode: String, myupdate: Int): Int {
        val values = ContentValues()
        values.put("myupdate", myupdate)
        return writableDatabase.update(
            LocalStore.tableName,
            values, "KODE_RESELLER=?", arrayOf(vKode)
        )
    }

    /**
     * Writes the 20 profile and counter columns from the server data. The key and login columns,
     * pwd, pwdisi, no_sms_center, the jabber pair and myupdate are left untouched. Returns the
     * number of reseller rows updated.
     */
    fun updateResellerDetails(
        vKode: String,
        vNama: String,
        vAlamat: String,
        vDeposit: String,
        vRebat: String,
        vHutang: String,
        vPoint: String,
        vJDownline: String,
        vJTs: String,
        vJTt: String,
        vJTg: String,
        vUpline: String,
        vAlamats: String,
        vSlogan: String,
        vNamaServer: String,
        vJTsv: String,
        vJTtv: String,
        vJTgv: String,
        vReg: String,
        vTentang: String,
        vOfficial: String
    ): Int {
        val values = ContentValues()
        values.put("nama_reseller", vNama)
        values.put("alamat", vAlamat)
        values.put("deposit", vDeposit)
        values.put("rebat", vRebat)
        values.put("hutang", vHutang)
        values.put("point", vPoint)
        values.put("jml_downline", vJDownline)
        values.put("jml_trxs", vJTs)
        values.put("jml_trxt", vJTt)
        values.put("jml_trxg", vJTg)
        values.put("jml_trxsv", vJTsv)
        values.put("jml_trxtv", vJTtv)
        values.put("jml_trxgv", vJTgv)
        values.put("upline", vUpline)
        values.put("alamats", vAlamats)
        values.put("slogan", vSlogan)
        values.put("namaserver", vNamaServer)
        values.put("reg", vReg)
        values.put("tentang", vTentang)
        values.put("official", vOfficial)

        return writableDatabase.update(
            LocalStore.tableName,
            values, "KODE_RESELLER=?", arrayOf(vKode)
        )
    }

    /**
     * Sets pwd and pwdisi together for the rows with this code. The result is 0 if no row matches.
     */
    fun updatePassword(vPwd: String, vKode: String, vPwdi: String): Int {
        val values = ContentValues()
        values.put("pwd", vPwd)
        values.put("pwdisi", vPwdi)
        return writableDatabase.update(
            LocalStore.tableName,
            values, "KODE_RESELLER=?", arrayOf(vKode)
        )
    }

    /**
     * Mode 0 lists one group's items by urut. Any other mode returns one row per group, ordered by
     * urut_kelompok. Example: group 1 with urut 2 and 1, plus group 2: mode 0 with group 1 gives
     * urut 1 then 2, and mode 1 gives two rows.
     */
    fun getMenus(mode: Int, id_kelompok: Int): List<ProductItemNullable> {
        val someObject = arrayListOf<ProductItemNullable>()
        var sql = "";
        if (mode == 0) {
            sql =
                "SELECT  * FROM TABLE_MENU WHERE id_kelompok='" + id_kelompok + "' order by urut asc";
        } else {
            sql =
                "SELECT * from TABLE_MENU group BY id_kelompok order by urut_kelompok asc"
        }
        val cv = readableDatabase.rawQuery(sql, null)
        // use closes the cursor when the block ends, whether it ends normally or by an exception,
        // just as the finally blocks do in the other readers.
        cv.use { cv ->
            if (cv.count != 0) {
                cv.moveToFirst()
                if (cv.count > 0) {
                    do {
                        val id = cv.getInt((cv.getColumnIndex("id")))
                        val nama = cv.getString(cv.getColumnIndex("nama"))
                        val status = cv.getInt(cv.getColumnIndex("status"))
                        val type = cv.getInt(cv.getColumnIndex("type"))
                        val kode_cek = cv.getString(cv.getColumnIndex("kode_cek"))
                        val kode_bayar = cv.getString(cv.getColumnIndex("kode_bayar"))
                        val icon = cv.getString(cv.getColumnIndex("icon"))
                        val url = cv.getString(cv.getColumnIndex("url"))
                        val urut = cv.getInt(cv.getColumnIndex("urut"))
                        val opr = cv.getString(cv.getColumnIndex("opr"))
                        val oprs = cv.getString(cv.getColumnIndex("oprs"))
                        val id_kelompok = cv.getInt(cv.getColumnIndex("id_kelompok"))
                        val nm_kelompok = cv.getString(cv.getColumnIndex("nm_kelompok"))
                        val status_kelompok = cv.getInt(cv.getColumnIndex("status_kelompok"))
                        val urut_kelompok = cv.getInt(cv.getColumnIndex("urut_kelompok"))
                        someObject.add(
                            ProductItemNullable(
                                id,
                                nama,
                                status,
                                type,
                                kode_cek,
                                kode_bayar,
                                icon,
                                url,
                                urut,
                                opr,
                                oprs,
                                id_kelompok,
                                nm_kelompok,
                                status_kelompok,
                                urut_kelompok
                            )
                        )
                    } while (cv.moveToNext())
                }
            }
        }
        return someObject
    }
}
