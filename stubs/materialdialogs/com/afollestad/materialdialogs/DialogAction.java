/* Stand-in for material-dialogs 0.9.x (see MaterialDialog): the button a callback is called for. */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEGATIVE
}
