/*
 * Shows a dialog whose text comes from a resource id kept in its arguments, so the text survives
 * the fragment being recreated.
 */
package app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Shows one text, given by its resource id, with an OK button. */
class MessageDialog : DialogFragment() {
    /**
     * Without the arguments newInstance sets, requireArguments throws IllegalStateException.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(resources.getText(requireArguments().getInt(MESSAGE_ID)))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val MESSAGE_ID = "messageId"

        @JvmStatic
        fun newInstance(messageId: Int): MessageDialog =
            MessageDialog().apply { arguments = Bundle().apply { putInt(MESSAGE_ID, messageId) } }
    }
}
