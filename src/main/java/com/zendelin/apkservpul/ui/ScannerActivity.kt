/*
 * Shows a full-screen ZXing camera scanner and returns the first decoded text to the calling
 * activity as the "barcodenya" extra with RESULT_OK. The camera runs only between onResume and
 * onPause, and each result ends the activity.
 */
package com.zendelin.apkservpul.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    lateinit var scannerView: ZXingScannerView

    override fun handleResult(result: Result?) {
        if(result==null){
            // No result is set on this path, so the caller receives the default cancelled result.
            finish()
        }else{
            var returnIntent=Intent()
            returnIntent.putExtra("barcodenya",result.text)
            setResult(Activity.RESULT_OK,returnIntent)
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scannerView= ZXingScannerView(this)
        setContentView(scannerView)
    }

    override fun onPause() {
        super.onPause()
        scannerView.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // The handler is registered before the camera starts so the first decode has a receiver.
        scannerView.setResultHandler(this)
        scannerView.startCamera()

    }
}
