/*
 * Abstract ConfigListener base for drawer adapters that adds no members.
 */
package app.home2

import mail.ui.listener.ConfigListener

abstract class DrawerListener : ConfigListener {
}
