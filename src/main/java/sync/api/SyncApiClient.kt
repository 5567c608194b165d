/*
 * Wraps the Retrofit sync interfaces behind one process-wide client that builds the HTTP stack
 * once and turns raw responses into plain results or exceptions. Construction wires two OkHttp
 * clients with different timeouts, one Gson set up for java.time and enum types, and two Retrofit
 * instances that share that Gson. Each call site then creates its interface proxy from the
 * matching Retrofit. Blocking methods execute calls on the current thread, and some map status 401
 * to UserUnauthorizedException, while suspend methods return whatever the suspending endpoints
 * decode. External-id sign-in also reads and updates a secret kept in default shared preferences.
 */
package sync.api

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.io.IOException
import java.lang.reflect.Type
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.data.sync.api.UserUnauthorizedException
import org.fentazo.workresttimer.data.sync.api.pojo.DeviceTokenInfo
import org.fentazo.workresttimer.data.sync.api.pojo.ExternalIdSignData
import org.fentazo.workresttimer.data.sync.api.pojo.InstantDto
import org.fentazo.workresttimer.data.sync.api.pojo.RatingDto
import org.fentazo.workresttimer.data.sync.api.pojo.SyncRecords
import org.fentazo.workresttimer.data.sync.api.pojo.Token
import org.fentazo.workresttimer.data.sync.api.pojo.UserRatingDto
import org.fentazo.workresttimer.data.sync.api.pojo.UserRatingHistoryDto
import org.fentazo.workresttimer.objects.activity.ActivityState
import org.fentazo.workresttimer.objects.activity.ActivityType

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Instances come only from SyncApiClientFactory.get, which keeps a single one; the context is held
 * for the preference access in externalIdSignIn.
 */
class SyncApiClient private constructor(private val context: Context) {
    /**
     * Set once in init and shared by both Retrofit converters, so any adapter added here applies
     * to every endpoint.
     */
    private lateinit var gson: Gson
    /**
     * Sixty-second client behind retrofitWithTimeout, which serves the sign-in, sync, device-token
     * and social rating calls.
     */
    private val timeoutHttpClient: OkHttpClient
    private val retrofitWithTimeout: Retrofit
    /**
     * Thirty-second client; only ratingHistoryApi goes through it, via retrofitDefault.
     */
    private val defaultHttpClient: OkHttpClient
    private val retrofitDefault: Retrofit

    /**
     * Each accessor calls create on every use, so every request builds a fresh proxy instead of
     * reusing a cached one.
     */
    private fun socialRatingApi(): SocialRatingApi = retrofitWithTimeout.create(SocialRatingApi::class.java)
    private fun ratingHistoryApi(): RatingHistoryApi = retrofitDefault.create(RatingHistoryApi::class.java)
    private fun signInApi(): SignInApi = retrofitWithTimeout.create(SignInApi::class.java)
    private fun syncApi(): SyncApi = retrofitWithTimeout.create(SyncApi::class.java)
    private fun deviceTokenApi(): DeviceTokenApi = retrofitWithTimeout.create(DeviceTokenApi::class.java)

    init {
        val logging = HttpLoggingInterceptor()
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)

        // http client for sync operations (60 seconds timeout)
        timeoutHttpClient = OkHttpClient.Builder().apply {
            readTimeout(60, TimeUnit.SECONDS)
            connectTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
        }.build()

        // http client for default operations (30 seconds timeout)
        defaultHttpClient = OkHttpClient.Builder().apply {
            readTimeout(30, TimeUnit.SECONDS)
            connectTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
        }.build()

