// Stand-in for the notification plugin's permission listener, which no registry here serves.
package com.dexterous.flutterlocalnotifications

/**
 * Hears how a notification permission request ends.
 */
interface g_2 {
    /**
     * A request came while another was still in progress.
     */
    fun I()

    fun a0(granted: Boolean)
}
