// Stand-in for the notification plugin's permission listener, which no registry here serves.
package com.dexterous.flutterlocalnotifications

/**
 * Hears how a notification permission request ends.
 */
interface PermissionRequestListener {
    /**
     * A request came while another was still in progress.
     */
    fun alreadyInProgress()

    fun complete(granted: Boolean)
}