        // Adapters turn ISO-8601 strings into Instant, ZonedDateTime and LocalDate, and constant
        // names into ActivityType and ActivityState. Only ZonedDateTime has a serializer, so the
        // other types are written with Gson's defaults. A string that does not parse makes
        // decoding of the whole response fail.
        gson = GsonBuilder()
            .registerTypeAdapter(Instant::class.java, JsonDeserializer<Instant> { json: JsonElement, _: Type?, _: JsonDeserializationContext? -> this.parseInstant(json) })
            .registerTypeAdapter(ZonedDateTime::class.java, JsonDeserializer<ZonedDateTime> { json: JsonElement, _: Type?, _: JsonDeserializationContext? -> this.parseZonedDateTime(json) })
            .registerTypeAdapter(ZonedDateTime::class.java, JsonSerializer<ZonedDateTime> { time: ZonedDateTime, _: Type?, _: JsonSerializationContext? -> this.serializeZonedDateTime(time) })
            .registerTypeAdapter(ActivityType::class.java, JsonDeserializer<ActivityType> { json: JsonElement, _: Type?, _: JsonDeserializationContext? -> this.parseActivityType(json) })
            .registerTypeAdapter(ActivityState::class.java, JsonDeserializer<ActivityState> { json: JsonElement, _: Type?, _: JsonDeserializationContext? -> this.parseActivityState(json) })
            .registerTypeAdapter(LocalDate::class.java, JsonDeserializer<LocalDate> { json: JsonElement, _: Type?, _: JsonDeserializationContext? -> this.parseLocalDate(json) })
            .setLenient()
            .create()

        // Both Retrofit instances take the base URL from the wr.sync.url system property when it
        // is set, and a fixed default otherwise. Endpoint paths begin with a slash, so Retrofit
        // resolves them against the host and drops the base URL's own path.
        retrofitWithTimeout = Retrofit.Builder()
            .baseUrl(System.getProperty("wr.sync.url") ?: "https://sync.example/api/social/sign-in/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(timeoutHttpClient)
            .build()

        // Same converter and base URL as above; only the thirty-second client differs.
        retrofitDefault = Retrofit.Builder()
            .baseUrl(System.getProperty("wr.sync.url") ?: "https://sync.example/api/social/sign-in/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(defaultHttpClient)
            .build()
    }

    private fun parseInstant(json: JsonElement): Instant {
        return Instant.parse(json.asString)
    }

    /**
     * ZonedDateTime.parse accepts an offset followed by an optional bracketed zone id, as
     * ISO_ZONED_DATE_TIME defines.
     */
    private fun parseZonedDateTime(json: JsonElement): ZonedDateTime {
        return ZonedDateTime.parse(json.asString)
    }

    /**
     * Writes the instant in UTC with fractional seconds dropped: 10:15:30.750+02:00 comes out as
     * 08:15:30Z after the UTC date. Truncation removes the fraction, and withZone shifts the value
     * to UTC before ISO_OFFSET_DATE_TIME prints it.
     */
    private fun serializeZonedDateTime(time: ZonedDateTime): JsonElement {
        val formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME.withZone(ZoneOffset.UTC)
        return JsonPrimitive(formatter.format(time.truncatedTo(ChronoUnit.SECONDS)))
    }

    /**
     * valueOf needs the exact constant name; any other text, including a different letter case,
     * throws IllegalArgumentException and aborts decoding.
     */
    private fun parseActivityType(json: JsonElement): ActivityType {
        return ActivityType.valueOf(json.asString)
    }

    private fun parseActivityState(json: JsonElement): ActivityState {
        return ActivityState.valueOf(json.asString)
    }

    /**
     * Expects year-month-day text with no time or offset.
     */
    private fun parseLocalDate(json: JsonElement): LocalDate {
        return LocalDate.parse(json.asString)
    }

    @Throws(IOException::class, UserUnauthorizedException::class)
    fun pushRecords(authHeader: String, syncRecords: SyncRecords): String {
        val response = syncApi().pushRecords(authHeader, syncRecords).execute()

        if (response.code() == 401) throw UserUnauthorizedException("Fail outbound sync")

        return response.body() ?: ""
    }

    @Throws(IOException::class)
    fun registerDeviceToken(authHeader: String, deviceId: String, fcmToken: String) {
        // Takes the first preferred locale where a locale list exists (Android N and later), and
        // the single legacy locale before that. Resources.getSystem reports the device setting
        // rather than the app's.
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0).language
        } else {
            Resources.getSystem().configuration.locale.language
        }

