/*
 * Mirrors WebView page-load progress onto a ProgressBar passed in at construction.
 */
package unnamed

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

class LorlaroWebChromeClient(progressBar: ProgressBar): WebChromeClient() {


    private val _progressBar: ProgressBar;
    init {
        this._progressBar = progressBar;
    }
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // WebView reports progress from 0 to 100. Only the value is set here and the bar's
        // visibility is left unchanged.
        _progressBar.progress = newProgress
        super.onProgressChanged(view, newProgress)
    }

    private fun loadIsStarting(newProgress: Int) : Boolean {
        return newProgress < 100 && _progressBar.visibility == ProgressBar.GONE
    }

    private fun loadIsFinished(newProgress: Int) : Boolean {
        return newProgress == 100;
    }
}
