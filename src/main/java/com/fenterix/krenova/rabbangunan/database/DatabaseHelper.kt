package com.fenterix.krenova.rabbangunan.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table tb_pekerjaan (id_pekerjaan integer primary key autoincrement, " +
                "jenis text, id_proyek text, ukuran text, volume text, bundle blob)")
        db.execSQL("create table tb_rab (id_pekerjaan integer, kode_sni text, vol_rab text)")
        // Unit price (harga satuan) of each analysis code that tb_rab.kode_sni names.
        db.execSQL("create table tb_sni (kode_sni text primary key, harga text)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * The first column of the first row as text, or null when the query gives no row.
     */
    fun queryValue(sql: String, vararg args: String): String? {
        writableDatabase.rawQuery(sql, args).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    companion object {
        private const val DATABASE_NAME = "rab_bangunan.db"
        private const val DATABASE_VERSION = 1
    }
}