        // Sends the device id, the token, the default time-zone id such as Europe/Paris, and a
        // language code such as en.
        val response = deviceTokenApi().registerDeviceToken(
            authHeader,
            DeviceTokenInfo(deviceId, fcmToken, ZoneId.systemDefault().toString(), language)
        ).execute()

        // A non-200 status is logged and the method returns normally; only a transport failure
        // raises IOException from execute.
        if (response.code() != 200) {
            Log.e("update token", "Failed. Code: " + response.code())
        }
    }

    @Throws(IOException::class)
    fun socialSignIn(socialToken: String): String {
        val response = signInApi().signIn(Token(socialToken)).execute()
        val token = response.body()
        if (token == null) {
            Log.w("SYNC_PRV", "socialSignIn return null")
            return ""
        }

        return token.token
    }

    @Throws(IOException::class)
    fun externalIdSignIn(userId: String): String {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        var userSecret = sharedPreferences.getString("wr_user_sc", "")
        // Null is turned into an empty string, so the request always carries a string secret.
        if (userSecret == null) {
            userSecret = ""
        }
        val serverKey = App.getInstance().serverKey
        val response = signInApi().externalIdSignIn(ExternalIdSignData(userId, serverKey, userSecret)).execute()
        val token = response.body()
        if (token == null) {
            Log.w("SYNC_PRV", "externalIdSignIn return null")
            return ""
        }

        // The previous secret stays stored unless the returned one is non-empty.
        if (!TextUtils.isEmpty(token.secret)) {
            val editor = sharedPreferences.edit()
            editor.putString("wr_user_sc", token.secret)
            editor.apply()
        }

        return token.token
    }

    /**
     * Suspending call with no status check here: a non-2xx reply surfaces as Retrofit's
     * HttpException rather than UserUnauthorizedException, and getPublicRatings and
     * getUserRatingHistory behave the same way.
     */
    suspend fun getUserRating(authHeader: String): UserRatingDto {
        return socialRatingApi().fetchCurrentUserRating(authHeader)
    }

    suspend fun getUserRatingHistory(authHeader: String): List<UserRatingHistoryDto> {
        // Goes through the thirty-second client, unlike every other call in this class.
        return ratingHistoryApi().fetchRatingHistory(authHeader)
    }

    @Throws(IOException::class, UserUnauthorizedException::class)
    fun getRecords(authHeader: String, fullSync: Boolean): SyncRecords {
        val response = syncApi().getRecords(authHeader, fullSync).execute()

        if (response.code() == 401) throw UserUnauthorizedException("Fail inbound sync")
        // Other failures throw too, so that they are not taken for having nothing to sync.
        if (!response.isSuccessful) throw IOException("Fail inbound sync: " + response.code())

        // A successful reply with no body, such as a 204, yields SyncRecords.EMPTY.
        return response.body() ?: SyncRecords.EMPTY
    }

    suspend fun getPublicRatings(authHeader: String): List<RatingDto> {
        return socialRatingApi().fetchPublicRatings(authHeader)
    }

    @Throws(IOException::class, UserUnauthorizedException::class)
    fun setServerSuccessfulSyncDate(authHeader: String, instant: Instant): String {
        // The instant is sent as its toString form, ISO-8601 in UTC ending in Z.
        val response = syncApi().setServerSuccessfulSyncDate(authHeader, InstantDto(instant.toString())).execute()

        if (response.code() == 401) throw UserUnauthorizedException("Fail push last successful server date")

        return response.body() ?: ""
    }

    companion object SyncApiClientFactory {
        @Volatile
        private var instance: SyncApiClient? = null

        @JvmStatic
        @Synchronized
        operator fun get(context: Context): SyncApiClient {
            if (instance == null) instance =
                SyncApiClient(context)
            return instance!!
        }
    }
}
