// Stand-in for the YY image picker library (com.yy.imagepicker): the texts the picker shows, set by the app.
package com.yy.imagepicker.image.custom

object ImagePickerTextRepository {
    /** Name of the "all pictures" folder; empty means the picker's own string. */
    @JvmStatic
    var allPictures: String = ""
    var cancel: String = ""
    var chooseAvatar: String = ""
    var galleryLeftTitle: String = ""
    var done: String = ""
    var preview: String = ""
    var takePhoto: String = ""
    var chosen: String = ""
}
