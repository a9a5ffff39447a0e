package com.torlanor.app;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

/**
 * Receives the request parameters built by the assign / edit-person dialogs in Dialogs, with the
 * dialog still open so the host can close it once the request succeeds.
 */
public interface AssignPersonCallback {
    void valueParameters(HashMap<String, String> params, AlertDialog dialog, int position, String mail);
}
