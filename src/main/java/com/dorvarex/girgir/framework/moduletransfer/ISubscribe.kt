package com.dorvarex.girgir.framework.moduletransfer

/** Marker of listener interfaces that modules subscribe to across module borders. */
interface ISubscribe
