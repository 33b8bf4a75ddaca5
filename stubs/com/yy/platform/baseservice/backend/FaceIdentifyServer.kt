// Part of the in-process stand-in for the app backend (see Backend.kt): face identify (girgirUser). It keeps
// each user's identification status on the stored user (0 none, 1 identified, 2 failed, 3 reviewing) and the
// photos handed in; review() stands in for the reviewer and pushes the result to the user.
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.GirgirUser

internal object FaceIdentifyServer : Backend.Server {
    private const val SERVER = "girgirUser"
    const val CODE_IDENTIFIED = 1

    /** uid -> the photo addresses waiting for review */
    private val photos = HashMap<Long, List<String>>()

    override fun register(backend: Backend) {
        backend.register(SERVER, "getIdentificationResult", { GirgirUser.GetIdentificationResultReq() }) {
            val user = BackendStore.users[me()]
            GirgirUser.GetIdentificationResultResp().apply {
                if (user == null) { code = Backend.CODE_NOT_FOUND; message = "no such user" } else status = user.identificationStatus
            }
        }
        backend.register(SERVER, "getIdentificationPage", { GirgirUser.GetIdentificationPageReq() }) {
            val user = BackendStore.users[me()]
            GirgirUser.GetIdentificationPageResp().apply {
                if (user == null) { code = Backend.CODE_NOT_FOUND; message = "no such user" }
            }
        }
        backend.register(SERVER, "identificationPhoto", { GirgirUser.IdentificationPhotoReq() }) { req ->
            val me = me()
            val user = BackendStore.users[me]
            GirgirUser.IdentificationPhotoResp().apply {
                when {
                    user == null -> { code = Backend.CODE_NOT_FOUND; message = "no such user" }
                    req.photoUrls.isEmpty() || req.photoUrls.any { it.isEmpty() } -> { code = Backend.CODE_BAD_REQUEST; message = "no photo" }
                    user.identificationStatus == 1 -> { code = CODE_IDENTIFIED; message = "already identified" }
                    else -> {
                        photos[me] = req.photoUrls.toList()
                        user.identificationStatus = 3
                    }
                }
            }
        }
    }

    /** The photos uid handed in for review, empty when none wait. */
    fun photosOf(uid: Long): List<String> = photos[uid].orEmpty()

    /** Reviews uid's photos: passed or failed; the user gets the result pushed. False when none wait. */
    fun review(uid: Long, pass: Boolean): Boolean {
        val user = BackendStore.users[uid] ?: return false
        photos.remove(uid) ?: return false
        user.identificationStatus = if (pass) 1 else 2
        Backend.unicast(uid, SERVER, "identificationResultUnicast", GirgirUser.IdentificationResultUnicast().apply { status = user.identificationStatus })
        return true
    }

    fun clear() {
        photos.clear()
    }
}
