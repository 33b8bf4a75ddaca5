package com.dorvarex.girgir.revenue.api.pay

/** Asks the home screen to lead a user who just paid into a room. */
class PayUpEvent
