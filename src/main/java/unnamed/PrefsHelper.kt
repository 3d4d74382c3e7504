/*
 * Stores Ints in one private SharedPreferences file. The apply() in saveInt updates memory at
 * once, so a following loadInt sees the value, and an absent key reads as 0.
 */
package unnamed

import android.content.Context

class PrefsHelper {

    private val PREFS_NAME = "APKServPul"

    fun saveInt(ctx: Context, key: String, value: Int) {
        val sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        sp.putInt(key, value)
        sp.apply()
    }

    fun loadInt(ctx: Context, key: String): Int {
        val sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return sp.getInt(key, 0)
    }
}
