/*
 * Gson fills its one status field from the JSON reply; other keys are ignored.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Reply to the OTP request, resend and check: "200" the code is sent (or right), "201" it is
 * wrong; uiVerifikasi turns to Firebase phone sign-in on other values.
 */
class OtpResponse {
    @SerializedName("status") var status: String? = null
}
