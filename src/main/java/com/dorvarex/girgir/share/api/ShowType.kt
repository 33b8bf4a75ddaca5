/*
 * How a share is presented: ShareManager opens ShareImageDialog for IMAGE and a product list
 * otherwise.
 */
package com.dorvarex.girgir.share.api

enum class ShowType { IMAGE, LINK }
