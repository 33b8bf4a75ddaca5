// Stand-in for the live SDK's public screen: the binders and callback IPublicScreenUIService takes.
package com.selnovel.live.publicscreen

/** Binds the system notice rows of the public screen. */
interface ISystemNoticeViewHolderBinder

/** Binds the entrance-water (user entered) rows of the public screen. */
interface IEntranceWaterViewHolderBinder

/** Binds rows of messages from outside the room. */
interface IExternalViewHolderBinder

/** Asked whether a message is kept off the public screen. */
interface IInterruptMsgCallback
