/*
 * Hosts the app's single window and runs the work/break timer cycle around it. The bottom
 * navigation swaps page fragments in one container, and the activity answers their callbacks by
 * replacing the current TimerFragment; when the timer page is not resumed and visible, broadcasts
 * from alarms and notification buttons take matching background paths that only update Realm data,
 * the notification and the sound player. The current activity and the Settings row live in Realm
 * and are re-read at each step, never cached here. Dialogs are built once in initDialogs and
 * reused, and two flags stop an end-of-phase dialog from being shown twice, including across
 * recreation. The activity also checks purchases through the billing checkout, keeps a sync
 * account in step with sign-in, restores a Drive backup on a background executor and gates ads and
 * sign-in on the consent state; onCreate must create the services and the timer fragment before
 * the receivers and privacy setup run.
 */
package org.fentazo.workresttimer

import android.accounts.Account
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.ktx.get

import io.realm.Realm

import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

import ads.AdsService
import alarm.BreakEndDialogFragment
import alarm.WorkEndDialogFragment
import org.solovyev.android.checkout.EmptyRequestListener
import ui.category.CategoryListAdapter
import app.ui.activityedit.CategoryPickerDialog
import launch.LaunchTasks
import app.logging.Logger
import app.timersound.SoundRepository
import app.timersound.PlayerController
import privacy.ConsentSetup
import app.donate.ProStore
import app.donate.RealmProStore
import remoteconfig.RemoteConfigService
import app.notification.FcmTokenManager
import app.notification.TimerNotifier
import app.notification.ReminderScheduler
import donation.DonateSkuResolver
import sync.SyncManager
import app.testdata.ActivityDataSeeder
import utils.StringUtils
import ui.SnackbarHelper
import utils.TextConstants
import app.ui.ThemeHelper

import org.fentazo.workresttimer.circle.CircleTimerView
import org.fentazo.workresttimer.circle.Utils
import org.fentazo.workresttimer.donate.TrialManager
import org.fentazo.workresttimer.fragments.AboutFragment
import org.fentazo.workresttimer.fragments.ActivitiesPageFragment
import org.fentazo.workresttimer.fragments.CategoriesPageFragment
import org.fentazo.workresttimer.fragments.CategoryListFragment
import org.fentazo.workresttimer.fragments.CategoryStatFragment
import org.fentazo.workresttimer.fragments.SettingsFragment
import org.fentazo.workresttimer.fragments.StatFragment
import org.fentazo.workresttimer.fragments.TimerFragment
import org.fentazo.workresttimer.objects.activity.ActivityDuration
import org.fentazo.workresttimer.objects.activity.ActivityState
import org.fentazo.workresttimer.objects.activity.ActivityType
import org.fentazo.workresttimer.objects.activity.CurrentActivityService
import org.fentazo.workresttimer.objects.activity.resetCurrentIntervalByDate
import org.fentazo.workresttimer.objects.activity.syncInterval
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryService
import org.fentazo.workresttimer.settings.Settings
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.Purchase

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.facebook.FacebookSdk
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.michaelflisar.gdprdialog.GDPR
import com.michaelflisar.gdprdialog.GDPRConsent
import com.michaelflisar.gdprdialog.GDPRConsentState
import com.michaelflisar.gdprdialog.GDPRLocation
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData
import com.suddenh4x.ratingdialog.AppRating
import com.suddenh4x.ratingdialog.preferences.MailSettings
import com.suddenh4x.ratingdialog.preferences.RatingThreshold
import de.psdev.licensesdialog.LicensesDialog
import app.activities.ActivityListAdapter
import tutorial.IgnoresBackPress

/**
 * Acts as the callback target for the timer, settings, category and activity fragments, both end
 * dialogs, the color picker and the consent dialog, so most overrides below are entry points
 * called from those components rather than from this class.
 */
