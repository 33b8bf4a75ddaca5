package com.dorvarex.girgir.core

/** A room api held by the room service manager (IRoomServiceMngr / ServiceHub). */
interface IRoomServiceApi : IBaseApi
