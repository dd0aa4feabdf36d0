/*
 * Exercises the SNI price screens from the launcher. tap clicks a button in the fragment that
 * MainActivity shows and takes the Intent it would start, and open builds UpdateSNIActivity from
 * that Intent. The tests then read the price field or tb_sni to check that each kode keeps its own
 * row.
 */
package com.fenterix.krenova.rabbangunan

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fenterix.krenova.rabbangunan.database.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SniAnalysisTest {

    /**
     * A new launcher is built for each test, since JUnit creates a fresh instance of the class for
     * every test method.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Taps the fragment's button, as the launcher shows it, and returns the Intent it starts. */
    private fun tap(id: Int): Intent {
        main.findViewById<Button>(id)!!.performClick()
        // Robolectric records the started Intent instead of launching it; nextStartedActivity
        // removes it from that record, so each tap returns its own Intent.
        return shadowOf(main).nextStartedActivity
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(UpdateSNIActivity::class.java, intent).setup().get()

    private fun Activity.price() = findViewById<EditText>(R.id.harga_sni)!!

    private fun Activity.save() =
            assertTrue(findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.sni_save, 0))

    /**
     * count(*) comes back as text through queryValue, so an empty table reads as 0.
     */
    private fun storedPrices() = DatabaseHelper(RuntimeEnvironment.getApplication()).queryValue("select count(*) from tb_sni")

    @Test
    fun eachOfTheTwentyButtonsOpensItsAnalysis() {
        val fragment = main.supportFragmentManager.findFragmentById(R.id.sni_fragment)!!
        // The buttons are taken to be the children of the first child of the fragment's root view.
        val list = (fragment.view as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(20, list.childCount)
        val codes = (0 until list.childCount).map { i ->
            val button = list.getChildAt(i) as Button
            val intent = tap(button.id)
            assertEquals(UpdateSNIActivity::class.java.name, intent.component!!.className)
            assertEquals(button.text.toString(), intent.getStringExtra("title"))
            assertTrue(intent.getStringExtra("ket")!!.isNotEmpty())
            intent.getStringExtra("kode")!!
        }
        // There are twenty distinct codes, so no two buttons share a kode.
        assertEquals(20, codes.toSet().size)

        val talud = tap(R.id.galiantalud)
        val saluran = tap(R.id.galiansaluran)
        // Two buttons share the same ket but not the same kode, so kode, not the text, keys the
        // stored price.
        assertEquals(talud.getStringExtra("ket"), saluran.getStringExtra("ket"))
        assertNotEquals(talud.getStringExtra("kode"), saluran.getStringExtra("kode"))
        // The codes that HitungPavingActivity writes to tb_rab.
        assertEquals("urugan.pasir", tap(R.id.uruganpasir).getStringExtra("kode"))
        assertEquals("paving", tap(R.id.anlpaving).getStringExtra("kode"))
    }

    @Test
    fun eachCodeKeepsItsOwnPrice() {
        val talud = tap(R.id.galiantalud)
        val activity = open(talud)
        assertEquals("Galian Tanah Talud", activity.supportActionBar!!.title)
        assertEquals(talud.getStringExtra("ket"), activity.findViewById<TextView>(R.id.ket_sni)!!.text.toString())
        // No tb_sni row exists yet, so the field starts empty.
        assertEquals("", activity.price().text.toString())

        activity.price().setText("65000")
        activity.save()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)

        // Reopening with the same Intent shows the saved price, while another code still has none.
        assertEquals("65000", open(talud).price().text.toString())
        assertEquals("", open(tap(R.id.galiansaluran)).price().text.toString())
    }

    @Test
    fun anEmptyPriceOrAMissingCodeStoresNothing() {
        val activity = open(tap(R.id.uruganpasir))
        activity.save()
        assertEquals("kosong", activity.price().error)
        assertFalse(activity.isFinishing)

        // An Intent without extras has no kode, so the activity finishes at once.
        val bare = open(Intent(main, UpdateSNIActivity::class.java))
        assertTrue(bare.isFinishing)
        // Neither the refused save nor the bare start wrote a row.
        assertEquals("0", storedPrices())
    }
}
