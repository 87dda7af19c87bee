package launchers

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/**
 * An activity-result launcher for intents: registered on a fragment or activity before it starts,
 * it hands each result to [onResult].
 */
class ResultLauncher(caller: ActivityResultCaller, private val onResult: (ActivityResult) -> Unit) {

    private val launcher: ActivityResultLauncher<Intent> =
        caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onResult(it) }

    fun launch(intent: Intent) = launcher.launch(intent)
}
