package launchers

/** An activity-result launcher for intents (ChatFragment.resultLauncher, which starts unset). */
class ResultLauncher
