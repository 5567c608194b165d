package resource

/**
 * A loaded value with its state: LOADING while the request runs, then SUCCESS with the data or
 * ERROR with the message.
 */
data class Resource<out T>(val status: ResourceStatus, val data: T?, val message: String?) {

    companion object {
        fun <T> success(data: T): Resource<T> = Resource(ResourceStatus.SUCCESS, data, null)

        fun <T> error(msg: String, data: T?): Resource<T> = Resource(ResourceStatus.ERROR, data, msg)

        fun <T> loading(data: T?): Resource<T> = Resource(ResourceStatus.LOADING, data, null)
    }
}
