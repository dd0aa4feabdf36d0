/*
 * Shows twenty buttons, each naming a construction work item, and opens UpdateSNIActivity for the
 * tapped item with three string extras: a key under "kode", a display title under "title" and a
 * description under "ket". onCreateView inflates the layout. onViewCreated then looks up each
 * button and registers the fragment as the one shared click listener, so onClick must tell the
 * items apart by view id. The button fields are filled only after the view exists, so they cannot
 * be used before onViewCreated has run.
 */
package com.fenterix.krenova.rabbangunan.sni

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.fenterix.krenova.rabbangunan.R
import com.fenterix.krenova.rabbangunan.UpdateSNIActivity

/**
 * Implementing View.OnClickListener lets a single onClick serve every button. This replaces a
 * separate lambda per button, which is why the mapping from button to item lives in one when block
 * keyed on view ids.
 */
class SniAnalysisFragment : Fragment(), View.OnClickListener {

    /**
     * Every button field is lateinit and set only in onViewCreated. Reading one before that call
     * throws UninitializedPropertyAccessException. After setup they are used only to attach the
     * listener.
     */
    private lateinit var galianTaludButton: Button
    private lateinit var pasanganTaludButton: Button
    private lateinit var plesteranTaludButton: Button
    private lateinit var galianSaluranButton: Button
    private lateinit var pasanganSaluranButton: Button
    private lateinit var plesteranSaluranButton: Button
    private lateinit var uruganPasirButton: Button
    private lateinit var betonKButton: Button
    private lateinit var bekistingBetonButton: Button
    private lateinit var betonKolomButton: Button
    private lateinit var pembesianKolomButton: Button
    private lateinit var bekistingKolomButton: Button
    private lateinit var betonSloofButton: Button
    private lateinit var pembesianSloofButton: Button
    private lateinit var bekistingSloofButton: Button
    private lateinit var betonBalokButton: Button
    private lateinit var pembesianBalokButton: Button
    private lateinit var bekistingBalokButton: Button
    private lateinit var anlTelasahButton: Button
    private lateinit var anlPavingButton: Button


