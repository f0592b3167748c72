package common

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zentenix.notchscreenview.R

/**
 * A confirm dialog (title, message, positive and negative button) on the dialog_setting_deny layout.
 * One builder can be shown again with new texts.
 */
class ConfirmDialogBuilder {
    private var activity: Activity? = null
    private var title: String = ""
    private var message: String = ""
    private var positive: String = ""
    private var negative: String = ""

    fun attach(activity: Activity): ConfirmDialogBuilder {
        this.activity = activity
        return this
    }

    fun setTitle(text: String): ConfirmDialogBuilder = apply { title = text }

    fun setMessage(text: String): ConfirmDialogBuilder = apply { message = text }

    fun setPositiveButton(text: String): ConfirmDialogBuilder = apply { positive = text }

    fun setNegativeButton(text: String): ConfirmDialogBuilder = apply { negative = text }

    /** [onOk] after the positive button, [onCancel] after the negative one; either closes the dialog. */
    fun show(onOk: () -> Unit, onCancel: () -> Unit) {
        val host = activity ?: return
        if (host.isFinishing) return
        val view = host.layoutInflater.inflate(R.layout.dialog_setting_deny, null)
        view.findViewById<TextView>(R.id.txtTitle).text = title
        view.findViewById<TextView>(R.id.txtDesc).text = message
        val ok = view.findViewById<TextView>(R.id.txtPositive)
        val cancel = view.findViewById<TextView>(R.id.txtNegative)
        ok.text = positive
        cancel.text = negative
        val dialog = AlertDialog.Builder(host).setView(view).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ok.setOnClickListener {
            dialog.dismiss()
            onOk()
        }
        cancel.setOnClickListener {
            dialog.dismiss()
            onCancel()
        }
        dialog.show()
    }
}
