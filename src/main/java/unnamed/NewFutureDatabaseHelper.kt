/*
 * Manages the local SQLite database at version 7. The helper creates six tables when the file is
 * first created. getLastTrxDate first purges every TABLE_CEK_TRX row whose TANGGAL is at or before
 * the current Asia/Jakarta time. It then looks up the remaining rows for a product code and
 * destination. That comparison works on text, so it depends on stored dates using the same
 * yyyy-MM-dd HH:mm:ss pattern, which sorts lexically in time order.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class NewFutureDatabaseHelper(context: Context) : SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
    /**
     * Returns the TANGGAL of the last matching row left after the purge, or an empty string when
     * no row matches.
     */
    @SuppressLint("SimpleDateFormat")
    fun getLastTrxDate(kodeProduk:String, tujuan:String):String{
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val tz = TimeZone.getTimeZone("Asia/Jakarta")
        System.out.println(tz.getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH))
        sdf.setTimeZone(tz)
        val dtr = Calendar.getInstance().time
        val tanggalSekarang = sdf.format(dtr)
        val db = this@NewFutureDatabaseHelper.writableDatabase
        // Deletes rows dated now or earlier, so only entries dated later than the current moment
        // can be returned.
        db.delete("TABLE_CEK_TRX", "TANGGAL <=?", arrayOf(tanggalSekarang))
        val selectQuery = "SELECT  * FROM TABLE_CEK_TRX WHERE KODE_PRODUK=? AND TUJUAN=?"
        val db_select = this.readableDatabase
        val cursor = db_select.rawQuery(selectQuery, arrayOf(kodeProduk, tujuan))
        var ret = ""
        cursor.use {
            if(cursor.count != 0){
                cursor.moveToFirst()
                if(cursor.count > 0){
                    // Every matching row is visited and ret is overwritten each time, so the
                    // result comes from the last row in cursor order.
                    do {
                        ret = cursor.getString(cursor.getColumnIndex("TANGGAL"))
                    }while (cursor.moveToNext())
                }
            }
        }
        return ret
    }
    /**
     * Fetches the database through readableDatabase, which opens it if needed, then closes it
     * together with the helper.
     */
    @Synchronized override fun close() {
        val db = this.readableDatabase
        if (db != null) {
            db.close()
            super.close()
        }
    }
    /**
     * Runs only when the database file is first created. Each statement uses "if not exists", so
     * repeating one has no effect.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            db.execSQL(createTableCekTrx)
            db.execSQL(createTableSimpanKontak)
            db.execSQL(createTableMenuFavorit)
            db.execSQL(createTablePelanggan)
            db.execSQL(createTableHutangPiutang)
            db.execSQL(createTableMultipayment)
        }
    }
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }
    /**
     * TANGGAL is compared as text against the formatted current time, so it must be written in the
     * same pattern.
     */
    val createTableCekTrx = "CREATE TABLE if not exists TABLE_CEK_TRX (ID integer PRIMARY KEY autoincrement,TANGGAL datetime,KODE_PRODUK text,TUJUAN text,QTY NUMERIC)"
    val createTableSimpanKontak = "CREATE TABLE if not exists TABLE_SIMPAN_KONTAK (ID integer PRIMARY KEY autoincrement,id_pelanggan integer,NOMOR_KONTAK text,NAMA_KONTAK text,PRODUK text)"
    val createTablePelanggan = "CREATE TABLE if not exists TABLE_PELANGGAN (ID integer PRIMARY KEY autoincrement,nama text,nomor_utama text,alamat text,limit_hutang integer)"
    val createTableMenuFavorit = "CREATE TABLE if not exists TABLE_MENU_FAVORIT (id integer PRIMARY KEY autoincrement,nama text,status integer,type integer,kode_cek text,kode_bayar text,icon text,url text,urut integer,opr text,oprs text,id_kelompok integer,nm_kelompok text,status_kelompok integer,urut_kelompok integer)"
    val createTableHutangPiutang = "CREATE TABLE if not exists TABLE_HUTANG_PIUTANG (id integer PRIMARY KEY autoincrement,id_pelanggan integer,produk text,tujuan text,harga_beli integer,harga_jual integer,icon text,url text,urut integer,opr text,oprs text,id_kelompok integer,nm_kelompok text,status_kelompok integer,urut_kelompok integer)"
    val createTableMultipayment = "CREATE TABLE if not exists TABLE_MULTIPAYMENT (id integer PRIMARY KEY autoincrement,nama_produk text,kode_cek text,kode_bayar text,tujuan text,balasan_cek text,bayar integer,status integer)"

    companion object {
        /**
         * Passed to SQLiteOpenHelper, which calls onUpgrade when an existing file has a lower
         * version.
         */
        private const val databaseVersion = 7
        private const val databaseName = "newfuture.db"
    }
}
