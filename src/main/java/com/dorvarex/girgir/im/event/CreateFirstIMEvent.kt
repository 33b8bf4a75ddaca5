package com.dorvarex.girgir.im.event

/** Asks IM to open a first conversation when no room could be entered. */
class CreateFirstIMEvent
