/*
 * Builds the "me" tab's title from app resources, with the text and a resolved color both read
 * through the app context.
 */
package com.dorvarex.girgir.personal.impl

import androidx.core.content.ContextCompat
import com.dorvarex.girgir.api.IPersonalConfig
import com.jxenternet.honeylove.R
import tv.athena.util.AppContext

/** The "me" tab's title as this build shows it. */
class PersonalConfigImpl : IPersonalConfig {
    /**
     * Because this is a getter, each read resolves both resources again and returns a new
     * TitleInfo.
     */
    override val titleInfo: IPersonalConfig.TitleInfo
        get() = IPersonalConfig.TitleInfo(
            AppContext.getContext().getString(R.string.personal_title),
            ContextCompat.getColor(AppContext.getContext(), R.color.personal_title_color)
        )
}
