package com.zoho.livechat.android.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Coroutine scopes that outlive any screen. */
object MobilistenCoroutine {

    /** Work tied to the process, not to a screen: IO threads, one failing child does not cancel the others. */
    @JvmStatic
    val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