class MainActivity : AppCompatActivity(),
    TimerFragment.OnTimerFragmentListener,
    CircleTimerView.CircleTimerListener,
    SettingsFragment.OnSettingsFragmentInteractionListener,
    WorkEndDialogFragment.Listener, BreakEndDialogFragment.Listener,
    CategoriesPageFragment.OnCategoriesPageFragment,
    CategoryListAdapter.Listener, FragmentManager.OnBackStackChangedListener,
    ActivityListAdapter.OnRecyclerActivityClickListener,
    ActivitiesPageFragment.OnActivitiesPageFragmentListener,
    GDPR.IGDPRCallback, ColorPickerDialogListener, IgnoresBackPress {

    /**
     * Created once in onCreate and dereferenced with !! afterwards, so any sign-in or Drive method
     * called before onCreate finishes would throw.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * The sync account from createSyncAccount; requestSync and invalidateSyncToken both pass it to
     * the platform sync and account services.
     */
    private var account: Account? = null
    private var accountManager: AccountManager? = null
    /**
     * Set when the work-end dialog is shown and cleared by every transition that ends a work
     * phase; saved in onSaveInstanceState so a recreated activity does not show the dialog a
     * second time.
     */
    private var workEndDialogShowed = false
    private var breakEndDialogShowed = false
    /**
     * Points at the most recently created TimerFragment, which may not be on screen; the receivers
     * check isVisible before calling into it, and each transition below assigns a fresh instance
     * before showing it.
     */
    private lateinit var timerFragment: TimerFragment
    /**
     * Only set by showSettingsPage; refreshSettingsFragment uses isAdded to skip it once another
     * page has replaced it.
     */
    private var settingsFragment: SettingsFragment? = null
    private var workEndDialogFragment: WorkEndDialogFragment? = null
    private var breakEndDialogFragment: BreakEndDialogFragment? = null
    /**
     * These dialogs are built in initDialogs and shown through the !! guards in the show helpers,
     * so they must not be used before onCreate calls initDialogs.
     */
    private var deferWorkDialog: MaterialDialog? = null
    private var customDeferDialog: MaterialDialog? = null
    private var confirmRestoreDialog: MaterialDialog? = null
    private var confirmDriveRestoreDialog: MaterialDialog? = null
    private var buyPremiumDialog: MaterialDialog? = null
    private var aggressiveBuyPremiumDialog: MaterialDialog? = null
    /**
     * Holds the category between editCategoryColor and the picker's answer, since the color picker
     * callbacks only report a dialog id and a color.
     */
    private var editedColorCategory: Category? = null
    private lateinit var bottomNavigationView: BottomNavigationView
    private var rootView: View? = null
    /**
     * A single thread runs the Drive listing and the file write one after the other, off the main
     * thread; their success and failure listeners come back on the main thread.
     */
    private val mExecutor: Executor = Executors.newSingleThreadExecutor()
    /**
     * Bound to this activity at construction; it is started in onCreate, stopped in onDestroy, and
     * needs every activity result forwarded to it.
     */
    private val checkout: ActivityCheckout = Checkout.forActivity(this, App.getInstance().checkout)

    private var productsListener: ProductsListener? = null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var mFirebaseCrashlytics: FirebaseCrashlytics
    private lateinit var reminderService: ReminderScheduler
    private lateinit var notificationService: TimerNotifier
    private lateinit var fcmTokenService: FcmTokenManager
    private lateinit var purchaseService: ProStore
    private lateinit var adsService: AdsService
    private lateinit var remoteConfigService: RemoteConfigService
    private lateinit var timerPlayer: PlayerController
    private lateinit var donateSkuResolver: DonateSkuResolver

    /**
     * The category level the categories page is showing, or null at the root; set by
     * onBackStackChanged, it picks the sibling names that editCategory checks for duplicates and
     * decides in onBackPressed whether back pops a level or leaves the app.
     */
    private var rootCategoryId: String? = null
    /**
     * True only between onResume and onPause; loadInventory and checkPurchases read it when the
     * remote flag asks for checkout work only in the foreground.
     */
    private var inFront = false
    /**
     * When a component sets this, onBackPressed returns at once and ignores the back key.
     */
    private var preservedOnBackPressActive = false

    /**
     * Fires when a timed phase ends. An intent with notification id 7020, or with no id extra
     * since that is the default, starts a break; any other id starts work. The UI path swaps
     * fragments, while the background path only completes the current activity and restarts the
     * notification timer and sound.
     */
    private val alarmReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val notificationId = intent.getIntExtra("notification-id", 7020)

            // Fragment transactions commit in the UI paths, and the fragment manager rejects a
            // commit once state has been saved, so the UI path runs only while the activity is at
            // least resumed.
            val resumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

            if (notificationId == 7020) {
                if (resumed && timerFragment.isVisible) {
                    allowBreak()
                } else {
                    allowBreakInBackground()
                }
            } else {
                if (resumed && timerFragment.isVisible) {
                    // startWork replaces the timer page but does not touch the dialog fragment, so
                    // an open break-end dialog is closed here first.
                    breakEndDialogFragment?.dialog?.dismiss()
                    startWork()
                } else {
                    startWorkInBackground()
                }
            }
        }
    }

    /**
     * Handles the play, pause and stop buttons of the timer notification. When the timer page is
     * visible it presses the fragment's own buttons so the fragment's view stays in step;
     * otherwise it recomputes the remaining time from Realm and updates the notification and the
     * player directly.
     */
    private val notificationActionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val resumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

            when (intent.getStringExtra("wr-action-notification-type")) {
                "wr-action-resume" -> if (resumed && timerFragment.isVisible) {
                    timerFragment.clickPlayPause()
                } else {
                    resumeBackgroundTimer()
                }
                "wr-action-pause" -> if (resumed && timerFragment.isVisible) {
                    timerFragment.clickPlayPause()
                } else {
                    pauseBackgroundTimer()
                }
                "wr-action-stop" -> if (resumed && timerFragment.isVisible) {
                    timerFragment.clickStop()
                } else {
                    stopBackgroundTimer()
                }
            }
        }
    }

    /**
     * Listener for break/work end
     */
    private val alarmActionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Handles the buttons on the end-of-phase notifications; each branch closes the matching
        // dialog when visible so the dialog and the notification never both stay open. Declining
        // at the end of a break starts another break.
        override fun onReceive(context: Context, intent: Intent) {
            val resumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

            when (intent.getStringExtra("wr-action-notification-type")) {
                "wr-action-work-accept" -> if (resumed && timerFragment.isVisible) {
                    workEndDialogFragment?.dialog?.dismiss()
                    allowBreak()
                } else {
                    allowBreakInBackground()
                }
                "wr-action-work-finish" -> if (resumed && timerFragment.isVisible) {
                    workEndDialogFragment?.dialog?.dismiss()
                    finishTimer()
                } else {
                    finishInBackground()
                }
                "wr-action-work-deny" -> if (resumed && timerFragment.isVisible) {
                    workEndDialogFragment?.dialog?.dismiss()
                    // startWorkAfterDenyingBreak does not clear the flag itself, so it is cleared
                    // here to let the next work end show its dialog again.
                    workEndDialogShowed = false
                    startWorkAfterDenyingBreak()
                } else {
                    denyBreakInBackground()
                }

                "wr-action-break-deny" -> if (resumed && timerFragment.isVisible) {
                    breakEndDialogFragment?.dialog?.dismiss()
                    allowBreak()
                } else {
                    allowBreakInBackground()
                }
                "wr-action-break-finish" -> if (resumed && timerFragment.isVisible) {
                    breakEndDialogFragment?.dialog?.dismiss()
                    finishTimer()
                } else {
                    finishInBackground()
                }
                "wr-action-break-accept" -> if (resumed && timerFragment.isVisible) {
                    breakEndDialogFragment?.dialog?.dismiss()
                    startWork()
                } else {
                    startWorkInBackground()
                }
            }
        }
    }

    /**
     * Each service is created before the first method that uses it, so reordering these steps can
     * hit an uninitialized lateinit or a null !! field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug("MainActivity", "onCreate start...")
        super.onCreate(savedInstanceState)

        // The checkout must be started before createPurchaseFlow, loadInventory and the purchase
        // checks below use it.
        checkout.start()

        // Runs before the layout is set, so on a first start the intro activity is launched on top
        // of this one while it finishes building.
        runIntroIfRequired()

        // Restores the dialog flags saved in onSaveInstanceState under the same keys; on a fresh
        // start both stay false.
        if (savedInstanceState != null) {
            workEndDialogShowed = savedInstanceState.getBoolean("workEndDialogShowed")
            breakEndDialogShowed = savedInstanceState.getBoolean("breakEndDialogShowed")
        }

        com.github.mikephil.charting.utils.Utils.init(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initForApi28Plus()
        }

        // Runs before setContentView below, so anything it applies to the activity's theme is in
        // effect when the layout is inflated.
        ThemeHelper.applyTheme(this)

        GDPR.getInstance().init(this)
        adsService = AdsService.getInstance(this)
        MobileAds.initialize(this) { }

        TrialManager.getOrCreate(this)
        SoundRepository.getInstance(this)
        timerPlayer = PlayerController.getInstance(this)
        remoteConfigService = RemoteConfigService.getInstance(this)
        // fetchAndActivate only starts a fetch, so initPrivacy, loadInventory and checkPurchases
        // in this call read whatever values are active at that moment.
        remoteConfigService.getRemoteConfig().fetchAndActivate()

        donateSkuResolver = DonateSkuResolver.create(this)
        purchaseService = RealmProStore.getInstance(this)

        // Must exist before loadInventory, which passes it with !!.
        productsListener = ProductsListener()
        checkout.createPurchaseFlow(PurchaseListener())
        loadInventory()
        checkPurchases()

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics.setUserId(App.getInstance().appUserId)

        mFirebaseCrashlytics = FirebaseCrashlytics.getInstance()
        mFirebaseCrashlytics.setUserId(App.getInstance().appUserId)

        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.setAdvertiserIDCollectionEnabled(true)
        FacebookSdk.fullyInitialize()

        // rootView is needed by every snackbar, and the container and navigation views must exist
        // before the timer fragment and the bottom navigation are set up.
        setContentView(R.layout.activity_main)
        rootView = findViewById(R.id.activity_main)
        initDialogs()
        initTimerFragment()
        initBottomNavigation()
        LaunchTasks.run(this)

        supportFragmentManager.addOnBackStackChangedListener(this)
        initFeedback()

        applyKeepScreenOn()
        // The completion listener added in silentSignIn runs later on the main thread, by which
        // time account and accountManager, which invalidateSyncToken reads, have been set below.
        googleSignInClient = createGoogleSignInClient()
        silentSignIn()
        account = createSyncAccount(this)
        accountManager = AccountManager.get(this)

        reminderService = ReminderScheduler.getInstance(this)
        // Reminder scheduling and token refresh run on every creation of the activity, including
        // recreation after a rotation.
        reminderService.scheduleReminder()
        notificationService = TimerNotifier.getInstance(this)
        fcmTokenService = FcmTokenManager.getInstance(this)!!
        fcmTokenService.refreshToken()

        // The three receivers must stay registered after initTimerFragment because their callbacks
        // read timerFragment. Each is unregistered in onDestroy, and unregistering a receiver that
        // was never registered throws.
        // Only senders holding the app's signature permission reach them: the app's own
        // notification receivers and alarm task.
        registerReceiver(alarmReceiver, IntentFilter("wr-alarm-intent"), TIMER_BROADCAST_PERMISSION, null)
        registerReceiver(notificationActionReceiver, IntentFilter("wr-notification-action-intent"), TIMER_BROADCAST_PERMISSION, null)
        registerReceiver(alarmActionReceiver, IntentFilter("wr-alarm-action-intent"), TIMER_BROADCAST_PERMISSION, null)

        // Reloads ads once the consent-independent setup is done; initPrivacy may reload again if
        // the personalized setting changes.
        adsService.reload()

        // Runs last, as it may show the consent dialog over the finished layout and calls back
        // into onConsentInfoUpdate or onConsentNeedsToBeRequested.
        initPrivacy()
    }

    override fun onDestroy() {
        // Stopped before super so the checkout releases its activity binding while the activity is
        // still being destroyed.
        checkout.stop()

        super.onDestroy()

        // A final sync request goes out before the receivers are removed; the receivers are
        // unregistered in the same order they were registered in onCreate.
        requestSync()
        unregisterReceiver(alarmReceiver)
        unregisterReceiver(notificationActionReceiver)
        unregisterReceiver(alarmActionReceiver)
        adsService.destroy()
    }

    override fun onResume() {
        Logger.debug("MainActivity", "onResume start....")
        super.onResume()
        // Set before loadInventory and checkPurchases below, so their foreground gate lets them
        // run.
        inFront = true

        // Shows any end-of-phase dialog whose alarm fired while the activity was in the
        // background.
        showPendingAlarmDialogs()

        updateBottomNavigationSelection()
        loadInventory()
        checkPurchases()
        resetCurrentIntervalByDate()
    }

    override fun onPause() {
        super.onPause()
        inFront = false
    }

    /**
     * Save activity state on restart (e.g. on phone rotate)
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        // Read back in onCreate with the same keys, so a rotation does not show an end dialog that
        // was already shown.
        savedInstanceState.putBoolean("workEndDialogShowed", workEndDialogShowed)
        savedInstanceState.putBoolean("breakEndDialogShowed", breakEndDialogShowed)
    }

    /**
     * Perform activity on start logic e.g.:
     * start new sync
     */
    override fun onStart() {
        super.onStart()
        // onStart and onStop both ask for a sync, so entering and leaving the screen each push
        // local changes.
        requestSync()
    }

    /**
     * Stop activity logic e.g.:
     * start new sync
     */
    override fun onStop() {
        super.onStop()
        requestSync()
    }

    private fun initForApi28Plus() {
    }

    /**
     * Reattaches settings fragment to refresh its state
     */
    private fun refreshSettingsFragment() {

        // Returns when the settings page was never shown or has been replaced by another page.
        if (settingsFragment == null
            || !settingsFragment!!.isAdded
        ) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.detach(settingsFragment!!)
        // Since fragment 1.3 a detach and an attach in one transaction keep the old view
        transaction.commitNow()
        // The attach runs in its own transaction after the detach has been committed, so the
        // fragment builds its view again with the current sign-in state.
        supportFragmentManager.beginTransaction().attach(settingsFragment!!).commit()
    }

    /**
     * Init rating dialog with e-mail feedback
     */
    private fun initFeedback() {
        // The mail subject is the feedback label, the app name and a fixed version string.
        val email = getString(R.string.about_email)
        val feedbackTitle = String.format(
            "%s: %s %s",
            getString(R.string.email_feedback),
            getString(R.string.app_name),
            "3.3.9")

        val emailSettings = MailSettings(email, feedbackTitle)
        // The rating library decides from its own conditions whether to show anything; ratings
        // under the four-star threshold lead to the mail feedback dialog configured here.
        AppRating.Builder(this)
            .setRatingThreshold(RatingThreshold.FOUR)
            .setMailSettingsForFeedbackDialog(emailSettings)
            .showIfMeetsConditions()
    }

    /**
     * Init activities view
     */
    private fun showActivitiesPage() {
        // Like the other page helpers, passes false so the back stack is cleared before the page
        // replaces the container.
        showFragment(ActivitiesPageFragment(), "activity", false)
    }

    /**
     * Init settings view
     */
    private fun showSettingsPage() {
        // The reference is kept so refreshSettingsFragment can rebuild this page after a sign-in
        // or sign-out.
        val fragment = SettingsFragment()
        settingsFragment = fragment

        showFragment(fragment, "settings", false)
    }

    /**
     * Init stat view
     */
    private fun showStatisticsPage() {
        showFragment(StatFragment(), "stat", false)
    }

    /**
     * Init timer view and start logic
     */
    private fun showTimerPage() {
        // Synchronizes the current activity first so the new TimerFragment reads up-to-date state;
        // unlike the other pages it bypasses showFragment, so no screen view is logged.
        CurrentActivityService.synchronize()
        clearBackStack()

        // Passes false as the last argument, as do the other idle entry points (initTimerFragment
        // and finishTimer), while transitions from a running cycle pass true.
        timerFragment = TimerFragment.newInstance(ActivityType.WORK.toString(), ActivityDuration.DEFAULT, false)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.disallowAddToBackStack()
        transaction.replace(R.id.container, timerFragment)
        transaction.commit()

        // Re-checks for an end-of-phase state, so returning to the timer tab brings back a pending
        // work-end or break-end dialog.
        showPendingAlarmDialogs()
    }

    private fun showCategoriesPage() {
        showFragment(CategoriesPageFragment(), "categories", false)
    }

    /**
     * Register event on firebase
     *
     * @param itemId   -
     * @param itemName -
     * @param category -
     */
    private fun logSelectContent(itemId: String, itemName: String, category: String) {
        // Every user action in this class is logged as the same select-content event, told apart
        // only by the id, name and content type strings.
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category)
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    /**
     * Register screen view on firebase and show the fragment
     *
     * @param fragment   -
     * @param screenName -
     * @param isOverride - add to back stack instead of clearing it
     */
    private fun showFragment(fragment: Fragment, screenName: String, isOverride: Boolean) {

        // Logs a screen view with the fragment's class name before switching, so every page shown
        // through here is counted once per switch.
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, fragment.javaClass.name)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        val transaction = supportFragmentManager.beginTransaction()
        // Only the about page passes true, keeping the settings page on the back stack; all other
        // callers clear the stack first.
        if (isOverride) {
            transaction.addToBackStack(null)
        } else {
            clearBackStack()
        }
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    /**
     * Background counterpart of finishTimer: it completes the current activity and cancels the
     * notifications but starts no new timer or sound.
     */
    fun finishInBackground() {
        workEndDialogShowed = false
        breakEndDialogShowed = false

        CurrentActivityService.completeCurrent()

        syncInterval()

        notificationService.cancelNotifications()
        logSelectContent("finish_background_timer", "finish_background_timer", "timer")
    }

    /**
     * Durations are kept in seconds, while the notifier and the player get milliseconds; a 1500
     * second work phase is sent as 1,500,000. The work-end flag is left unchanged here.
     */
    fun startWorkInBackground() {
        CurrentActivityService.completeCurrent()

        syncInterval()

        breakEndDialogShowed = false

        // getWorkDuration prefers the current category's work duration over the settings value.
        val workTime = getWorkDuration()
        notificationService.cancelNotifications()
        notificationService.startTimer(workTime * 1000, ActivityType.WORK)

        timerPlayer.play(workTime * 1000)

        logSelectContent("start_work_auto", "start_work_auto", "timer")
    }

    /**
     * Starts the next break without touching fragments, so it works while the activity is paused
     * or the timer page is hidden.
     */
    fun allowBreakInBackground() {
        Logger.debug("Main activity", "allow break auto...")

        workEndDialogShowed = false
        breakEndDialogShowed = false

        CurrentActivityService.completeCurrent()

        // Starts from the category or settings break duration and may be replaced by the
        // long-break duration below.
        var breakDuration = getBreakDuration()

        Realm.getDefaultInstance().use { realm ->
            val settings: Settings? = realm.where(Settings::class.java).findFirst()

            // With long breaks on, an interval of 4 and 4 completed intervals, the long-break
            // duration is used and the counter goes back to 0; with 3 completed, the normal break
            // runs.
            if (settings != null
                && settings.isLongBreakEnabled()
                && settings.getCompletedIntervalsCount() >= settings.getLongBreakInterval()) {
                breakDuration = settings.getLongBreakDuration()

                // The counter reset is stamped with a modification date and marked dirty so the
                // next sync uploads it.
                realm.executeTransaction {
                    settings.setCompletedIntervalsCount(0)
                    settings.setLastModifiedDate(Date())
                    settings.setDirty(true)
                }
            }
        }

        notificationService.cancelNotifications()
        notificationService.startTimer(breakDuration * 1000, ActivityType.BREAK)

        timerPlayer.play(breakDuration * 1000)

        logSelectContent("allow_break_auto", "allow_break_auto", "timer")
    }

    /**
     * UI counterpart of allowBreakInBackground: the same long-break rule applies, but the result
     * goes into a new TimerFragment instead of the notifier.
     */
    override fun allowBreak() {
        Logger.debug("Main activity", "allow break...")

        workEndDialogShowed = false
        breakEndDialogShowed = false

        CurrentActivityService.completeCurrent()

        // Passes the default marker unless the long-break rule below replaces it with a concrete
        // duration.
        var breakDuration = ActivityDuration.DEFAULT
        Realm.getDefaultInstance().use { realm ->
            val settings: Settings? = realm.where(Settings::class.java).findFirst()
            if (settings != null
                && settings.isLongBreakEnabled()
                && settings.getCompletedIntervalsCount() >= settings.getLongBreakInterval()) {
                breakDuration = settings.getLongBreakDuration()

                realm.executeTransaction {
                    settings.setCompletedIntervalsCount(0)
                    settings.setLastModifiedDate(Date())
                    settings.setDirty(true)
                }
            }
        }

        // Cancels the notifications before the new break fragment is shown.
        notificationService.cancelNotifications()

        val fragment = TimerFragment.newInstance(
            ActivityType.BREAK.toString(),
            breakDuration, true
        )
        timerFragment = fragment

        showFragment(fragment, "timer", false)

        logSelectContent("allow_break", "allow_break", "timer")
    }

    /**
     * Ends the current phase, syncs the interval, shows a fresh work timer and only then cancels
     * the notifications; the work-end flag is not cleared here.
     */
    override fun startWork() {
        CurrentActivityService.completeCurrent()

        syncInterval()

        breakEndDialogShowed = false

        timerFragment = TimerFragment.newInstance(ActivityType.WORK.toString(), ActivityDuration.DEFAULT, true)

        showFragment(timerFragment, "timer", false)

        notificationService.cancelNotifications()

        logSelectContent("start_work", "start_work", "timer")
    }

    fun stopBackgroundTimer() {
        // The remaining time is computed from Realm before the notifier is told to stop, so the
        // stopped notification can show it.
        val remainingTime = getRemainingSeconds()

        notificationService.stopTimer(remainingTime)

        timerPlayer.stop()

        logSelectContent("stop_background_timer", "stop_background_timer", "timer")
    }

    /**
     * Resumes with the stored activity type, so a paused break resumes as a break.
     */
    fun resumeBackgroundTimer() {
        val remainingTime = getRemainingSeconds()
        val currentActivityType = CurrentActivityService.getCurrentActivityType()

        notificationService.resumeTimer(remainingTime, currentActivityType)

        timerPlayer.play(remainingTime)

        logSelectContent("resume_background_timer", "resume_background_timer", "timer")
    }

    /**
     * The pause keeps the remaining time and type in the notification so a later resume can
     * restart from them.
     */
    fun pauseBackgroundTimer() {
        val remainingTime = getRemainingSeconds()
        val currentActivityType = CurrentActivityService.getCurrentActivityType()

        notificationService.pauseTimer(remainingTime, currentActivityType)

        timerPlayer.pause()

        logSelectContent("pause_background_timer", "pause_background_timer", "timer")
    }

    /**
     * Clears both flags, completes and syncs the current activity, then returns to an idle work
     * timer.
     */
    override fun finishTimer() {
        Logger.debug("Main activity", "stop")

        workEndDialogShowed = false
        breakEndDialogShowed = false

        CurrentActivityService.completeCurrent()

        syncInterval()

        timerFragment = TimerFragment.newInstance(ActivityType.WORK.toString(), ActivityDuration.DEFAULT, false)

        showFragment(timerFragment, "timer", false)

        notificationService.cancelNotifications()

        logSelectContent("finish_timer", "finish_timer", "timer")
    }

    /**
     * Does not complete the current activity; the defer dialog decides between starting work at
     * once, deferring by a chosen time or returning to the work-end dialog.
     */
    override fun denyBreak() {
        Logger.debug("Main activity", "deny break...")

        workEndDialogShowed = false
        breakEndDialogShowed = false

        notificationService.cancelNotifications()

        showDeferWorkDialog()
        logSelectContent("deny_break", "deny_break", "timer")
    }

    override fun createTestData() {
        // The seeder runs between opening and closing a Realm instance on this thread.
        val realm = Realm.getDefaultInstance()
        ActivityDataSeeder.seedSampleData()
        realm.close()
    }

    override fun createCategoryTestData() {
        ActivityDataSeeder.seedSampleData()
    }

    override fun invalidateToLongBreakIntervalInputToMaxFromSettings() {
        // rootView is set in onCreate, so these messages must only come after the layout is set.
        SnackbarHelper.make(rootView!!, getString(R.string.not_valid_duration_to_max_nput), Snackbar.LENGTH_LONG)
            .show()
    }

    override fun invalidateToLongBreakIntervalInputToMinFromSettings() {
        SnackbarHelper.make(rootView!!, getString(R.string.not_valid_duration_to_min_nput), Snackbar.LENGTH_LONG)
            .show()
    }

    override fun invalidateDurationInputFromSettings() {
        showInvalidDurationMessage()
    }

    override fun invalidateDurationInputFromTimer() {
        showInvalidDurationMessage()
    }

    /**
     * Builds the reusable dialogs once; show helpers later only toggle them, so any change to
     * their buttons must be made here.
     */
    @SuppressLint("CheckResult")
    private fun initDialogs() {

        workEndDialogFragment = WorkEndDialogFragment()
        breakEndDialogFragment = BreakEndDialogFragment()

        // Parallel to the defer list's labels: the picked index selects a duration in seconds from
        // this array.
        val deferVariants = resources.getIntArray(R.array.defer_variants_id)

        val deferDialog = MaterialDialog(this)
        deferDialog.title(R.string.defer_work_title)
        deferDialog.listItems(res = R.array.defer_variants, waitForPositiveButton = false) { dialog, index, _ ->
            // The dialog has action buttons, so a picked item does not close it by itself.
            dialog.dismiss()
            val deferDuration = deferVariants[index]

            // A positive value is a ready-made deferral in seconds, for example 600 starts a 600
            // second work timer; a value of zero or less opens the custom-duration dialog instead.
            if (deferDuration > 0) {
                // Completes the current activity with false and marks the break denied, then shows
                // the new work timer; the button path below uses the other helper with the
                // interval sync.
                completeCurrentSilentlyAndDenyBreak()
                startWorkWithDuration(deferDuration)
            } else {
                showCustomDeferDialog()
            }
        }
        // Not cancelable, so the user leaves only by picking an item or a button; the negative
        // button reopens the work-end dialog, which denyBreak allowed by clearing its flag.
        deferDialog.cancelable(false)
        deferDialog.positiveButton(R.string.defer_work_deny_break) {
            startWorkAfterDenyingBreak()
        }
        deferDialog.negativeButton(R.string.just_cancel) {
            showWorkEndDialog()
        }
        deferWorkDialog = deferDialog

        val customDialog = MaterialDialog(this)
        customDialog.title(R.string.defer_work_custom_dialog_title)
        // Numeric input is read as minutes; entering 15 starts a 900 second work timer. Zero, an
        // empty text or cancelling goes back to the defer list.
        customDialog.input(
            hintRes = R.string.custom_break_duration_hint,
            inputType = InputType.TYPE_CLASS_NUMBER,
            allowEmpty = false
        ) { _, text ->

            if (text.isNotEmpty()) {
                val customDuration = text.toString().toInt()

                if (customDuration > 0) {
                    completeCurrentSilentlyAndDenyBreak()
                    startWorkWithDuration(customDuration * 60)
                } else {
                    showDeferWorkDialog()
                }

            } else {
                showDeferWorkDialog()
            }
        }
        customDialog.setOnCancelListener {
            showDeferWorkDialog()
        }

        val etInput = customDialog.getInputField()
        // The input field is painted with the theme background color so it matches the dialog in
        // each theme.
        etInput.setBackgroundColor(ThemeHelper.resolveThemeColor(customDialog.context, R.attr.my_background))
        customDeferDialog = customDialog

        // Accepting sets the restore-on-sign-in flag and starts sign-in; declining only closes the
        // dialog.
        confirmRestoreDialog = MaterialDialog(this)
            .title(R.string.confirm_restore_dialog_title)
            .message(R.string.confirm_restore_dialog_content)

            .positiveButton(R.string.general_dialog_accept) {
                signInWithRestore()
            }
            .negativeButton(R.string.general_dialog_decline)

        // Accepting starts the Drive path: a silent sign-in, then a search for backups in the app
        // data folder.
        confirmDriveRestoreDialog = MaterialDialog(this)
            .title(R.string.confirm_drive_restore_dialog_title)
            .message(R.string.confirm_drive_restore_dialog_content)

            .positiveButton(R.string.confirm_drive_restore_dialog_positive) {
                restoreFromDrive()
            }
            .negativeButton(R.string.confirm_drive_restore_dialog_negative)

        // Not cancelable in any way; refusing goes back to the timer page and marks the timer tab,
        // since that page change bypasses the navigation listener.
        aggressiveBuyPremiumDialog = MaterialDialog(this)
            .title(R.string.dummy_premium_dialog_title)
            .icon(R.drawable.donate_dummy)
            .message(text = getString(R.string.dummy_premium_dialog_inner_text) + TextConstants.PREMIUM_DIALOG_SUFFIX)
            .positiveButton(R.string.dummy_premium_dialog_positive_button) {
                startDonateFragment()
            }
            .negativeButton(R.string.dummy_premium_dialog_negative_button) {
                showTimerPage()
                updateBottomNavigationSelection()
            }
            .cancelOnTouchOutside(false)
            .cancelable(false)

        // The cancelable variant: refusing just closes it and leaves the current page as it is.
        buyPremiumDialog = MaterialDialog(this)
            .title(R.string.dummy_premium_dialog_title)
            .icon(R.drawable.donate_dummy)
            .message(text = getString(R.string.dummy_premium_dialog_inner_text) + TextConstants.PREMIUM_DIALOG_SUFFIX)
            .positiveButton(R.string.dummy_premium_dialog_positive_button) {
                startDonateFragment()
            }
            .negativeButton(R.string.dummy_premium_dialog_negative_button) { }

        val unusedPremiumDialog = MaterialDialog(this)
            .title(R.string.dummy_premium_dialog_title)
            .icon(R.drawable.donate_dummy)
            .message(text = getString(R.string.dummy_premium_dialog_inner_text) + TextConstants.PREMIUM_DIALOG_SUFFIX)
            .positiveButton(R.string.dummy_premium_dialog_positive_button) {
                startDonateFragment()
            }
            .negativeButton(R.string.dummy_premium_dialog_negative_button) { }

        val addCategoryDialog = MaterialDialog(this)
        addCategoryDialog.title(R.string.add_category_title)

        val catNameMaxLength = resources.getInteger(R.integer.cat_name_max)

        addCategoryDialog.input(
            hintRes = R.string.add_category_name_hint,
            maxLength = catNameMaxLength,
            waitForPositiveButton = false,
            allowEmpty = false
        ) { dialog, text ->
            val inputField = dialog.getInputField()

            // Names are trimmed and lowercased before checks, so duplicates are found regardless
            // of case and surrounding spaces.
            val catName = text.toString().trim().lowercase(Locale.ROOT)

            // A name starting with a hyphen is marked as invalid and the positive button is
            // disabled.
            if (!TextUtils.isEmpty(catName) && catName.startsWith("-")) {
                inputField.error =
                    getString(R.string.add_category_input_invalid_start_format_hint)
                dialog.getActionButton(WhichButton.POSITIVE).isEnabled = false
            }

            val trimmedLowerCategoriesNamesOnRootCategoriesLevel = CategoryService
                .getTrimmedLowerCategoriesNamesOnRootCategoriesLevel()

            // Names already used at the root level count as duplicates.
            if (trimmedLowerCategoriesNamesOnRootCategoriesLevel
                    .contains(catName)
            ) {
                inputField.error = getString(R.string.add_category_input_already_exists_hint)
                dialog.getActionButton(WhichButton.POSITIVE).isEnabled = false
            }
        }

        addCategoryDialog.cancelable(false)
        addCategoryDialog.positiveButton(R.string.add_category_button_ok) { }
        addCategoryDialog.negativeButton(R.string.add_category_button_cancel)

        val dialogField = addCategoryDialog.getInputField()
        dialogField.setBackgroundColor(
            ThemeHelper.resolveThemeColor(addCategoryDialog.context, R.attr.my_background))
    }

    /**
     * With no Settings row or auto switch off, the work-end dialog asks the user what to do next;
     * with auto switch on nothing is shown here.
     */
    override fun workAlarm() {
        logSelectContent("work_end", "work_end", "dialog")
        Realm.getDefaultInstance().use { realm ->
            val settings: Settings? = realm.where(Settings::class.java).findFirst()
            if (settings == null || !settings.isAutoSwitchEnabled()) {
                showWorkEndDialog()
            }
        }
    }

    /**
     * Same rule as workAlarm, for the end of a break.
     */
    override fun breakAlarm() {
        logSelectContent("break_end", "break_end", "dialog")
        Realm.getDefaultInstance().use { realm ->
            val settings: Settings? = realm.where(Settings::class.java).findFirst()
            if (settings == null || !settings.isAutoSwitchEnabled()) {
                showBreakEndDialog()
            }
        }
    }

    override fun onConsentInfoUpdate(consentState: GDPRConsentState, isNewState: Boolean) {
        Logger.debug(
            "privacy", "consent info update. " +
                "\nState: " + consentState.consent
                + " \nis new: " + isNewState)

        // Unknown, refused and unexpected states reset the consent so it is asked again;
        // non-personal consent switches ads to non-personalized, and either kind of personal
        // consent turns personalization on.
        when (consentState.consent) {
            GDPRConsent.UNKNOWN -> {
                GDPR.getInstance().resetConsent()
            }
            GDPRConsent.NO_CONSENT -> {
                logSelectContent("privacy_reject", "privacy_reject", "privacy")
                GDPR.getInstance().resetConsent()
            }
            GDPRConsent.NON_PERSONAL_CONSENT_ONLY -> {
                logSelectContent("privacy_reject", "privacy_reject", "privacy")
                setNonPersonalizedAds()
            }
            GDPRConsent.PERSONAL_CONSENT, GDPRConsent.AUTOMATIC_PERSONAL_CONSENT -> {
                logSelectContent("privacy_accept", "privacy_accept", "privacy")
                setPersonalizedAds()
            }
            else -> GDPR.getInstance().resetConsent()
        }
    }

    /**
     * Edits category work duration
     *
     * @param category -
     */
    override fun editCategoryWorkTime(category: Category) {
        logSelectContent("edit_work_time_category", "edit_work_time_category", "category")
        // Stored in seconds and edited in minutes: 1500 seconds is shown as 25.
        val mCatDurationInMinutes = category.categoryWorkDuration / 60

        MaterialDialog(this)
            .title(R.string.category_edit_work_time_title)
            .input(
                hintRes = R.string.category_edit_time_hint,
                prefill = mCatDurationInMinutes.toString(),
                inputType = InputType.TYPE_CLASS_NUMBER,
                waitForPositiveButton = false,
                allowEmpty = false
            ) { dialog, text ->
                val inputField = dialog.getInputField()
                // Text that does not parse as a number marks the field and disables the positive
                // button; the rest of the check is skipped for it.
                val duration: Int? = try {
                    text.toString().toInt()
                } catch (e: NumberFormatException) {
                    inputField.error =
                        getString(R.string.edit_category_time_input_invalid_format_hint)
                    dialog.getActionButton(WhichButton.POSITIVE).isEnabled = false
                    null
                }

                if (duration == null) {
                    return@input
                }

                // The limit is compared with the minute value the user typed.
                val timerMax = resources.getInteger(R.integer.timer_max)
                if (duration > timerMax) {
                    inputField.error =
                        getString(R.string.edit_category_time_input_value_is_too_big_hint)
                    dialog.getActionButton(WhichButton.POSITIVE).isEnabled = false
                }
            }
            .cancelable(false)
            .positiveButton(R.string.add_category_button_ok) { dialog ->
                val durationInMinutes = dialog.getInputField().text.toString().toInt()

                // The success message is shown before the value is written; the positive handler
                // parses the field again and multiplies by 60, so 30 minutes is stored as 1800
                // seconds.
                SnackbarHelper.make(
                    rootView!!, getString(
                        R.string.category_duration_editing_success_format,
                        category.name,
                        durationInMinutes
                    ), Snackbar.LENGTH_LONG
                ).show()
                Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction {
                        CategoryService.editCategoryWorkDuration(category,
                            durationInMinutes * 60, it)
                    }
                }
            }
            .negativeButton(R.string.add_category_button_cancel)
            .also {
                val dialogField = it.getInputField()
                dialogField.setBackgroundColor(ThemeHelper.resolveThemeColor(it.context, R.attr.my_background))
            }
            .show()
    }

    override fun changeCategory() {
        // The picked id is passed on as a string, the form in which categories are looked up in
        // Realm.
        CategoryPickerDialog(this).show { _, _, id ->
            logSelectContent("change_category", "change_category", "category")
            changeCurrentCategory(id.toString())
        }
    }

    /**
     * Makes the chosen category current in Settings; deleted categories never match, and a missing
     * row only logs an error.
     */
    private fun changeCurrentCategory(categoryId: String) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                val settings: Settings? = r.where(Settings::class.java).findFirst()
                if (settings != null) {
                    val category: Category? = r.where(Category::class.java)
                        .equalTo("deleted", false)
                        .and()
                        .equalTo("id", categoryId)
                        .findFirst()
                    if (category != null) {
                        settings.setCategory(category)
                        settings.setLastModifiedDate(Date())
                        settings.setDirty(true)
                        // Runs inside the transaction, right after the new category is set.
                        timerFragment.updateDefaultDuration()
                    } else {
                        Log.e("changeCategory", "Cannot find category with id: $categoryId")
                    }
                } else {
                    Log.e("changeCategory", "Cannot find settings")
                }
            }
        }

        // Runs after the transaction has been committed, so the timer reads the new category.
        timerFragment.updateCategoryViewData()
    }

    /**
     * Invoke callback on click item
     *
     * @param category -
     */
    override fun openCategory(category: Category) {
        logSelectContent("open_category", "open_category", "category")

        val categoryId = category.id
        // Replaces the container without adding to the back stack and without clearing it, and
        // logs no screen view.
        val fragment = CategoriesPageFragment.newInstance(categoryId)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    @SuppressLint("CheckResult")
    override fun editCategory(category: Category) {
        logSelectContent("edit_category", "edit_category", "category")

        // The current name is captured before the dialog opens and compared with the normalized
        // new name on save.
        val mCatNameCurrent = category.name

        MaterialDialog(this).title(R.string.category_edit_title)
            .input(
                hintRes = R.string.add_category_name_hint,
                prefill = mCatNameCurrent,
                maxLength = resources.getInteger(R.integer.cat_name_max),
                waitForPositiveButton = false,
                allowEmpty = false
            ) { dialog, text ->
                val inputField = dialog.getInputField()
                val catName = text.toString().trim().lowercase(Locale.ROOT)

                if (!TextUtils.isEmpty(catName) && catName.startsWith("-")) {
                    inputField.error =
                        getString(R.string.add_category_input_invalid_start_format_hint)
                    dialog.getActionButton(WhichButton.POSITIVE).isEnabled = false
                }

                // Duplicate names are checked only among the categories on the level being shown,
                // using rootCategoryId when set and the root level otherwise.
                val catsNamesOnLevel =
                    if (StringUtils.isNotEmpty(rootCategoryId)) {
                        CategoryService
                            .getTrimmedLowerCategoriesNamesOnCategoryCurrentLevel(rootCategoryId)
                    } else {
                        CategoryService
                            .getTrimmedLowerCategoriesNamesOnRootCategoriesLevel()
                    }
                if (catsNamesOnLevel
                        .contains(catName)
                ) {
                    inputField.error =
                        getString(R.string.add_category_input_already_exists_hint)
                    dialog.getActionButton(WhichButton.POSITIVE).isEnabled = false
                }
            }
            .cancelable(false)
            .positiveButton(R.string.add_category_button_ok) { dialog ->

                val newName = dialog.getInputField().text.toString().trim().lowercase(Locale.ROOT)
                // Writes only when the normalized name differs: editing "work" to " Work " gives
                // "work" and changes nothing.
                if (!mCatNameCurrent.contentEquals(newName)
                ) {
                    SnackbarHelper.make(
                        rootView!!,
                        getString(
                            R.string.category_editing_success_format,
                            mCatNameCurrent,
                            newName
                        ), Snackbar.LENGTH_LONG
                    )
                        .show()
                    Realm.getDefaultInstance().use { realm ->
                        realm.executeTransaction {
                            CategoryService.editCategoryName(category, newName, it)
                        }
                    }
                }
            }
            .negativeButton(R.string.add_category_button_cancel)
            .also {
                val dialogField = it.getInputField()
                dialogField.setBackgroundColor(ThemeHelper.resolveThemeColor(it.context, R.attr.my_background))
            }
            .show()
    }

    /**
     * Listen color picker dismiss event
     *
     * @param dialogId -
     */
    override fun onDialogDismissed(dialogId: Int) {
        // Dropping the reference ensures a later color selection cannot apply to a stale category.
        editedColorCategory = null
    }

    /**
     * Listen color picker color selection and store the color to the edited category
     *
     * @param dialogId -
     * @param color    -
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        // The write is a no-op when no category is waiting for a color.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                val category = editedColorCategory
                if (category != null) {
                    // The picked color is stored as a hex string and stamped for sync.
                    category.color = ThemeHelper.colorToHex(color)
                    category.setLastModifiedDate(Date())
                    category.setDirty(true)
                }
            }
        }

        editedColorCategory = null
    }

    /**
     * Open category statistics
     *
     * @param category -
     */
    override fun showCategoryStat(category: Category) {
        // Opens the statistics of one category on top of the current page.
        logSelectContent("start_stat_category", "start_stat_category", "stat")

        val catId = category.id

        val fragment = CategoryStatFragment.newInstance(catId)

        val transaction = supportFragmentManager.beginTransaction()
        // The same name is used for the back-stack entry and the fragment tag; onBackPressed finds
        // the page by that tag.
        transaction.addToBackStack("statCategory")
        transaction.replace(R.id.container, fragment, "statCategory")
        transaction.commit()
    }

    /**
     * Opens color picker for category
     *
     * @param category -
     */
    override fun editCategoryColor(category: Category) {
        logSelectContent("edit_color_category", "edit_color_category", "category")
        // Kept until the picker reports a color or a dismiss; both callbacks reset it.
        editedColorCategory = category

        // The stored hex string is turned into a color so the picker opens on the category's
        // current color.
        val parsedRGBAColor = ThemeHelper.parseColor(category.color)

        ColorPickerDialog.newBuilder()
            .setColor(parsedRGBAColor)
            .show(this)
    }

    /**
     * Edits category break duration
     *
     * @param category -
     */
    override fun editCategoryBreakTime(category: Category) {
        // Same flow as editCategoryWorkTime, applied to the break duration.
        logSelectContent("edit_break_time_category", "edit_break_time_category", "category")
        val mCatDurationInMinutes =
            category.categoryBreakDuration / 60

        MaterialDialog(this)
            .title(R.string.category_edit_break_time_title)
            .input(
                hintRes = R.string.category_edit_time_hint,
                prefill = mCatDurationInMinutes.toString(),
                inputType = InputType.TYPE_CLASS_NUMBER,
                waitForPositiveButton = false,
                allowEmpty = false
            ) { dialog, text ->
                val inputField = dialog.getInputField()
                val duration: Int? = try {
                    text.toString().toInt()
                } catch (e: NumberFormatException) {
                    inputField.error =
                        getString(R.string.edit_category_time_input_invalid_format_hint)
                    dialog.getActionButton(WhichButton.POSITIVE).isEnabled = false
                    null
                }

                if (duration == null) {
                    return@input
                }

                val timerMax = resources.getInteger(R.integer.timer_max)
                if (duration > timerMax) {
                    inputField.error =
                        getString(R.string.edit_category_time_input_value_is_too_big_hint)
                    dialog.getActionButton(WhichButton.POSITIVE).isEnabled = false
                }
            }
            .cancelable(false)
            .positiveButton(R.string.add_category_button_ok) { dialog ->
                val durationInMinutes = dialog.getInputField().text.toString().toInt()

                SnackbarHelper.make(
                    rootView!!, getString(
                        R.string.category_break_duration_editing_success_format,
                        category.name,
                        durationInMinutes
                    ), Snackbar.LENGTH_LONG
                ).show()
                Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction {
                        CategoryService.editCategoryBreakDuration(
                            category,
                            durationInMinutes * 60,
                            it
                        )
                    }
                }
            }
            .negativeButton(R.string.add_category_button_cancel)
            .also {
                val dialogField = it.getInputField()
                dialogField.setBackgroundColor(ThemeHelper.resolveThemeColor(it.context, R.attr.my_background))
            }
            .show()
    }

    /**
     * Reads the keep-screen-on setting once at startup; the settings page later toggles it through
     * keepScreenOn and keepScreenOff.
     */
    private fun applyKeepScreenOn() {
        Realm.getDefaultInstance().use { realm ->
            val settings: Settings? = realm.where(Settings::class.java).findFirst()
            if (settings != null
                && settings.isKeepScreenOn()) {
                keepScreenOn()
            }
        }
    }

    override fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun keepScreenOff() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Every tab asks for a sync, hides the statistics progress bar and shows a freshly created
     * page.
     */
    private fun initBottomNavigation() {
        bottomNavigationView = findViewById(R.id.bottom_navigation)

        bottomNavigationView.setBackgroundColor(ThemeHelper
            .resolveThemeColor(this,
                R.attr.my_background))

        // The item is checked by hand and the listener returns false, so the view does not change
        // the selection itself.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            item.isChecked = true

            when (item.itemId) {
                R.id.tab_act_list -> {
                    requestSync()
                    Logger.debug("bar", "categories")
                    hideProgress()
                    showActivitiesPage()
                }
                R.id.tab_category -> {
                    requestSync()
                    Logger.debug("bar", "categories")
                    hideProgress()
                    showCategoriesPage()
                }
                R.id.tab_settings -> {
                    requestSync()
                    Logger.debug("bar", "settings")
                    hideProgress()
                    showSettingsPage()
                }
                R.id.tab_statistics -> {
                    requestSync()
                    Logger.debug("bar", "stat")
                    hideProgress()
                    showStatisticsPage()
                }
                R.id.tab_timer -> {
                    requestSync()
                    Logger.debug("bar", "timer")
                    hideProgress()
                    showTimerPage()
                }
            }

            // updateBottomNavigationSelection also checks items by hand when pages change outside
            // this listener.
            false
        }
    }

    /**
     * Completes the current activity, then marks the break denied; both steps run before the
     * interval is synced.
     */
    private fun completeCurrentAndDenyBreak() {
        CurrentActivityService.completeCurrent()
        CurrentActivityService.denyBreak()
    }


    /**
     * Background path of denying a break: completes and syncs the current activity, then starts
     * work with the category or settings work duration.
     */
    private fun denyBreakInBackground() {
        workEndDialogShowed = false
        breakEndDialogShowed = false

        completeCurrentAndDenyBreak()

        syncInterval()

        startWorkInBackground()

        logSelectContent("deny_background_break", "deny_background_break", "timer")
    }

    /**
     * Differs from completeCurrentAndDenyBreak only by passing false to completeCurrent.
     */
    private fun completeCurrentSilentlyAndDenyBreak() {
        CurrentActivityService.completeCurrent(false)
        CurrentActivityService.denyBreak()
    }

    override fun resetIntervalDialog() {
        logSelectContent("reset_interval", "reset_interval", "long_timer")
        // Only informs the user; the positive button does nothing else.
        MaterialDialog(this)
            .title(R.string.interval_reset_dialog_title)
            .message(R.string.interval_reset_dialog_content)
            .positiveButton(R.string.ok) { }
            .negativeButton(R.string.just_cancel)
            .also {
                it.show()
            }
    }

    /**
     * Exposes inFront to other components.
     */
    fun isInFront(): Boolean {
        return inFront
    }

    override fun startCustomBreak(customBreak: Int) {
        logSelectContent("start_custom_break", "start_custom_break", "timer")
        Logger.debug("MainActivity", "customBreak:$customBreak")

        // The running timer is stopped through the fragment before a new break fragment replaces
        // it.
        timerFragment.clickStop()

        // The requested value goes to the fragment unchanged as the break duration.
        val fragment = TimerFragment.newInstance(
            ActivityType.BREAK.toString(),
            customBreak, true)
        timerFragment = fragment

        showFragment(fragment, "timer", false)
    }

    /**
     * workDuration is in seconds; the defer paths pass values already converted from minutes.
     */
    private fun startWorkWithDuration(workDuration: Int) {
        val fragment =
            TimerFragment.newInstance(
                ActivityType.WORK.toString(),
                workDuration,
                true)
        timerFragment = fragment

        showFragment(fragment, "timer", false)
    }

    /**
     * Used when the user refuses the break: the current activity is completed and marked as a
     * denied break, synced, and a default work timer starts.
     */
    private fun startWorkAfterDenyingBreak() {
        completeCurrentAndDenyBreak()

        syncInterval()

        startWorkWithDuration(ActivityDuration.DEFAULT)
    }

    override fun showLicenseDialog() {
        logSelectContent("license_page", "license_page", "page")
        // Shows the licenses bundled as a raw resource.
        LicensesDialog.Builder(this).setNotices(R.raw.license).build().show()
    }

    override fun startAboutFragment() {
        logSelectContent("about_page", "about_page", "page")
        // Passing true keeps the settings page on the back stack, so back returns to it.
        showFragment(AboutFragment(), "about", true)
    }

    override fun startDonateFragment() {
        logSelectContent("donate_page", "donate_page", "page")
        startActivity(
            Intent(this, DonateScrollingActivity::class.java)
        )
    }

    override fun startIntro() {
        // Both flags are written so runIntroIfRequired skips the main intro and the new-category
        // intro on later starts.
        val preferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(baseContext)

        val mIntent = Intent(this@MainActivity, IntroActivity::class.java)
        startActivity(mIntent)

        val editor = preferences.edit()
        editor.putBoolean("firstStart", false)
        editor.putBoolean("introNewCategoryWasShown", true)
        editor.apply()
    }

    /**
     * First starts get the full intro; users who have already started the app see the new-category
     * intro once.
     */
    private fun runIntroIfRequired() {
        val preferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(baseContext)

        val isFirstStart = preferences.getBoolean("firstStart", true)

        val introNewCategoryWasShown: Boolean
            = preferences.getBoolean("introNewCategoryWasShown",
                false)

        if (isFirstStart) {
            startIntro()
        } else if (!introNewCategoryWasShown) {
            val newCategoryIntent = Intent(this, IntroNewCategoryActivity::class.java)
            startActivity(newCategoryIntent)
            val editor = preferences.edit()
            editor.putBoolean("introNewCategoryWasShown", true)
            editor.apply()
        }
    }

    override fun startNotificationChannelSettings() {
        // Opens the platform notification settings for this app's package.
        val intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
        startActivity(intent)
    }

    override fun showBuyPremiumDialog(from: String?) {
        // Both premium dialogs log the same id, with the calling place appended to the name.
        logSelectContent("premium_dummy", "premium_dummy_$from", "premium")
        buyPremiumDialog!!.show()
    }

    override fun showAggressiveBuyPremiumDialog(from: String) {
        logSelectContent("premium_dummy", "premium_dummy_$from", "premium")
        aggressiveBuyPremiumDialog!!.show()
    }

    override fun restartActivity() {
        // A recreated activity keeps the dialog flags through onSaveInstanceState.
        recreate()
    }

    override fun driveRestore() {
        logSelectContent("restore_drive_backup", "restore_drive_backup", "data")
        // The guard avoids showing the same dialog twice when the action is triggered again.
        if (!confirmDriveRestoreDialog!!.isShowing) {
            confirmDriveRestoreDialog!!.show()
        }
    }

    override fun restore() {
        logSelectContent("restore_backup", "restore_backup", "data")
        if (!confirmRestoreDialog!!.isShowing) {
            confirmRestoreDialog!!.show()
        }
    }

    override fun signIn() {
        Logger.debug("G_SIGN", "Sign in call")
        // The code is shared through the companion; launchSignIn uses it to choose the interactive
        // flow, and onActivityResult routes its result to handleSignInResult.
        signInRequestCode = 8
        startSignInFlow()
    }

    override fun signOut() {
        // Signs out, rebuilds the settings page, drops the sync token and sync state, forgets the
        // stored id and deletes the messaging token.
        googleSignInClient!!.signOut()
        refreshSettingsFragment()
        invalidateSyncToken()
        SyncManager.clear()
        clearStoredGoogleId()
        fcmTokenService.deleteToken()
    }

    override fun onConsentNeedsToBeRequested(data: GDPRPreperationData) {
        logSelectContent("privacy_show", "privacy_show", "privacy")
        // Shows the consent dialog with the app's consent setup, treating the user as possibly
        // inside the EEA.
        GDPR.getInstance()
            .showDialog(this, ConsentSetup.create(this),
                GDPRLocation.IN_EAA_OR_UNKNOWN)
    }

    /**
     * Runs on every back-stack change to refresh the Up arrow and pass the shown category level to
     * the categories page.
     */
    override fun onBackStackChanged() {
        updateHomeAsUp()

        val fragmentManager = supportFragmentManager

        var rootCategoriesFragment: CategoriesPageFragment? = null
        val fragmentList = supportFragmentManager
            .fragments

        // The last categories page in the fragment list is the one that gets the update.
        for (fragment in fragmentList) {
            if (fragment is CategoriesPageFragment) {
                rootCategoriesFragment = fragment
            }
        }

        val fragment = fragmentManager
            .findFragmentById(R.id.categories_items_container)

        // rootCategoryId changes only when a category list is in the nested container; otherwise
        // it keeps its previous value.
        if (fragment is CategoryListFragment) {
            rootCategoryId = fragment.rootCategoryId
            Logger.debug("CATEGORY", "Set root category: $rootCategoryId")
        }
        rootCategoriesFragment?.updateRootCategoryId(rootCategoryId)
    }

    private fun updateHomeAsUp() {
        // The Up arrow is shown only while there is something to pop.
        val hasBackStack = supportFragmentManager
            .backStackEntryCount > 0

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(hasBackStack)
    }

    private fun initPrivacy() {
        // The remote flag turns all consent handling on or off; with it off, ads stay as they are.
        if (remoteConfigService.getRemoteConfig()["ad_prv_enabled"]
                .asBoolean()
        ) {
            Logger.debug("wr_ads", "init privacy ads")
            // With consent already usable, ads become personalized; otherwise the consent library
            // checks whether to ask and answers through the callbacks above.
            if (GDPR.getInstance()
                    .canCollectPersonalInformation()) {
                Logger.debug("wr_ads", "can collect personal data")
                setPersonalizedAds()
            } else {
                Logger.debug("wr_ads", "can not collect personal data")
                GDPR.getInstance()
                    .checkIfNeedsToBeShown(this, ConsentSetup.create(this))
            }
        } else {
            Logger.debug("wr_ads", "privacy ads disabled")
        }
    }

    /**
     * Reloads ads only when personalization actually changes.
     */
    private fun setNonPersonalizedAds() {
        if (!remoteConfigService.getRemoteConfig()["ad_prv_enabled"].asBoolean()) {
            Logger.debug("wr_ads",
                "setNonPersonalizedAds not required, because ad privacy is disabled")
            return
        }

        Logger.debug("wr_ads", "init none personalized ids")
        if (!adsService.isPersonalized()) {
            return
        }

        adsService.setPersonalized(false)
        adsService.reload()
    }

    /**
     * Unlike setNonPersonalizedAds, this does not check the remote flag.
     */
    private fun setPersonalizedAds() {
        Logger.debug("wr_ads", "init personalized ids.")
        if (adsService.isPersonalized()) {
            return
        }

        adsService.setPersonalized(true)
        adsService.reload()
    }

    override fun setPreservedOnBackPressActive(isPreservedOnBackPressActive: Boolean) {
        preservedOnBackPressActive = isPreservedOnBackPressActive
    }

    /*
Section BACK BUTTON
 */
    override fun onBackPressed() {
        // The checks run in order: a lock set by another component, an open sheet on the timer
        // page, then the category statistics page.
        if (preservedOnBackPressActive) {
            return
        }

        // Back first closes the timer page's sheet if one is open, and goes no further.
        if (timerFragment.isAdded) {
            val isSheetHidden = timerFragment.hideSheetFab()

            if (isSheetHidden) {
                return
            }
        }

        val statCategoryFragment = supportFragmentManager
            .findFragmentByTag("statCategory")

        // Without a statistics page, back pops one category level inside the categories tree; at
        // the root it sends the task to the background instead of finishing the activity.
        if (statCategoryFragment !is CategoryStatFragment) {
            if (rootCategoryId != null) {
                super.onBackPressed()
            } else {
                moveTaskToBack(true)
            }

            return
        }


        // One pop removes the statistics page and a second removes the entry below it when the
        // stack holds more than one; with exactly one entry, a single pop.
        if (statCategoryFragment.isAdded) {

            if (supportFragmentManager
                    .backStackEntryCount > 1) {

                super.onBackPressed()
                super.onBackPressed()
            } else if (supportFragmentManager
                    .backStackEntryCount == 1) {

                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The Up arrow uses the same rules as the back key, and always reports the navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()

        onBackPressed()

        return true
    }

    /*
Section GOOGLE DRIVE
 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The checkout gets every result first so it can finish purchase flows.
        checkout.onActivityResult(requestCode, resultCode, data)

        Logger.debug("Result requestCode", requestCode.toString())
        Logger.debug("Result resultCode", resultCode.toString())

        when (requestCode) {
            // Code 8 is the interactive sign-in, whose account is read from the result intent.
            8 -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }

            // Code 0 is the Drive sign-in; on success restoreFromDrive runs the silent sign-in
            // again, which can now complete.
            0 -> {
                hideProgress()
                if (resultCode == android.app.Activity.RESULT_OK) {
                    restoreFromDrive()
                } else {
                    Log.e("onActivityResult error", "requestCode:$requestCode resultCode: $resultCode")
                    SnackbarHelper.make(rootView!!, getString(R.string.drive_sign_in_error),
                        Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Sets timerFragment before anything reads it, then shows the timer page, which creates a new
     * one.
     */
    private fun initTimerFragment() {
        timerFragment = TimerFragment.newInstance(ActivityType.WORK.toString(), ActivityDuration.DEFAULT, false)
        showTimerPage()
    }

    /**
     * Order of sources: the current category's break duration, then Settings, then 300 seconds
     * when neither exists.
     */
    private fun getBreakDuration(): Int {
        var timerInSeconds = 300
        Realm.getDefaultInstance().use { realm ->
            val timerCat = CategoryService.getCurrentCategory(realm)

            if (timerCat != null) {
                timerInSeconds = timerCat.categoryBreakDuration
            } else {
                val settings: Settings? = realm.where(Settings::class.java).findFirst()
                if (settings != null) {
                    timerInSeconds =
                        settings.getBreakDuration()
                }
            }
        }

        return timerInSeconds
    }

    /**
     * Same order as getBreakDuration, with 1500 seconds when there is neither a category nor a
     * settings row.
     */
    private fun getWorkDuration(): Int {
        var timerInSeconds = 1500
        Realm.getDefaultInstance().use { realm ->
            val timerCat = CategoryService.getCurrentCategory(realm)

            if (timerCat != null) {
                timerInSeconds = timerCat.categoryWorkDuration
            } else {
                val settings: Settings? = realm.where(Settings::class.java).findFirst()
                if (settings != null) {
                    timerInSeconds = settings.getWorkDuration()
                }
            }
        }

        return timerInSeconds
    }

    /**
     * Returns 0 when there is no current activity.
     */
    private fun getRemainingSeconds(): Int {
        Realm.getDefaultInstance().use { realm ->
            val currentActivity = CurrentActivityService.getCurrent(realm) ?: return 0

            val actualStart = currentActivity.actualStart.time
            val isProcessing = currentActivity.state == ActivityState.PROCESSING.toString()
            val lastStart = if (isProcessing) currentActivity.lastTimerStartDate.time else actualStart

            val duration = currentActivity.duration
            val durationWithoutDelay = duration - currentActivity.delay

            // The result reduces to the activity's delay when not processing, and to the delay
            // minus (getTimeNow minus lastStart) while processing.
            return (duration - if (currentActivity.state == ActivityState.PROCESSING.toString())
                durationWithoutDelay + (Utils.getTimeNow() - lastStart)
            else
                durationWithoutDelay.toLong()).toInt()
        }
    }

    /**
     * Marks the bottom navigation item of the visible fragment
     */
    private fun updateBottomNavigationSelection() {
        // Only the timer, statistics and settings pages mark a tab here; other pages leave the
        // selection as it was.
        val fragment = supportFragmentManager
            .findFragmentById(R.id.container)
        val menu = bottomNavigationView.menu

        if (fragment is TimerFragment) {
            menu.findItem(R.id.tab_timer).isChecked = true
        } else if (fragment is StatFragment) {
            menu.findItem(R.id.tab_statistics).isChecked = true
        } else if (fragment is SettingsFragment) {
            menu.findItem(R.id.tab_settings).isChecked = true
        }
    }

    private fun showPendingAlarmDialogs() {
        // Synchronizes first so state changes from alarms that fired while away are seen.
        CurrentActivityService.synchronize()

        val autoSwitchEnabled = Realm.getDefaultInstance().use { realm ->
            val settings: Settings? = realm.where(Settings::class.java).findFirst()

            settings != null && settings.isAutoSwitchEnabled()
        }

        // With auto switch on, phases change without asking, so no dialog is shown.
        if (autoSwitchEnabled) {
            return
        }

        // Finishes any pending page replacement before an end dialog is added on top of it.
        supportFragmentManager.executePendingTransactions()

        Realm.getDefaultInstance().use { realm ->
            val currentActivity = CurrentActivityService.getCurrent(realm)

            // A deleted or invalidated Realm object is skipped as if there were no current
            // activity.
            if (currentActivity == null || !currentActivity.isValid) {
                return@use
            }

            if (currentActivity.state == ActivityState.WORK_END_ALARM.toString()) {
                Logger.debug("Main Activity", "Start ALARM WORK")

                // While the user is choosing a deferral, the work-end dialog is not shown over it.
                if (deferWorkDialog!!.isShowing
                    || customDeferDialog!!.isShowing) {
                    return@use
                }

                showWorkEndDialog()
            } else if (currentActivity.state == ActivityState.BREAK_END_ALARM.toString()) {
                Logger.debug("Main Activity", "Start ALARM BREAK")

                showBreakEndDialog()
            }

        }
    }

    private fun loadInventory() {

        // When the remote flag is on, inventory loads only in the foreground; onResume calls this
        // again once inFront is true.
        if (remoteConfigService.getRemoteConfig()["check_in_front_for_checkout_enabled"].asBoolean()
            && !inFront
        ) {
            return
        }

        // Loads all purchases plus the in-app and subscription ids from the resolver; the result
        // goes to ProductsListener.
        val request = Inventory.Request.create()
        request.loadAllPurchases()
        request.loadSkus("inapp", donateSkuResolver.inAppSkuIds().invoke())
        request.loadSkus("subs", donateSkuResolver.subscriptionSkuIds().invoke())

        checkout.loadInventory(request, productsListener!!)
    }

    private fun checkPurchases() {

        // Same foreground gate as loadInventory.
        if (remoteConfigService.getRemoteConfig()["check_in_front_for_checkout_enabled"].asBoolean()
            && !inFront
        ) {
            return
        }

        // Each id gets its own ownership check, run once the checkout is ready.
        for (sku in donateSkuResolver.inAppSkuIds().invoke()) {
            checkInAppPurchase(sku)
        }

        for (sku in donateSkuResolver.subscriptionSkuIds().invoke()) {
            checkSubscription(sku)
        }
    }

    /**
     * Stores the ownership answer per id, so each check only updates its own id.
     */
    private fun createPurchaseCheckListener(sku: String): EmptyRequestListener<Boolean> {
        return object : EmptyRequestListener<Boolean>() {
            override fun onSuccess(result: Boolean) {
                purchaseService.setPurchased(sku, result)
            }
        }
    }

    private fun checkInAppPurchase(sku: String) {
        Logger.debug("DONATE", "Is in app payment process")

        val listener = createPurchaseCheckListener(sku)

        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                requests.isPurchased("inapp", sku, listener)
            }
        })
    }

    private fun checkSubscription(sku: String) {
        Logger.debug("DONATE", "Is in app payment process")

        val listener = createPurchaseCheckListener(sku)

        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                requests.isPurchased("subs", sku, listener)
            }
        })
    }

    /**
     * Restarts in a new task and exits the process, so the next launch opens the database from the
     * restored file.
     */
    private fun restartApp() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
        Runtime.getRuntime().exit(0)
    }

    private fun showDeferWorkDialog() {
        // The guard keeps repeated calls from stacking the same dialog.
        if (!deferWorkDialog!!.isShowing) {
            deferWorkDialog!!.show()
        }
    }

    private fun showCustomDeferDialog() {
        if (!customDeferDialog!!.isShowing) {
            customDeferDialog!!.show()
        }
    }

    private fun showWorkEndDialog() {
        // The flag covers the time after show but before the fragment is added, and recreation;
        // isAdded covers an instance already on screen.
        if (workEndDialogShowed || workEndDialogFragment!!.isAdded) {
            return
        }

        workEndDialogFragment!!.show(supportFragmentManager, null)
        workEndDialogShowed = true
    }

    private fun showBreakEndDialog() {
        // Same guard as showWorkEndDialog, for the break-end dialog.
        if (breakEndDialogShowed || breakEndDialogFragment!!.isAdded) {
            return
        }

        breakEndDialogFragment!!.show(supportFragmentManager, null)
        breakEndDialogShowed = true
    }

    /**
     * Clears the fragment back stack at once, so that a page the pop brings back (the categories
     * page under a category's statistics) commits its list before the next page replaces it.
     */
    private fun clearBackStack() {
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun showInvalidDurationMessage() {
        SnackbarHelper.make(rootView!!, getString(R.string.not_valid_duration_input),
            Snackbar.LENGTH_LONG).show()
    }

    /**
     * Tries to reuse an earlier sign-in without a screen; the listener is bound to the activity.
     */
    private fun silentSignIn() {

        googleSignInClient!!.silentSignIn().addOnCompleteListener(this) {
            Logger.debug("G_SIGN", "silent complete")
            handleSilentSignInResult(it)
        }
    }

    /**
     * After a silent sign-in, the sync is requested without a full sync.
     */
    private fun handleSilentSignInResult(task: Task<GoogleSignInAccount>) {
        Logger.debug("G_SIGN", "handleSignInResult")
        refreshSettingsFragment()
        invalidateSyncToken()
        updateStoredGoogleId(task)
        requestSync()
    }

    /**
     * An interactive sign-in also asks for a full sync.
     */
    private fun handleSignInResult(task: Task<GoogleSignInAccount>) {
        Logger.debug("G_SIGN", "handleSignInResult")
        refreshSettingsFragment()
        invalidateSyncToken()
        updateStoredGoogleId(task)
        requestSync(true)
    }

    private fun invalidateSyncToken() {
        // Drops the cached server token so the next sync fetches one for the current identity.
        val token = accountManager!!.peekAuthToken(account, "wr_server_token")
        accountManager!!.invalidateAuthToken("wr-sync.example", token)
    }

    /**
     * A failed sign-in leaves everything as is.
     */
    private fun updateStoredGoogleId(task: Task<GoogleSignInAccount>) {
        if (!task.isSuccessful) {
            return
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val storedId = preferences.getString("g_id", "")
        val id = task.result.id

        // A different id, including the first sign-in when nothing is stored yet, clears sync
        // state and deletes the messaging token.
        if (storedId != id) {
            SyncManager.clear()
            fcmTokenService.deleteToken()
        }

        // Only a non-empty id is stored; otherwise the old one stays.
        if (!TextUtils.isEmpty(id)) {
            val editor = preferences.edit()
            editor.putString("g_id", id)
            editor.apply()
        }
    }

    private fun clearStoredGoogleId() {
        val editor = PreferenceManager.getDefaultSharedPreferences(baseContext).edit()
        editor.remove("g_id")
        editor.apply()
    }

    /**
     * Requests a manual, expedited sync; with isForce, a full sync is requested first.
     */
    private fun requestSync(isForce: Boolean = false) {
        val bundle = Bundle()

        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)

        if (isForce) {
            SyncManager.requestFullSync()
        }

        ContentResolver.requestSync(account, "org.example.workresttimer.data.sync.provider", bundle)
    }

    private fun createGoogleSignInClient(): GoogleSignInClient {
        // Requests an id token for the server client id held in the app's secrets, plus the
        // account id, email and profile.
        val signInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(App.getSecrets()
                    .getGSignRequestIdToken("org.example.workresttimer"))
                .requestId()
                .requestEmail()
                .requestProfile()
                .build()

        return GoogleSignIn.getClient(this, signInOptions)
    }

    private fun signInWithRestore() {
        Logger.debug("G_SIGN", "Sign in with restore call")

        // The restore flag is stored in Settings and marked dirty before the interactive sign-in
        // starts.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                val settings: Settings? = r.where(Settings::class.java).findFirst()
                if (settings != null) {
                    settings.setRestoreOnSignIn(true)
                    settings.setDirty(true)
                }
            }
        }

        signInRequestCode = 8

        startSignInFlow()
    }

    private fun restoreFromDrive() {
        // Code 0 sends launchSignIn to the silent Drive path instead of the interactive screen.
        signInRequestCode = 0

        startSignInFlow()
    }

    private fun startSignInFlow() {
        // Without consent to collect personal data, consent is reset and asked again; the sign-in
        // does not start.
        if (GDPR.getInstance().canCollectPersonalInformation()) {
            launchSignIn()
        } else {
            GDPR.getInstance().resetConsent()
            GDPR.getInstance().checkIfNeedsToBeShown(this, ConsentSetup.create(this))
        }
    }

    private fun hideProgress() {
        // The bar lives in the statistics layout, so it may be absent; then nothing happens.
        val statProgressBar: ProgressBar? = findViewById(R.id.stat_progress_bar)
        if (statProgressBar != null) {
            Logger.debug("MAIN ACTIVITY", "END LOAD")
            statProgressBar.visibility = View.INVISIBLE
        }
    }

    private fun showProgress() {
        val statProgressBar: ProgressBar? = findViewById(R.id.stat_progress_bar)

        if (statProgressBar != null) {
            Logger.debug("MAIN ACTIVITY", "START LOAD")
            statProgressBar.visibility = View.VISIBLE
        }
    }

    private fun launchSignIn() {
        val signInIntent = googleSignInClient!!.signInIntent

        val requestCode = signInRequestCode
        // The Drive path (code 0) tries a silent sign-in first; other codes open the sign-in
        // screen.
        if (requestCode == 0) {
            silentSignInForDrive(0)
            return
        }

        startActivityForResult(signInIntent, requestCode)
    }

    private fun silentSignInForDrive(requestCode: Int) {
        val task = googleSignInClient!!.silentSignIn()

        // An already finished, successful task is handled at once; otherwise the progress bar
        // shows until the listener runs.
        if (task.isSuccessful) {
            Log.i("DRIVE", "Sign in success")

            refreshSettingsFragment()

            val account = task.result
            processDriveRequest(requestCode, account)
        } else {
            Logger.debug("DRIVE", "wait callback")
            showProgress()
            task.addOnCompleteListener {
                onDriveSignInComplete("DRIVE", requestCode, it)
            }
        }
    }

    private fun onDriveSignInComplete(tag: String, requestCode: Int, task: Task<GoogleSignInAccount>) {
        try {
            Logger.debug(tag, "callback received")
            // getResult throws ApiException when the sign-in failed, which moves control to the
            // branches below.
            val account = task.getResult(ApiException::class.java) as GoogleSignInAccount
            refreshSettingsFragment()
            processDriveRequest(requestCode, account)
            hideProgress()
        } catch (e: ApiException) {
            val statusCode = e.statusCode
            Log.w(tag, "Slight sign in failed, status code: $statusCode", e)

            // When an interactive sign-in is required, the sign-in screen opens with the same
            // code, and its result returns through onActivityResult.
            if (statusCode == CommonStatusCodes.SIGN_IN_REQUIRED) {
                SnackbarHelper.make(rootView!!, getString(R.string.backup_please_login_drive),
                    5000).show()
                startActivityForResult(googleSignInClient!!.signInIntent, requestCode)
                showProgress()
            } else {
                Log.e(tag, "Slight sign in failed with unknown status code: $statusCode")
            }
        } catch (e: Throwable) {
            Log.e("signIn", e.toString())
        } finally {
            // The progress bar is hidden on every outcome of this callback.
            hideProgress()
        }
    }

    private fun queryDriveBackups(driveClient: Drive) {
        Logger.debug("DRIVE", "Request to restore")
        showProgress()
        // Matches files whose names contain both fixed parts.
        val query = String.format("name contains '%s' and name contains '%s'",
            "backup_", ".bk")

        // Lists the app data folder on the executor, sorted by creation time from oldest to
        // newest.
        val task = Tasks.call<FileList>(mExecutor, Callable {
            driveClient.files().list()
                .setSpaces("appDataFolder")
                .setQ(query)
                .setOrderBy("createdTime")
                .execute()
        })

        task.addOnSuccessListener { onBackupsFound(driveClient, it) }

        task.addOnFailureListener {
            hideProgress()
            Logger.debug("DRIVE", "Backup query restore failed")

            SnackbarHelper.make(rootView!!, getString(R.string.restore_error),
                5000).show()
        }
    }

    private fun onBackupsFound(googleDriveService: Drive, fileList: FileList) {
        // With no backups found, the user is told and nothing is restored.
        if (fileList.files.isEmpty()) {
            hideProgress()
            Logger.debug("DRIVE", "Backup not found")

            SnackbarHelper.make(rootView!!, getString(R.string.restore_error_backup_not_found),
                5000).show()

            return
        }

        for (file in fileList.files) {
            val info = String.format("Found file: %s (%s)\n",
                file.name, file.id)

            Logger.debug("DRIVE", info)
        }

        // The last file in the ascending order is the newest backup.
        val file = fileList.files[fileList.files.size - 1]
        Logger.debug("DRIVE", "found backup: " + file.name)

        // Download and write run on the executor; the result comes back to onRestoreCompleted.
        val task = Tasks.call<Boolean>(mExecutor,
            Callable { restoreBackupFile(googleDriveService, file) })

        task.addOnSuccessListener { onRestoreCompleted(it) }

        task.addOnFailureListener {
            hideProgress()
            Logger.debug("DRIVE", "Backup restore failed")

            SnackbarHelper.make(rootView!!, getString(R.string.restore_error),
                5000).show()
        }
    }

    /**
     * Overwrites the local database file with the downloaded backup
     */
    @Throws(IOException::class)
    private fun restoreBackupFile(
        googleDriveService: Drive,
        file: File
    ): Boolean {
        // Opening the download can throw IOException, which makes the task fail and runs the
        // failure listener.
        val inputStream: InputStream = googleDriveService.files().get(file.id)
            .executeMediaAsInputStream()
        var result = false

        inputStream.use { input ->
            try {
                // The Realm instance is opened on the executor thread only to find the database
                // file's path, and is closed after the write.
                Realm.getDefaultInstance().use { realm ->
                    val realmFile = java.io.File(realm.path)

                    FileOutputStream(realmFile).use {
                        // Copies in 4 KiB chunks until read returns -1 at the end of the stream.
                        val buffer = ByteArray(4 * 1024)
                        var read = input.read(buffer)

                        while (read != -1) {
                            it.write(buffer, 0, read)

                            read = input.read(buffer)
                        }

                        it.flush()
                    }
                }

                // Set only after the file has been written completely.
                result = true
            } catch (e: Exception) {
                Log.e("DRIVE", "Failed restore backup", e)

                // This runs on the executor's thread; the views change on the main thread.
                runOnUiThread {
                    hideProgress()

                    SnackbarHelper.make(rootView!!, getString(R.string.restore_error),
                        5000).show()
                }
            }
        }

        // False means the error has already been shown, so onRestoreCompleted does nothing.
        return result
    }

    private fun onRestoreCompleted(isRestored: Boolean) {
        // On success, the only way on is the dialog's button, which restarts the app.
        if (isRestored) {
            hideProgress()
            Logger.debug("DRIVE", "Restore backup completed")

            MaterialDialog(this)
                .message(R.string.restore_completed)
                .cancelable(false)
                .positiveButton(R.string.ok) {
                    restartApp()
                }
                .show()
        }
    }

    private fun processDriveRequest(requestCode: Int, user: GoogleSignInAccount) {
        Logger.debug("DRIVE", "backup process request: $requestCode")
        // The credential is limited to the Drive file scope given below and uses the signed-in
        // account.
        val credential: GoogleAccountCredential = GoogleAccountCredential.usingOAuth2(
            this,
            setOf("https://www.googleapis.com/auth/drive.file")
        )

        credential.selectedAccount = user.account

        val googleDriveService = Drive.Builder(
            AndroidHttp.newCompatibleTransport(),
            GsonFactory(),
            credential)
            .setRootUrl(System.getProperty("drive.url") ?: Drive.DEFAULT_ROOT_URL)
            .setApplicationName("Drive API Migration").build()

        // Only the restore code starts a query; other codes are logged and ignored.
        if (requestCode == 0) {
            queryDriveBackups(googleDriveService)
        } else {
            Log.w("Try Backup, unknown cod", requestCode.toString())
        }
    }

    /**
     * The purchase flow's listener: an error reloads the inventory and logs the error message; a
     * success marks the id as purchased at once and then reloads.
     */
    private inner class PurchaseListener : EmptyRequestListener<Purchase>() {

        override fun onError(response: Int, e: Exception) {
            Logger.debug("DONATE", "onError: " + e.message)
            loadInventory()

            val bundle = Bundle()
            bundle.putString("item_id", "donate_error")
            bundle.putString("item_name", "donate_error")
            bundle.putString("content_type", "premium")
            bundle.putString("item_variant", e.message)
            mFirebaseAnalytics.logEvent("select_content", bundle)
        }

        override fun onSuccess(purchase: Purchase) {
            Logger.debug("DONATE", "onSuccess")
            Logger.debug("DONATE", purchase.toString())

            purchaseService.setPurchased(purchase.sku, true)
            loadInventory()

            SnackbarHelper.make(rootView!!, getString(R.string.purchase_success), -1).show()
            logSelectContent("donate_success", "donate_success", "premium")
        }
    }

    /**
     * Update user interface after loading
     */
    private inner class ProductsListener : Inventory.Callback {

        /**
         * Only logs the loaded products and their ids, then resets the purchase store to its
         * defaults.
         */
        override fun onLoaded(products: Inventory.Products) {
            Logger.debug("DONATE", "onLoaded")

            for (product in products) {
                val productId = product.id
                val skus = product.skus

                Logger.debug("DONATE", "sku size: " + skus.size)

                for (sku in skus) {
                    Logger.debug("DONATE", "loaded sku: $sku")
                }

                Logger.debug("DONATE", productId)
            }

            purchaseService.resetToDefault()
        }
    }

    companion object {

        /** The signature permission that guards the timer's in-app broadcasts (see the manifest). */
        const val TIMER_BROADCAST_PERMISSION = "org.fentazo.workresttimer.permission.TIMER_BROADCAST"

        /**
         * Lives in the companion, so it is shared by all instances of the activity and survives
         * recreation within the process.
         */
        private var signInRequestCode = 8

        /**
         * Adding fails when the account already exists, which happens on later launches; the same
         * Account value is returned either way, because it is identified only by its name and
         * type.
         */
        fun createSyncAccount(context: Context): Account {
            val account = Account("Work Rest Sync", "wr-sync.example")
            val accountManager = context.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager

            if (!accountManager.addAccountExplicitly(account, null, null)) {
                Log.e("SYNC_PRV", "failed to create sync account")
            }

            return account
        }
    }
}
