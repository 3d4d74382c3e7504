/*
 * Holds four login strings given at construction and hands them back through getters; each field
 * is private and assigned once in init, so an instance never changes after it is built.
 */
package unnamed

// jidcenter is required by the constructor but not stored
class Credentials(pwd: String, idj: String, pwdj: String, pwdisi: String, jidcenter: String) {
    private val password: String
    private val userId: String
    private val jabberPassword: String
    private val isiPassword: String
    init {
        password = pwd
        userId = idj
        jabberPassword = pwdj
        isiPassword = pwdisi
    }

    fun userId(): String {
        return userId
    }

    fun password(): String {
        return password
    }

    fun isiPassword(): String {
        return isiPassword
    }

    fun jabberPassword(): String {
        return jabberPassword
    }

}