    /**
     * Runs after onCreateView has returned the inflated layout, so the lookups below search
     * fragment_fragment_sni. Each id must exist there: the fields have a non-null Button type, so
     * a null lookup result fails at the assignment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        galianTaludButton = view.findViewById(R.id.galiantalud)
        pasanganTaludButton = view.findViewById(R.id.pasangantalud)
        plesteranTaludButton = view.findViewById(R.id.plesterantalud)
        galianSaluranButton = view.findViewById(R.id.galiansaluran)
        pasanganSaluranButton = view.findViewById(R.id.pasangansaluran)
        plesteranSaluranButton = view.findViewById(R.id.plesteransaluran)

        uruganPasirButton = view.findViewById(R.id.uruganpasir)
        betonKButton = view.findViewById(R.id.betonK)

        bekistingBetonButton = view.findViewById(R.id.bekistingbeton)
        betonKolomButton = view.findViewById(R.id.betonkolom)
        pembesianKolomButton = view.findViewById(R.id.pembesiankolom)
        bekistingKolomButton = view.findViewById(R.id.bekistingkolom)
        betonSloofButton = view.findViewById(R.id.betonsloof)
        pembesianSloofButton = view.findViewById(R.id.pembesiansloof)
        bekistingSloofButton = view.findViewById(R.id.bekistingsloof)
        betonBalokButton = view.findViewById(R.id.betonbalok)
        pembesianBalokButton = view.findViewById(R.id.pembesianbalok)
        bekistingBalokButton = view.findViewById(R.id.bekistingbalok)
        anlTelasahButton = view.findViewById(R.id.anltelasah)
        anlPavingButton = view.findViewById(R.id.anlpaving)

        // All twenty buttons get the same listener (this). Adding a button therefore needs three
        // steps: a field, a lookup here and a matching branch in onClick. Without the branch, the
        // new button opens the activity without extras.
        galianTaludButton.setOnClickListener(this)
        pasanganTaludButton.setOnClickListener(this)
        plesteranTaludButton.setOnClickListener(this)
        galianSaluranButton.setOnClickListener(this)
        pasanganSaluranButton.setOnClickListener(this)
        plesteranSaluranButton.setOnClickListener(this)
        uruganPasirButton.setOnClickListener(this)
        betonKButton.setOnClickListener(this)
        bekistingBetonButton.setOnClickListener(this)
        betonKolomButton.setOnClickListener(this)
        pembesianKolomButton.setOnClickListener(this)
        bekistingKolomButton.setOnClickListener(this)
        betonSloofButton.setOnClickListener(this)
        pembesianSloofButton.setOnClickListener(this)
        bekistingSloofButton.setOnClickListener(this)
        betonBalokButton.setOnClickListener(this)
        pembesianBalokButton.setOnClickListener(this)
        bekistingBalokButton.setOnClickListener(this)
        anlTelasahButton.setOnClickListener(this)
        anlPavingButton.setOnClickListener(this)

    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself. Passing true would attach it a second time.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fragment_sni, container, false)
    }

    override fun onClick(v: View) {
        // The intent is built from the fragment's context. That context is available while the
        // fragment is attached, which is the case whenever its own buttons can be tapped.
        val intent = Intent(context, UpdateSNIActivity::class.java)
        // All three values start empty and stay empty when the id matches no branch. The
        // isNotEmpty check on kode depends on this.
        var kode: String = ""
        var title: String = ""
        var ket: String = ""

        // This when has no else branch, so an unknown id simply leaves the defaults in place. For
        // example, tapping pasangantalud sets kode "pas.batu.talud", title "Pasangan Batu Talud"
        // and a ket naming analysis A.3.2.1.3.
        when (v.id) {
            R.id.pasangantalud -> {
                kode = "pas.batu.talud"
                title = "Pasangan Batu Talud"
                ket = "Nilai bawaan (default) menggunakan analisa:\nA.3.2.1.3. Pemasangan 1 m3 pondasi batu belah campuran 1SP : 5PP"
            }
            R.id.pasangansaluran -> {
                kode = "pas.batu.saluran"
                title = "Pasangan Batu Saluran"
                ket = "Nilai bawaan (default) menggunakan analisa:\nA.3.2.1.2. Pemasangan 1 m3 pondasi batu belah campuran 1SP : 4PP"
            }
            // The two galian items share the same ket text but have different kode values, so kode
            // alone identifies the item. The two plesteran items follow the same pattern.
            R.id.galiantalud -> {
                kode = "galian.biasa.talud"
                title = "Galian Tanah Talud"
                ket = "Nilai bawaan (default) menggunakan analisa:\nA.2.3.1.1. Penggalian 1 m3 tanah biasa sedalam 1 m"
            }
            R.id.galiansaluran -> {
                kode = "galian.biasa.saluran"
                title = "Galian Tanah Saluran"
                ket = "Nilai bawaan (default) menggunakan analisa:\nA.2.3.1.1. Penggalian 1 m3 tanah biasa sedalam 1 m"
            }
            R.id.plesterantalud -> {
                kode = "plesteran.talud"
                title = "Plesteran Talud"
                ket = "Nilai bawaan (default) menggunakan analisa:\nA.4.4.2.3. Pemasangan 1 m2 plesteran 1SP : 3PP tebal 15mm."
            }
            R.id.plesteransaluran -> {
                kode = "plesteran.saluran"
                title = "Plesteran Saluran"
                ket = "Nilai bawaan (default) menggunakan analisa:\nA.4.4.2.3. Pemasangan 1 m2 plesteran 1SP : 3PP tebal 15mm."
            }
            R.id.uruganpasir -> {
                kode = "urugan.pasir"
                title = "Urugan Pasir"
                ket = "Nilai bawaan (default) menggunakan analisa:\nA.2.3.1.11. Pengurugan 1 m3 dengan pasir urug"
            }
            // The title is the literal text "Beton K-...", while the ket text names a K150 mix.
            // The grade shown in the title is not filled in here.
            R.id.betonK -> {
                kode = "beton.k"
                title = "Beton K-..."
                ket = "Nilai bawaan (default) menggunakan analisa:\nB.04.b 1 m3 Beton mutu, f\u2019c = 12,2 MPa (K150), slump (12+2) cm, w/c = 0,72 Menggunakan Molen"
            }
            R.id.bekistingbeton -> {
                kode = "bekisting.beton"
                title = "Bekisting Beton"
                ket = "Nilai bawaan (default) menggunakan analisa:\nA.4.1.1.20  Pemasangan 1 m2  bekisting untuk pondasi"
            }
            // From this branch on, ket holds a short label instead of the "Nilai bawaan (default)
            // menggunakan analisa:" prefix followed by an analysis code. Any text shown from ket
            // will differ in form between these items and the earlier ones.
            R.id.betonkolom -> {
                kode = "beton.kolom"
                title = "Beton Kolom"
                ket = "Beton K-175 menggunakan alat"
            }
            R.id.pembesiankolom -> {
                kode = "pembesian.kolom"
                title = "Pembesian Kolom"
                ket = "Pembesian besi polos"
            }
            R.id.bekistingkolom -> {
                kode = "bekisting.kolom"
                title = "Bekisting Kolom"
                ket = "Bekisting Kolom"
            }
            R.id.betonsloof -> {
                kode = "beton.sloof"
                title = "Beton sloof"
                ket = "Beton K-175 menggunakan alat"
            }
            R.id.pembesiansloof -> {
                kode = "pembesian.sloof"
                title = "Pembesian sloof"
                ket = "Pembesian besi polos"
            }
            R.id.bekistingsloof -> {
                kode = "bekisting.sloof"
                title = "Bekisting sloof"
                ket = "Bekisting sloof"
            }
            R.id.betonbalok -> {
                kode = "beton.balok"
                title = "Beton balok"
                ket = "Beton K-175 menggunakan alat"
            }
            R.id.pembesianbalok -> {
                kode = "pembesian.balok"
                title = "Pembesian balok"
                ket = "Pembesian besi polos"
            }
            R.id.bekistingbalok -> {
                kode = "bekisting.balok"
                title = "Bekisting balok"
                ket = "Bekisting balok"
            }
            // The telasah and paving keys are single words, unlike the dotted category.item form
            // used by the other keys.
            R.id.anltelasah -> {
                kode = "telasah"
                title = "Telasah / Rolak"
                ket = "XII.70.e Rolak Telasah / m2"
            }
            R.id.anlpaving -> {
                kode = "paving"
                title = "Paving Blok"
                ket = "XII.70.b. Pasang paving blok / m2"
            }
        }

        // Views without a matching entry open the activity without extras
        if (kode.isNotEmpty()) {
            // The three extras are added together under one check, so the receiving activity gets
            // either all three keys or none of them.
            intent.putExtra("kode", kode)
            intent.putExtra("title", title)
            intent.putExtra("ket", ket)
        }

        // The activity is started in every case, whether or not any extras were added.
        startActivity(intent)
    }

}
