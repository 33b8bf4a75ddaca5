package com.dorvarex.girgir.update.api

/**
 * The app's hook into the update flow, carried by UpdateConfig and handed to the update dialog.
 * The dialog (update.impl.UpdateDialog) is not in the sources yet, so no member is called on it.
 */
interface IUpdateCallBack
