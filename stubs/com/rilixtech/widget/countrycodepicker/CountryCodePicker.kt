// Stand-in for com.rilixtech.widget.countrycodepicker.CountryCodePicker, which no registry serves:
// only the members that the app calls. libphonenumber gives the calling codes.
package com.rilixtech.widget.countrycodepicker

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.util.Locale

/**
 * Shows the calling code of the selected country; a tap lets the user pick another country.
 */
class CountryCodePicker(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    /** The calling code of the selected country, digits only, such as "233". */
    var selectedCountryCode: String = ""
        private set

    /**
     * Layout attributes such as a default country reach only TextView here, so the start country
     * always comes from the device locale; the library reads its own ccp_ attributes.
     */
    init {
        select(Locale.getDefault().country)
        setOnClickListener { pick() }
    }

    private fun select(region: String) {
        val code = phoneNumberUtil.getCountryCodeForRegion(region)
        selectedCountryCode = if (code == 0) "" else code.toString()
        text = "+$selectedCountryCode"
    }

    private fun pick() {
        val regions = phoneNumberUtil.supportedRegions.sortedBy { Locale("", it).displayCountry }
        val names = regions.map {
            Locale("", it).displayCountry + " +" + phoneNumberUtil.getCountryCodeForRegion(it)
        }
        AlertDialog.Builder(context)
            .setItems(names.toTypedArray()) { _, which -> select(regions[which]) }
            .show()
    }
}
