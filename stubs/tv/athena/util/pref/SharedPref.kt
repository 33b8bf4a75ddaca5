// Stand-in for the tv.athena util SDK: key/value preferences persisted in SharedPreferences. All the
// pref entry names of the SDK (CommonPref, AppPref, Pref, PrefStore, PrefManager, PrefHelper,
// PrefProvider) share this one store, so a value written under one name is read under another.
package tv.athena.util.pref

import android.content.Context
import android.content.SharedPreferences
import tv.athena.util.RuntimeInfo

open class SharedPref internal constructor() {
    private val prefs: SharedPreferences by lazy {
        RuntimeInfo.sAppContext.getSharedPreferences("athena_pref", Context.MODE_PRIVATE)
    }

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun putBoolean(key: String, value: Boolean) = put(key, value)
    fun putBool(key: String, value: Boolean) = put(key, value)
    fun putInt(key: String, value: Int) = put(key, value)
    fun putLong(key: String, value: Long) = put(key, value)
    fun putString(key: String, value: String?) = put(key, value)

    fun getBoolean(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)
    fun getBool(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)
    fun getInt(key: String, def: Int = 0): Int = prefs.getInt(key, def)
    fun getLong(key: String, def: Long = 0L): Long = prefs.getLong(key, def)
    fun getString(key: String, def: String? = null): String? = prefs.getString(key, def)

    companion object {
        internal val shared = SharedPref()
    }
}

object CommonPref {
    @JvmStatic
    fun instance(): SharedPref = SharedPref.shared
}

object AppPref {
    @JvmStatic
    fun instance(): SharedPref = SharedPref.shared
}

object Pref {
    @JvmStatic
    fun instance(): SharedPref = SharedPref.shared

    @JvmStatic
    fun getInstance(): SharedPref = SharedPref.shared
}

object PrefStore {
    @JvmStatic
    fun instance(): SharedPref = SharedPref.shared
}

object PrefManager {
    @JvmStatic
    fun getInstance(): SharedPref = SharedPref.shared
}

object PrefHelper {
    @JvmStatic
    fun getInstance(): SharedPref = SharedPref.shared
}
