/*
 * Drives HitungPavingActivity through Robolectric. start builds it with string extras, enter and
 * save act on its views and menu, and rows reads tb_pekerjaan and tb_rab back through
 * DatabaseHelper. The expected ids start at 1, which relies on each test getting a fresh
 * application and database.
 */
package com.fenterix.krenova.rabbangunan

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.fenterix.krenova.rabbangunan.database.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HitungPavingActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun start(vararg extras: Pair<String, String>): ActivityController<HitungPavingActivity> {
        val intent = Intent(app, HitungPavingActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup takes the activity through create, start and resume, so its views and toolbar menu
        // exist before a test touches them.
        return Robolectric.buildActivity(HitungPavingActivity::class.java, intent).setup()
    }

    private fun Activity.field(id: Int) = findViewById<EditText>(id)!!

    /** Taps the menu's save item, as on the toolbar. */
    private fun Activity.save() =
            assertTrue(findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.paving_save, 0))

    /**
     * A non-null thickness first clicks the checkbox, which the tests expect to reveal the
     * thickness field; null leaves the sand base off.
     */
    private fun Activity.enter(length: String, width: String, sandThickness: String?) {
        field(R.id.pj_paving).setText(length)
        field(R.id.l_paving).setText(width)
        if (sandThickness != null) {
            findViewById<CheckBox>(R.id.uruganpasir_paving)!!.performClick()
            field(R.id.tg_urugan_paving).setText(sandThickness)
        }
    }

    /**
     * Each row becomes its columns joined by |, in column order; generateSequence stops at the
     * first null, when moveToNext finds no more rows.
     */
    private fun rows(sql: String): List<String> =
            DatabaseHelper(app).readableDatabase.rawQuery(sql, null).use { c ->
                generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) } else null }
                        .toList()
            }

    /**
     * bundle is not null turns the blob into 1 or 0, so the whole row compares as text.
     */
    private fun pekerjaan() = rows("select id_pekerjaan,jenis,id_proyek,ukuran,volume,bundle is not null from tb_pekerjaan")

    /**
     * rowid order keeps insertion order, which puts the sand row before the paving row.
     */
    private fun rab() = rows("select id_pekerjaan,kode_sni,vol_rab from tb_rab order by rowid")

    @Test
    fun newRecordSavesAreaAndSandVolume() {
        val activity = start("id_proyek" to "7").get()
        activity.enter("5", "4", "0.05")
        activity.save()

        // The area is 5 × 4 = 20, shown as 20.00 m2 in ukuran and stored as 20.0 in volume.
        assertEquals(listOf("1|paving|7|P: 5 m x L: 4 m\nVolume= 20.00 m2|20.0|1"), pekerjaan())
        // The sand volume is area times thickness: 20 × 0.05 = 1.0.
        assertEquals(listOf("1|urugan.pasir|1.0", "1|paving|20.0"), rab())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getBundleExtra("paving")!!
        assertEquals("new", result.getString("mode"))
        assertEquals("7", result.getString("id_proyek"))
        assertEquals("20.0", result.getString("volume"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutSandBaseTheHiddenThicknessIsZero() {
        val activity = start("id_proyek" to "7").get()
        val thickness = activity.field(R.id.tg_urugan_paving)
        assertEquals(View.GONE, thickness.visibility)
        assertEquals("0", thickness.text.toString())

        activity.enter("5", "4", "0.05")
        assertEquals(View.VISIBLE, thickness.visibility)
        // Clearing the box hides the field and puts its text back to 0.
        activity.findViewById<CheckBox>(R.id.uruganpasir_paving)!!.performClick()
        assertEquals(View.GONE, thickness.visibility)
        assertEquals("0", thickness.text.toString())

        activity.save()
        // The sand row is still written when the box is off, with vol_rab 0.
        assertEquals(listOf("1|urugan.pasir|0", "1|paving|20.0"), rab())
    }

    @Test
    fun editShowsTheSavedRecordAndUpdatesItsRows() {
        start("id_proyek" to "7").get().apply { enter("5", "4", "0.05"); save() }

        val activity = start("id_proyek" to "7", "mode" to "edit", "id_pekerjaan" to "1").get()
        // The reloaded sizes come back as 5.0 and 4.0, not as they were typed.
        assertEquals("5.0", activity.field(R.id.pj_paving).text.toString())
        assertEquals("4.0", activity.field(R.id.l_paving).text.toString())
        assertEquals("0.05", activity.field(R.id.tg_urugan_paving).text.toString())
        assertTrue(activity.findViewById<CheckBox>(R.id.uruganpasir_paving)!!.isChecked)
        assertEquals(View.VISIBLE, activity.field(R.id.tg_urugan_paving).visibility)

        activity.field(R.id.pj_paving).setText("10")
        activity.save()
        // ukuran mixes the newly typed 10 with the reloaded 4.0, and the area is 10 × 4 = 40.
        // id_pekerjaan stays 1 with a single row, so editing updates in place.
        assertEquals(listOf("1|paving|7|P: 10 m x L: 4.0 m\nVolume= 40.00 m2|40.0|1"), pekerjaan())
        // 40 × 0.05 = 2.0, which replaces the earlier 1.0 rather than adding a row.
        assertEquals(listOf("1|urugan.pasir|2.0", "1|paving|40.0"), rab())
        assertEquals("edit", shadowOf(activity).resultIntent.getBundleExtra("paving")!!.getString("mode"))
    }

    @Test
    fun anEmptyFieldIsMarkedAndNothingIsSaved() {
        val activity = start("id_proyek" to "7").get()
        activity.save()
        // Checks run in field order and stop at the first empty one, so width is not marked yet.
        assertEquals("kosong", activity.field(R.id.pj_paving).error)
        assertNull(activity.field(R.id.l_paving).error)

        activity.field(R.id.pj_paving).setText("5")
        activity.save()
        assertEquals("kosong", activity.field(R.id.l_paving).error)

        // A lone dot in the thickness counts as empty too.
        activity.enter("5", "4", ".")
        activity.save()
        assertEquals("kosong", activity.field(R.id.tg_urugan_paving).error)
        assertEquals(emptyList<String>(), pekerjaan())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theProjectIdSurvivesRecreation() {
        val controller = start("id_proyek" to "7")
        // recreate destroys and rebuilds the activity; the stored id_proyek must still be 7
        // afterwards.
        controller.recreate()
        controller.get().apply { enter("5", "4", null); save() }
        assertEquals("7", rows("select id_proyek from tb_pekerjaan").single())
    }
}
