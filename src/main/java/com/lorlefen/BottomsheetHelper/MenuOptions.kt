/*
 * Shows a bottom sheet menu of four text options, reports each tap to the host as a fixed string
 * key and then closes itself. The host is the context passed to onAttach, which must implement
 * BottomSheetListener. The click handlers rely on onAttach having set the listener before any tap.
 */
package com.lorlefen.BottomsheetHelper

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lorlefen.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class MenuOptions : BottomSheetDialogFragment() {
  private var mBottomSheetListener: BottomSheetListener? = null

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.menu, container, false)

      view.findViewById<TextView>(R.id.contact_us).setOnClickListener {
          mBottomSheetListener!!.onOptionClick("contact_us")
          dismiss()
      }
      view.findViewById<TextView>(R.id.report_issue).setOnClickListener {
          mBottomSheetListener!!.onOptionClick("report_issue")
          dismiss()
      }
      view.findViewById<TextView>(R.id.tell_a_friend).setOnClickListener {
          mBottomSheetListener!!.onOptionClick("tell_a_friend")
          dismiss()
      }
      view.findViewById<TextView>(R.id.about_app).setOnClickListener {
          mBottomSheetListener!!.onOptionClick("about_app")
          dismiss()
      }

    return view
  }


  interface BottomSheetListener {
    fun onOptionClick(options : String)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      mBottomSheetListener = context as BottomSheetListener
    } catch (e: ClassCastException) {
      // The rethrown exception carries only context.toString() as its message, so the log names
      // the host that lacks the interface.
      throw ClassCastException(context.toString())
    }
  }
}
