/*
 * Collects a paving job's length, width and optional sand-base thickness, checks them, and stores
 * the job and its area in the local database. In edit mode, onCreate reloads the saved inputs from
 * a Parcel-encoded Bundle blob in tb_pekerjaan. The save menu item runs validateInputs and then
 * saveRecord. saveRecord writes the tb_pekerjaan row, its blob and two tb_rab rows, one for sand
 * fill and one for paving, then returns a summary Bundle to the caller and finishes. The mode and
 * id fields carry the launching Intent's data into saveRecord.
 */
package com.fenterix.krenova.rabbangunan

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.fenterix.krenova.rabbangunan.database.DatabaseHelper
import java.util.Locale

/**
 * Also listens for touches on the root layout so that tapping outside a field hides the soft
 * keyboard.
 */
class HitungPavingActivity : AppCompatActivity(), View.OnTouchListener {

    private var lengthField: EditText? = null
    private var widthField: EditText? = null
    private var sandBaseCheckBox: CheckBox? = null
    private var thicknessField: EditText? = null

    /**
     * Only the exact value "edit" selects the update path; null or any other value is handled as a
     * new job.
     */
    private var mode: String? = ""
    /**
     * Set from the Intent in edit mode, or from the highest id in tb_pekerjaan right after an
     * insert.
     */
    private var idPekerjaan: String? = ""
    private var idProyek: String? = ""

    /**
     * Reading this property also sets the error text on a field that is empty or holds no number.
     */
    private val isLengthInvalid: Boolean
        get() {
            if (lengthField!!.text.toString().toDoubleOrNull() == null) {
                lengthField!!.error = "kosong"
                return true
            } else {
                return false
            }
        }

    /**
     * Follows the same rule as isLengthInvalid and marks widthField when its text is not a number.
     */
    private val isWidthInvalid: Boolean
        get() {
            if (widthField!!.text.toString().toDoubleOrNull() == null) {
                widthField!!.error = "kosong"
                return true
            } else {
                return false
            }
        }

    /**
     * The thickness is checked even when the sand base is off, so the field must still hold a
     * number, such as the "0" written when the box is unchecked.
     */
    private val isThicknessInvalid: Boolean
        get() = if (thicknessField!!.text.toString().toDoubleOrNull() == null) {
            thicknessField!!.error = "kosong"
            true
        } else {
            false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hitung_paving)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        lengthField = findViewById(R.id.pj_paving)
        widthField = findViewById(R.id.l_paving)
        sandBaseCheckBox = findViewById(R.id.uruganpasir_paving)
        thicknessField = findViewById(R.id.tg_urugan_paving)
        findViewById<View>(R.id.parent_hitpaving).setOnTouchListener(this)

