/*
 * An immutable triple of status, data and message. Each factory fixes the status; only error sets
 * a message, and loading and error also take data, which may be null.
 */
package resource

/**
 * A value loaded in the background with its state: the view models post loading, then success
 * with the data or error with a message; the pages read status and data.
 */
data class Resource<out T>(val status: ResourceStatus, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T): Resource<T> = Resource(ResourceStatus.SUCCESS, data, null)

        fun <T> error(msg: String, data: T?): Resource<T> = Resource(ResourceStatus.ERROR, data, msg)

        fun <T> loading(data: T?): Resource<T> = Resource(ResourceStatus.LOADING, data, null)
    }
}
