/*
 * Edits the price of one code. onCreate reads the kode, title and ket extras and fills the field
 * from tb_sni, and the save menu item writes the field back under the same kode. kode and
 * hargaField are set in onCreate and read by the menu handler, so that handler depends on onCreate
 * having got past the kode check.
 */
package com.fenterix.krenova.rabbangunan

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenterix.krenova.rabbangunan.database.DatabaseHelper

/**
 * Keeps the unit price (harga satuan) of one SNI analysis code, the key that tb_rab.kode_sni holds.
 */
class UpdateSNIActivity : AppCompatActivity() {

    private var hargaField: EditText? = null
    private var kode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SniAnalysisFragment starts this activity for every click; without a kode there is
        // nothing to edit.
        kode = intent.getStringExtra("kode")
        if (kode == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_update_sni)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val ab = supportActionBar
        ab!!.setDisplayHomeAsUpEnabled(true)
        ab.title = intent.getStringExtra("title")

        findViewById<TextView>(R.id.ket_sni).text = intent.getStringExtra("ket")
        hargaField = findViewById(R.id.harga_sni)
        // queryValue gives null for a code with no row yet, and the field then shows empty text.
        hargaField!!.setText(DatabaseHelper(this)
                .queryValue("select harga from tb_sni where kode_sni=?", kode.toString()))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_update_sni, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.sni_save -> {
                // Only an empty field is refused; any other text is stored as typed into the text
                // column harga.
                if (hargaField!!.text.toString().isEmpty()) {
                    hargaField!!.error = "kosong"
                } else {
                    // The row is keyed on the primary key kode_sni, so the first save inserts and
                    // later ones replace: saving 65000 and then 70000 for one code leaves one row
                    // holding 70000.
                    DatabaseHelper(this).writableDatabase.execSQL(
                            "insert or replace into tb_sni (kode_sni,harga) values (?,?)",
                            arrayOf<Any>(kode.toString(), hargaField!!.text.toString()))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
