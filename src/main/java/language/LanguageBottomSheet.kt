package language

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zentenix.notchscreenview.Models.LanguageModel

/** A sheet listing the languages the app's texts are written in; the stored one is shown bold, a tap picks one. */
class LanguageBottomSheet(
    private val context: Context,
    private val selectedCode: String,
    private val onSelected: (LanguageModel) -> Unit
) {
    private val languages = listOf(LanguageModel("zh", "中文"), LanguageModel("en", "English"))

    fun display() {
        val dialog = BottomSheetDialog(context)
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        for (language in languages) {
            list.addView(TextView(context).apply {
                text = language.lanName
                textSize = 16f
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
                if (language.langCode == selectedCode) setTypeface(typeface, Typeface.BOLD)
                setOnClickListener {
                    dialog.dismiss()
                    onSelected(language)
                }
            })
        }
        dialog.setContentView(list)
        dialog.show()
    }
}
