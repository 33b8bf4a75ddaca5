package com.dorvarex.girgir.blinddate

/**
 * The live SDK of the blind-date room; looking it up through Axis creates it once at start.
 */
interface ILiveSdkHelper
