package unnamed

/**
 * Every path below is KEY_PREFIX plus a fixed suffix, so changing KEY_PREFIX changes every
 * endpoint at once.
 */
interface ApiConstants {
    object ApiPaths {
        /* #region Version */
        const val VERSION = 22
        /* #endregion */

        /* #region Paths */
        const val KEY_PREFIX     = "BISMILLAHKEYON"
        /**
         * For example, LOGIN_PATH is KEY_PREFIX followed by "login".
         */
        const val LOGIN_PATH     = "${KEY_PREFIX}login"
            const val VERIFIKASI_PATH = "${KEY_PREFIX}verifikasi"
            const val KIRIMLAGI_PATH  = "${KEY_PREFIX}kirimlagi"
        const val CONFIG_PATH    = "${KEY_PREFIX}config"
            const val CENTER_PATH = "${KEY_PREFIX}center"
        const val MENU_PATH      = "${KEY_PREFIX}menu"
            /**
             * The suffix here is "operator", and SEARCH_PATH's suffix is "min"; the constant names
             * do not repeat their suffixes.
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
         * The XMPP keys are plain key names and do not use KEY_PREFIX.
         */
        const val XMPP_PASSWORD_KEY = "xmpp_password"
        const val XMPP_LOGGED_IN_KEY = "xmpp_logged_in"
        /* #endregion */
    }

    companion object {
        /**
         * api is the ApiPaths object itself, so api.LOGIN_PATH reads the same constant.
         */
        val api: ApiPaths = ApiPaths

        /*
         * The names the callers use for the command prefixes and keys, each the ApiPaths constant
         * of its meaning (some callers read a property, others call a function).
         */
        val endpoints = Endpoints
        val instance = Endpoints
        val basicUrl = ApiPaths.INFO_AKUN_PATH
        val BASE_URL = ApiPaths.INFO_AKUN_PATH
        val ccoEndpoint = ApiPaths.CCO_PATH
        /** The bill or receipt page of a check or pay message (uiTurbo4, uiTurbo5). */
        val tokenPrefix = ApiPaths.CEK_ALL_PATH
        fun tokenPrefix() = tokenPrefix
        val connectionNameKey = ApiPaths.XMPP_JID_KEY
        val connectionKeyKey = ApiPaths.XMPP_PASSWORD_KEY
        val loggedInKey = ApiPaths.XMPP_LOGGED_IN_KEY
        /** Request code of the barcode scanner; under 0x10000 for support-library fragments. */
        val scanRequestCode = 20
        fun scannerRequestCode() = scanRequestCode
    }

    object Endpoints {
        val registrationEndpoint = ApiPaths.CONFIG_PATH
        val otpEndpoint = ApiPaths.OTP_PATH
        fun otpRequestCode() = ApiPaths.KIRIMLAGI_PATH
        fun otpVerifyCode() = ApiPaths.VERIFIKASI_OTP_PATH
        /** The function is the login; the property (uiTopup) the deposit ticket list. */
        fun baseUrl() = ApiPaths.LOGIN_PATH
        val baseUrl = ApiPaths.TIKET_DEPOSIT_PATH
        fun getChatUrl() = ApiPaths.VERIFIKASI_PATH
        fun resellerTokenPrefix() = ApiPaths.INFO_AKUN_PATH
        val promoEndpoint = ApiPaths.INFO_TERKINI_PATH
        fun prefix() = ApiPaths.INFO_TERKINI_PATH
        fun bannerTokenPrefix() = ApiPaths.INFO_TERKINI_PATH
        val infoEndpoint = ApiPaths.NOTER_DAFTAR_PATH
        fun menuTokenPrefix() = ApiPaths.MENU_PATH
        fun keyPrefix() = ApiPaths.HARGA_PRODUK_PATH
        fun priceUrl() = ApiPaths.HARGA_PRODUK_PATH
        fun tokenPrefix() = ApiPaths.SET_PWD_PATH
        fun secretPrefix() = ApiPaths.LOGOUT_PATH
        fun downline() = ApiPaths.LIST_DOWNLINE_PATH
        /** A reseller's own history and a downline's are one request, by the code it names. */
        fun transaksi() = ApiPaths.TRX_DOWNLINE_PATH
        fun getTransactionUrl() = ApiPaths.TRX_DOWNLINE_PATH
        fun deposit() = ApiPaths.DEP_DL_PATH
        fun getDepositUrl() = ApiPaths.DEP_DL_PATH
        fun history() = ApiPaths.MUTASI_DL_PATH
        fun getDepositDefaultUrl() = ApiPaths.MUTASI_DL_PATH
        fun scanRequestCode() = ApiConstants.scanRequestCode
        fun scannerRequestCode() = ApiConstants.scanRequestCode
    }
}

typealias ApiConfig = ApiConstants