        // The sand base thickness is only shown when the sand base is chosen; otherwise it is reset to 0
        sandBaseCheckBox!!.setOnClickListener {
            // Resetting to "0" makes a later save record zero sand fill instead of a stale
            // thickness.
            thicknessField!!.visibility = if (sandBaseCheckBox!!.isChecked) View.VISIBLE else {
                thicknessField!!.setText("0")
                View.GONE
            }
        }

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.hide()
        fab.setOnClickListener { view ->
            Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val adRequest = AdRequest.Builder().build()
        val adView = findViewById<AdView>(R.id.ads_hitpaving)
        adView.loadAd(adRequest)


        // On first start the project id comes from the Intent; after recreation it comes from the
        // value stored in onSaveInstanceState.
        if (savedInstanceState == null) {
            idProyek = intent.getStringExtra("id_proyek")
        } else {
            idProyek = savedInstanceState.getString("id_proyek")
        }

        // Mode is read from the Intent on every creation, so it survives recreation without being
        // saved.
        mode = intent.getStringExtra("mode")
        if (mode == "edit") {
            idPekerjaan = intent.getStringExtra("id_pekerjaan")

            val helper = DatabaseHelper(this)
            val cursor = helper.writableDatabase.rawQuery(
                    "select bundle from tb_pekerjaan where id_pekerjaan=?",
                    arrayOf(idPekerjaan.toString()))
            if (cursor.moveToFirst()) {
                val b = cursor.getBlob(0)
                // unmarshall leaves the read position at the end, so setDataPosition(0) is needed
                // before readBundle can read anything.
                val parcelDeserialize = Parcel.obtain()
                parcelDeserialize.unmarshall(b, 0, b.size)
                parcelDeserialize.setDataPosition(0)
                val deserialized = parcelDeserialize.readBundle(HitungPavingActivity::class.java.classLoader)
                parcelDeserialize.recycle()
                Log.d(TAG, "onCreate: " + idPekerjaan!!)
                // The keys p, l and tu match those written in saveRecord; Double.toString shows
                // whole numbers as, for example, "5.0".
                lengthField!!.setText(deserialized?.getDouble("p").toString())
                widthField!!.setText(deserialized?.getDouble("l").toString())
                thicknessField!!.setText(deserialized?.getDouble("tu").toString())
                // A positive stored thickness restores the checked box and shows the field; zero
                // leaves them in their layout state.
                if (deserialized?.getDouble("tu")!! > 0.00) {
                    sandBaseCheckBox!!.isChecked = true
                    thicknessField!!.visibility = View.VISIBLE
                }
            }
            cursor.close()
            helper.close()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_paving, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow acts like Back and leaves without calling setResult, so nothing is
                // saved.
                onBackPressed()
                return true
            }
            R.id.paving_save -> {
                // Nothing is written unless all three fields parse as numbers; the failing field
                // shows the error.
                if (validateInputs()) {
                    saveRecord()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the project id is kept here, because mode and job id are read from the Intent
        // again.
        outState.putString("id_proyek", idProyek)
    }

    private fun saveRecord() {
        // validateInputs has checked that each field holds a number.
        val inputLength = lengthField!!.text.toString().toDouble()
        val inputWidth = widthField!!.text.toString().toDouble()
        val inputSandThickness = thicknessField!!.text.toString().toDouble()

        // Area in square metres, for example 5 × 4 = 20.
        val area = inputLength * inputWidth


        // Length and width appear as typed, while the area uses grouping and two decimals, e.g.
        // "P: 5 m x L: 4 m\nVolume= 20.00 m2"; an area of 1234.5 shows as "1,234.50".
        val desc = "P: " + lengthField!!.text.toString() + " m x L: " + widthField!!.text.toString() +
                " m" +
                "\nVolume= " + String.format(Locale.US, "%,.2f", area) + " m2"



        val helper = DatabaseHelper(this)

        if (mode != "edit") {
            var sql = "insert into tb_pekerjaan (jenis,id_proyek,ukuran,volume) values (" +
                    "'paving',?,?,?)"
            helper.writableDatabase.execSQL(sql,
                    arrayOf<Any>(idProyek.toString(), desc, area.toString()))
            // The new row's id is taken as the maximum id in the table, which assumes no other row
            // with a higher id was added in between.
            idPekerjaan = helper.queryValue("select max(id_pekerjaan) from tb_pekerjaan")

            // The blob can only be written after the insert, because the update needs the new
            // row's id.
            val b = Bundle()
            b.putDouble("p", inputLength)
            b.putDouble("l", inputWidth)
            b.putDouble("tu", inputSandThickness)

            val parcelSerialize = Parcel.obtain()
            b.writeToParcel(parcelSerialize, 0)
            val serialized = parcelSerialize.marshall()
            parcelSerialize.recycle()

            val dba = helper.writableDatabase
            val cvs = ContentValues()
            cvs.put("bundle", serialized)
            dba.update("tb_pekerjaan", cvs, "id_pekerjaan=?", arrayOf(idPekerjaan.toString()))
            dba.close()

            // Sand fill volume is thickness × area, e.g. 0.05 × 20 = 1.0 m3. Zero is stored when
            // there is no sand base, so every new job gets an 'urugan.pasir' row that the edit
            // path can later update.
            sql = "insert into tb_rab (id_pekerjaan,kode_sni,vol_rab)values(?,'urugan.pasir',?)"
            if (inputSandThickness > 0) {
                helper.writableDatabase.execSQL(sql,
                        arrayOf<Any>(idPekerjaan.toString(), (inputSandThickness * area).toString()))
            } else {
                helper.writableDatabase.execSQL(sql,
                        arrayOf<Any>(idPekerjaan.toString(), "0"))
            }

            // The paving volume stored in tb_rab is the same area written to tb_pekerjaan.
            sql = "insert into tb_rab (id_pekerjaan,kode_sni,vol_rab)values(?,'paving',?)"
            helper.writableDatabase.execSQL(sql,
                    arrayOf<Any>(idPekerjaan.toString(), area.toString()))

        } else {
            // Edit mode rewrites the existing row by id and relies on the rows created by the
            // insert path.
            var sql = "update tb_pekerjaan set " +
                    "jenis='paving'," +
                    "id_proyek=?," +
                    "ukuran=?," +
                    "volume=? " +
                    "where id_pekerjaan=?"
            helper.writableDatabase.execSQL(sql,
                    arrayOf<Any>(idProyek.toString(), desc, area.toString(), idPekerjaan.toString()))

            // Updates only an existing sand fill row; if none matches, nothing is written for it.
            sql = "update tb_rab set vol_rab=? " +
                    "where id_pekerjaan=?" +
                    " and kode_sni='urugan.pasir'"
            if (inputSandThickness > 0) {
                helper.writableDatabase.execSQL(sql,
                        arrayOf<Any>((inputSandThickness * area).toString(), idPekerjaan.toString()))
            } else {
                helper.writableDatabase.execSQL(sql,
                        arrayOf<Any>("0", idPekerjaan.toString()))
            }

            sql = "update tb_rab set vol_rab=? " +
                    "where id_pekerjaan=?" +
                    " and kode_sni='paving'"
            helper.writableDatabase.execSQL(sql,
                    arrayOf<Any>(area.toString(), idPekerjaan.toString()))

            // Stores the new inputs under the same keys that onCreate reads, so reopening the job
            // shows these values.
            val b = Bundle()
            b.putDouble("p", inputLength)
            b.putDouble("l", inputWidth)
            b.putDouble("tu", inputSandThickness)

            val parcelSerialize = Parcel.obtain()
            b.writeToParcel(parcelSerialize, 0)
            val serialized = parcelSerialize.marshall()
            parcelSerialize.recycle()

            val dba = helper.writableDatabase
            val cvs = ContentValues()
            cvs.put("bundle", serialized)
            dba.update("tb_pekerjaan", cvs, "id_pekerjaan=?", arrayOf(idPekerjaan.toString()))
            dba.close()
        }

        // The caller receives one Bundle under the extra "paving", holding mode ("edit" or "new"),
        // type, project id, description and area as text.
        val returnIntent = Intent()
        val bundle = Bundle()
        if (mode == "edit") {
            bundle.putString("mode", "edit")
        } else {
            bundle.putString("mode", "new")
        }
        bundle.putString("jenis", "paving")
        bundle.putString("id_proyek", idProyek)
        bundle.putString("ukuran", desc)
        bundle.putString("volume", area.toString())
        returnIntent.putExtra("paving", bundle)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Checks stop at the first field that is empty or holds no number, so only that field gets an
     * error mark.
     */
    private fun validateInputs(): Boolean {
        // Checks run in the order length, width, thickness.
        if (isLengthInvalid) {
            return false
        }
        if (isWidthInvalid) {
            return false
        }
        if (isThicknessInvalid) {
            return false
        }
        return true

    }

    /**
     * Any touch on the root layout hides the keyboard. If nothing has focus, currentFocus!! throws
     * and the exception is caught. Returning false leaves the event unconsumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        try {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    companion object {
        /**
         * Tag for the debug log written when an existing job is loaded in onCreate.
         */
        private const val TAG = "##paving##"
    }
}
