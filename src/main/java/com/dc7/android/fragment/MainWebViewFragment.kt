/*
 * Hosts the app's main web page in a WebView and connects it to native login, purchase, ad,
 * tracking and support services. When the view is created, the fragment hands itself to its view
 * models and starts those services. It then fetches an advertising ID off the main thread and only
 * afterwards builds the WebView, seeding cookies with platform, version, locale and tracking IDs
 * before loading the host page. The page calls native code through the methods exposed to
 * JavaScript as "nativeInterface", and native code answers by running script in the page, such as
 * the pause and resume hooks and purchase results. Because JavaScript calls arrive on a WebView
 * background thread, most bridge methods that touch views or SDKs switch to the main thread first.
 */
package com.dc7.android.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import com.dc7.android.R
import com.dc7.android.databinding.FragmentMainWebviewBinding
import com.dc7.android.entity.AuthPlatform
import com.dc7.android.entity.ChannelTalkUserProfile
import com.dc7.android.entity.LoginRequest
import com.dc7.android.entity.NativeFeature
import com.dc7.android.entity.ProductId
import com.dc7.android.entity.Sku
import com.dc7.android.entity.TrackingEvent
import com.dc7.android.viewmodel.AdvertisingModel
import com.dc7.android.viewmodel.AppsFlyerModel
import com.dc7.android.viewmodel.BannerModel
import com.dc7.android.viewmodel.ChannelTalkModel
import com.dc7.android.viewmodel.ConfigurationModel
import com.dc7.android.viewmodel.InterstitialModel
import com.dc7.android.viewmodel.LoginPlatformModel
import com.dc7.android.viewmodel.PurchaseModel
import com.dc7.android.viewmodel.RewardModel
import com.dc7.android.viewmodel.TapjoyModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.zoyi.channel.plugin.android.ChannelIO
import kotlin.coroutines.CoroutineContext
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainWebViewFragment : Fragment(), CoroutineScope {

    /**
     * Host URL read from resources once and then cached; it is null if no context is attached on
     * first read. It is the cookie domain and the base that paths such as word/faq/ are
     * concatenated onto directly.
     */
    private val entry: String? by lazy {
        context?.getString(R.string.dc7_host)
    }

    private val loginPlatformModel: LoginPlatformModel by viewModels {
        LoginPlatformModel.Factory(this)
    }
    /**
     * The factory receives every Sku value and the completion callback, so any product the page
     * asks for by ID can be found.
     */
    private val purchaseModel: PurchaseModel by viewModels {
        PurchaseModel.Factory(
            this,
            Sku.values().toList(),
            this::onCompletedPurchase
        )
    }
    private val appsFlyerModel: AppsFlyerModel by viewModels {
        AppsFlyerModel.Factory(this)
    }
    private val advertisingModel: AdvertisingModel by viewModels()
    private val tapjoyModel: TapjoyModel by viewModels()
    private val interstitialModel: InterstitialModel by viewModels {
        InterstitialModel.Factory(requireActivity())
    }
    private val bannerModel: BannerModel by viewModels {
        BannerModel.Factory(requireActivity())
    }
    private val rewardModel: RewardModel by viewModels {
        RewardModel.Factory(requireActivity())
    }
    private val channelTalkModel: ChannelTalkModel by viewModels {
        ChannelTalkModel.Factory(requireActivity().application)
    }

    /**
     * Assigned in onViewCreated; initWebView and openPurchaseView read it, so neither may run
     * before the view exists.
     */
    private lateinit var binding: FragmentMainWebviewBinding

    // Tied to the view, so work still running when the screen is left is cancelled with it.
    override val coroutineContext: CoroutineContext
        get() = viewLifecycleOwner.lifecycleScope.coroutineContext + Dispatchers.Default

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates here; the binding is attached to this view in onViewCreated.
        return inflater.inflate(R.layout.fragment_main_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentMainWebviewBinding.bind(view)
        // The models outlive a configuration change, so each new fragment hands itself to them.
        loginPlatformModel.fragment = this
        purchaseModel.fragment = this
        purchaseModel.completion = this::onCompletedPurchase
        appsFlyerModel.fragment = this

        // Services start after the models have this fragment, since login, purchase and tracking
        // models were just given it as their host.
        tapjoyModel.connect(requireContext(), "YOUR_TAPJOY_SDK_KEY")
        tapjoyModel.sendToken(context)
        purchaseModel.setup()
        channelTalkModel.boot()
        val adView = view.findViewById<FrameLayout>(R.id.ad_container)
        bannerModel.setContainer(adView)

        // The callback stays enabled, so when the WebView has no history the press is consumed and
        // nothing happens.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (requireView().findViewById<WebView>(R.id.webview).canGoBack()) {
                requireView().findViewById<WebView>(R.id.webview).goBack()
            }
        }

        // Loads the advertising ID on the Default dispatcher, then builds the WebView on the main
        // thread, where WebView must be used. If the view is destroyed first, the view-bound scope
        // cancels this and initWebView never runs.
        launch {
            val advertisingId = advertisingModel.loadAdvertisingId(requireContext())
            launch(Dispatchers.Main) {
                initWebView(advertisingId)
            }
        }

        // Opens a push notification stored by the chat SDK.
        if (ChannelIO.hasStoredPushNotification(requireActivity())) {
            ChannelIO.openStoredPushNotification(requireActivity())
        }
    }

    override fun onPause() {
        super.onPause()
        // Calls the page's hook only if the page defined one; the result is ignored.
        requireView().findViewById<WebView>(R.id.webview).evaluateJavascript(
            "if( window.onPause != undefined ){ window.onPause(); }",
            {}
        )
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WebView>(R.id.webview).evaluateJavascript(
            "if( window.onResume != undefined ){ window.onResume(); }",
            {}
        )
    }

    /**
     * Forwarded so that sign-in flows started by the login model receive their results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginPlatformModel.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Serialized again on every read, so it reflects the current feature list each time the page
     * finishes loading.
     */
    private val availableFeatureJSON: String
        get() {
            val gson = Gson()
            return gson.toJson(NativeFeature.availables)
        }

    private fun initWebView(advertisingId: String?) {
        val webview = binding.webview

        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Every @JavascriptInterface method of this fragment becomes callable as
        // window.nativeInterface on any page this WebView loads.
        webview.addJavascriptInterface(this, "nativeInterface")
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Each page starts with fresh globals, so the list is set once the page has loaded.
                if (newProgress == 100) view.evaluateJavascript("window.dc7AppFeature = $availableFeatureJSON", {})
            }
        }
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.70 Safari/537.36"
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        webview.settings.setSupportMultipleWindows(true)

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webview, true)
        // Cookies are bound to the host URL so the first request already carries them. String
        // concatenation turns a null advertising ID into the text "null", so the cookie then reads
        // advertisingId=null.
        cookieManager.setCookie(entry, "platform=" + ConfigurationModel.platform)
        cookieManager.setCookie(entry, "appVersion=" + ConfigurationModel.appVersion(webview.context))
        cookieManager.setCookie(entry, "locale=" + ConfigurationModel.locale)
        cookieManager.setCookie(entry, "advertisingId=" + advertisingId)
        // Each ID is written under two spellings so the page can read either form.
        cookieManager.setCookie(entry, "advertising_id=" + advertisingId)
        cookieManager.setCookie(entry, "appsFlyerId=" + appsFlyerModel.appsFlyerId)
        cookieManager.setCookie(entry, "appsflyer_id=" + appsFlyerModel.appsFlyerId)
        // Persists the cookies to storage before the first load.
        cookieManager.flush()

        // Nothing is loaded when the host URL is null.
        entry?.also {
            webview.loadUrl(it)
        }
        Log.i("JSON", availableFeatureJSON)

        // These loads replace the main page load just issued. If both arguments are present, the
        // register page is requested last and wins.
        val requestedHelp = arguments?.getBoolean("requestedHelp")
        if (requestedHelp != null && requestedHelp) {
            webview.loadUrl(entry + "word/faq/")
        }

        val registerToken = arguments?.getString("registerToken")
        if (registerToken != null) {
            webview.loadUrl(entry + "register/?profile=" + registerToken)
        }

        webview.isLongClickable = false
        // The login model gets the WebView only after it is fully configured.
        loginPlatformModel.setWebView(webview)
    }


    /**
     * Sends the result to the page as the first product ID plus the purchase JSON and signature
     * joined by '#' and Base64-encoded without line breaks. Base64 output has no quote characters,
     * so it fits inside the single-quoted script literal. The script is posted to the WebView's
     * thread, and the purchase is then passed on for validation.
     */
    private fun onCompletedPurchase(purchase: Purchase, price: String, currencyCode: String) {
        val skuid = purchase.products.first()
        val buffer = "${purchase.originalJson}#${purchase.signature}"
        val encoded = Base64.encodeToString(buffer.toByteArray(), Base64.NO_WRAP)
        val script = "window.onCompletePurchase( '$skuid', '$encoded' );"
        val webView = requireView().findViewById<WebView>(R.id.webview)
        webView.post {
            requireView().findViewById<WebView>(R.id.webview).evaluateJavascript(script, {})
        }
        appsFlyerModel.validatePurchase(purchase, price, currencyCode)
    }

    /// Native Feature Implementation

    @JavascriptInterface
    fun openExternalLink(url: String) {
        // Opens the URL in whichever app handles ACTION_VIEW for it.
        requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @JavascriptInterface
    fun loginPlatform(json: String) {
        val gson = Gson()
        val request = gson.fromJson(json, LoginRequest::class.java)
        // The platform name is capitalized to match an enum constant, for example "google" becomes
        // "Google". A name with no matching constant makes valueOf throw IllegalArgumentException.
        loginPlatformModel.login(AuthPlatform.valueOf(request.platform.capitalize()))
    }

    @JavascriptInterface
    fun purchase(json: String) {
        Log.d("DC7_Debug", json)
        val gson = Gson()
        val product = gson.fromJson(json, ProductId::class.java)
        // first throws NoSuchElementException when no Sku has the requested product ID.
        val sku = Sku.values().first { it.id == product.productId }
        purchaseModel.purchase(sku)
    }

    @JavascriptInterface
    fun setTapjoyId(id: String) {
        tapjoyModel.setId(id)
    }

    @JavascriptInterface
    fun openPlacement() {
        Log.d("DC7_Debug", "openPlacement")

        // Prepares the placement named "Insufficient Currency" and shows it only after prepare
        // returns, on the main thread.
        GlobalScope.launch (Dispatchers.Main){
            tapjoyModel.prepare("Insufficient Currency")
            Log.d("DC7_Debug", "Prepare is Success")
            tapjoyModel.show()
        }
    }

    @JavascriptInterface
    fun openVideo(type: String, token: String) {
        Log.d("DC7_Debug", "openPlacement Video")
        // "tapjoy" selects the video placement; any other type plays a reward movie identified by
        // the token.
        if (type == "tapjoy") {

            GlobalScope.launch (Dispatchers.Main){
                tapjoyModel.prepare("video")
                Log.d("DC7_Debug", "Prepare is Success")
                tapjoyModel.show()
            }
        } else{
            GlobalScope.launch (Dispatchers.Main){
                Log.d("DC7_Debug", "openVideo adfurikun")
                rewardModel.showMovie(token)
            }
        }
    }

    @JavascriptInterface
    fun loadInterstitial() {
        Log.d("DC7_Debug", "loadInterstitial")
        // Only switches to the main thread; loading and showing are separate calls from the page.
        GlobalScope.launch(Dispatchers.Main){
            interstitialModel.loadMovieInter()
        }
    }

    @JavascriptInterface
    fun openInterstitial() {
        Log.d("DC7_Debug", "openInterstitial")
        GlobalScope.launch(Dispatchers.Main){
            interstitialModel.showMovieInter()
        }
    }

    @JavascriptInterface
    fun openBanner() {
        Log.d("DC7_Debug", "openBanner")
        GlobalScope.launch(Dispatchers.Main){
            bannerModel.showBanner()
        }
    }

    @JavascriptInterface
    fun closeBanner() {
        Log.d("DC7_Debug", "closeBanner")
        GlobalScope.launch(Dispatchers.Main){
            bannerModel.closeBanner()
        }
    }

    @JavascriptInterface
    fun openPurchaseView(url: String) {

        // The bottom sheet opens half-expanded before its WebView is configured and loaded in the
        // coroutine below.
        val behavior = BottomSheetBehavior.from(binding.purchaseWebview.root)
        behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED

        GlobalScope.launch(Dispatchers.Main) {
            val webView = binding.purchaseWebview.webview
            webView.webViewClient = object : WebViewClient() {
                // Returning false keeps every link inside the sheet's WebView instead of handing
                // it to another app.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return false
                }
            }
            webView.webChromeClient = object : WebChromeClient() {}
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            binding.purchaseWebview.webview.loadUrl(url)
        }
    }

    @JavascriptInterface
    fun openNotificationSettings() {
        // Uses the navigation host fragment's activity to get the package name; either !! throws
        // if the fragment manager or the fragment is missing.
        val fragment = fragmentManager!!.findFragmentById(R.id.nav_fragment)!!
        val activity = fragment.requireActivity()

        val pkg = activity.packageName

        // Opens this app's system details page, where its notification settings are reached.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$pkg"))
        startActivity(intent)
    }

    @JavascriptInterface
    @Throws(Throwable::class)
    fun trackEvent(name: String, json: String) {
        // Converts the event name first, then forwards the JSON payload unchanged with the
        // converted event.
        val event = TrackingEvent.convert(name)
        appsFlyerModel.trackEvent(event, json)
    }

    @JavascriptInterface
    fun setUserId(appUserId: String) {
        // Stored on the tracking model for its later use.
        appsFlyerModel.appUserId = appUserId
    }

    @JavascriptInterface
    fun clearCache() {
        // Passing true also removes cached files from disk, not only from memory.
        GlobalScope.launch(Dispatchers.Main) {
            requireView().findViewById<WebView>(R.id.webview).clearCache(true)
        }
    }

    @JavascriptInterface
    fun openStorePage(){
        val packageName = requireContext().packageName
        // Restricted to the Play Store app's package; if that app is absent, startActivity throws
        // ActivityNotFoundException.
        val marketIntent = Intent(
            Intent.ACTION_VIEW
        ).setData(
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        ).setPackage(
            "com.android.vending"
        )
        startActivity(marketIntent)
    }

    @JavascriptInterface
    fun setUserDataForChannelTalk(json: String){
        val gson = Gson()
        // Parses the page's JSON into a profile and passes it to the chat service.
        val profile = gson.fromJson(json, ChannelTalkUserProfile::class.java)
        channelTalkModel.updateUser(profile)
    }

    @JavascriptInterface
    fun openChat(chatId: String){
        channelTalkModel.openChat(requireActivity(), chatId)
    }

    @JavascriptInterface
    fun finishApp(){
        // finish is requested first, then exitProcess ends the whole process at once with status
        // -1.
        activity?.finish()
        exitProcess(-1)
    }

}
