/*
 * Wraps two private SharedPreferences files, one named after the package and one holding user
 * details, behind a single instance per process obtained through the companion's getInstance.
 */
package vika127.android.app.checkout

import android.content.Context
import android.content.SharedPreferences
import plobalapps.android.baselib.utils.AppLogger

class UserPrefs private constructor(context: Context) {


    /**
     * Only the Context passed on the first getInstance call is used; later contexts are ignored.
     */
    companion object : SingletonHolder<UserPrefs, Context>({ UserPrefs(it) })

    private val sharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private val sharedPreferencesEditor =
        sharedPreferences.edit()

    private val userPref = context.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE)
    private val userPrefEditor: SharedPreferences.Editor = userPref.edit()
    /**
     * Writes go only to the package-named file and are logged. They are applied asynchronously.
     */
    fun setString(key: String, value: String) {
        AppLogger.log("TAG", " <<< key >>> $key >>> value <<<  $value")
        sharedPreferencesEditor.putString(key, value)
        sharedPreferencesEditor.apply()
    }

    fun getString(key: String, default: String): String {
        // The non-null assertion relies on the non-null default being returned when the key is
        // absent.
        return sharedPreferences.getString(key, default)!!
    }
    fun getUserString(key: String, default: String): String {
        return userPref.getString(key, default)!!
    }


}
