/*
 * Holds compile-time string constants for server paths and a few stored keys. They are reached
 * through the companion's api property as ApiConstants.api.X, or directly as
 * ApiConstants.ApiPaths.X. Every path is KEY_PREFIX followed by a short lowercase suffix, so the
 * whole set changes together if the prefix changes.
 */
package unnamed

interface ApiConstants {
    object ApiPaths {
        /* #region Version */
        const val VERSION = 22
        /* #endregion */

        /* #region Paths */
        const val KEY_PREFIX     = "BISMILLAHKEYON"
        /**
         * Each template resolves at compile time: LOGIN_PATH is exactly KEY_PREFIX plus "login".
         * Callers that inline these const values only see a new prefix after they are recompiled.
         */
        const val LOGIN_PATH     = "${KEY_PREFIX}login"
            const val VERIFIKASI_PATH = "${KEY_PREFIX}verifikasi"
            const val KIRIMLAGI_PATH  = "${KEY_PREFIX}kirimlagi"
        const val CONFIG_PATH    = "${KEY_PREFIX}config"
            const val CENTER_PATH = "${KEY_PREFIX}center"
        const val MENU_PATH      = "${KEY_PREFIX}menu"
            /**
             * The suffix, not the constant name, is the value callers get: PRODUK_PATH ends in
             * "operator" and SEARCH_PATH ends in "min".
             */
            const val PRODUK_PATH   = "${KEY_PREFIX}operator"
        const val CCO_PATH       = "${KEY_PREFIX}cco"
            const val SEARCH_PATH = "${KEY_PREFIX}min"
        const val OTP_PATH       = "${KEY_PREFIX}otp"
            const val VERIFIKASI_OTP_PATH = "${KEY_PREFIX}verifikasiotp"
        const val LOGOUT_PATH    = "${KEY_PREFIX}logout"
        const val INFO_TERKINI_PATH = "${KEY_PREFIX}infoterkini"
        const val INFO_AKUN_PATH    = "${KEY_PREFIX}infoakun"
        const val NOTER_DAFTAR_PATH = "${KEY_PREFIX}noterdaftar"
        const val NOTER_DAFTAR2_PATH = "${KEY_PREFIX}noterdaftar2"
        const val SET_PWD_PATH      = "${KEY_PREFIX}setpwd"

        const val LIST_DOWNLINE_PATH     = "${KEY_PREFIX}listdownline"
        const val MUTASI_DL_PATH         = "${KEY_PREFIX}mutasidl"
        const val TIKET_DEPOSIT_PATH     = "${KEY_PREFIX}tiketdeposit"
        const val DEP_DL_PATH            = "${KEY_PREFIX}depdl"
        const val TRX_DOWNLINE_PATH      = "${KEY_PREFIX}trxdownline"
        const val HARGA_PRODUK_PATH      = "${KEY_PREFIX}hargaproduk"
        const val CEK_ALL_PATH           = "${KEY_PREFIX}cekall"
        const val CETAK_ALL_PATH         = "${KEY_PREFIX}cetakall"
        /* #endregion */

        /* #region Xmpp */
        const val XMPP_JID_KEY = "xmpp_jid"
        /**
         * Unlike the paths above, these three keys carry no KEY_PREFIX.
         */
        const val XMPP_PASSWORD_KEY = "xmpp_password"
        const val XMPP_LOGGED_IN_KEY = "xmpp_logged_in"
        /* #endregion */
    }

    companion object {
        val api: ApiPaths = ApiPaths

        /** Request code of the barcode scanner; under 0x10000 for support-library fragments. */
        val scanRequestCode = 20
    }
}
